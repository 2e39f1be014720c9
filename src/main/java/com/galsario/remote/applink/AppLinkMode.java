package com.galsario.remote.applink;

/**
 * How FirstActivity opens the portal for a launch.
 */
public class AppLinkMode {
    public enum AppLinkModeValue {
        /** Fresh task, login info reset. */
        TASK_NEW,
        /** Fresh task, the signed-in account kept. */
        TASK_NEW_SKIP_LOGIN,
        /** The portal brought to the top of the current task. */
        TASK_DEFAULT
    }
}

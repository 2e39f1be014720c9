package com.galsario.remote.utils;

import com.galsario.fulong.task.ServerListTask;

public final class PolicyUtils {
    private PolicyUtils() {
    }

    /** The list display pattern a policy value asks for: 0 detail, 1 simple, 2 compact. */
    public static ServerListTask.DisplayMode getDisplayMode(int value) {
        switch (value) {
            case 1:
                return ServerListTask.DisplayMode.SIMPLE;
            case 2:
                return ServerListTask.DisplayMode.COMPACT;
            default:
                return ServerListTask.DisplayMode.DETAIL;
        }
    }
}

/*
 * Maps an int session type to the factory that makes that type's session builder, and builds a new
 * factory object on each call. Remote and legacy remote share the desktop factory, while the two
 * CMPT values get different ones: CMPT the CMPT factory, CMPT_ALT the SSH-command factory.
 */
package com.galsario.remote.session.builder;

import androidx.annotation.NonNull;

/**
 * Picks the builder for a session type (SessionConfig.colorDepth carries it).
 */
public final class SessionBuilderFactory {
    /**
     * Private, so the class is used only through its static method.
     */
    private SessionBuilderFactory() {
    }

    /**
     * @throws IllegalArgumentException for a type no screen opens a session of
     */
    @NonNull
    public static SessionBuilderBase.SessionBuilderFactory get(int sessionType) {
        switch (sessionType) {
            case SessionType.REMOTE:
            case SessionType.REMOTE_LEGACY:
                return new DesktopSessionBuilder.DesktopBuilderFactory();
            case SessionType.CHAT:
                return new ChatSessionBuilder.ChatBuilderFactory();
            case SessionType.FILE:
                return new FileSessionBuilder.FileBuilderFactory();
            case SessionType.SFTP:
                return new SftpSessionBuilder.SftpBuilderFactory();
            case SessionType.CMPT:
                return new CmptSessionBuilder.CmptBuilderFactory();
            case SessionType.CMPT_ALT:
                return new SshCmdSessionBuilder.SshCmdBuilderFactory();
            case SessionType.SSH:
                return new SshSessionBuilder.SshBuilderFactory();
            default:
                // Any unlisted value throws instead of returning null, which is what lets the
                // method promise @NonNull.
                throw new IllegalArgumentException("no builder for session type " + sessionType);
        }
    }
}

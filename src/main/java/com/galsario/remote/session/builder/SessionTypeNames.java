/*
 * Turns session type codes into three kinds of name: a short tag, a lower-case name and a display
 * label. Several codes share a name, and codes a method doesn't list fall through to null, or to
 * "Unknow" for the display label.
 */
package com.galsario.remote.session.builder;

public final class SessionTypeNames {

    /**
     * SFTP yields "file" like FILE, and REMOTE_LEGACY and CMPT_ALT share names with REMOTE and
     * CMPT; DEPRECATED_ITEM gets null.
     */
    public static String getShortName(@SessionType.SessionTypeDef int type) {
        switch (type) {
            case SessionType.REMOTE_LEGACY:
            case SessionType.REMOTE:
                return "remote";
            case SessionType.CHAT:
                return "chat";
            case SessionType.FILE:
                return "file";
            case SessionType.CMPT:
            case SessionType.CMPT_ALT:
                return "cmpt";
            case SessionType.FILE_OP:
                return "fileop";
            case SessionType.CLIPBOARD_OP:
                return "clipboardop";
            case SessionType.SSH:
                return "ssh";
            case SessionType.USB_OP:
                return "usbop";
            case SessionType.SFTP:
                return "file";
            default:
                return null;
        }
    }

    /**
     * Unlike getShortName, this leaves REMOTE_LEGACY, FILE_OP and CMPT_ALT unlisted, so they get
     * null, while clipboard and USB operations count as "remote".
     */
    public static String getLowerName(@SessionType.SessionTypeDef int type) {
        switch (type) {
            case SessionType.REMOTE:
            case SessionType.CLIPBOARD_OP:
            case SessionType.USB_OP:
                return "remote";
            case SessionType.SFTP:
                return "sftp";
            case SessionType.CHAT:
                return "chat";
            case SessionType.FILE:
                return "file";
            case SessionType.CMPT:
                return "cmpt";
            case SessionType.SSH:
                return "ssh";
        }
        return null;
    }

    /**
     * Groups codes as getLowerName does; for example CMPT_ALT gives "Unknow" here although
     * getShortName maps it to "cmpt".
     */
    public static String getDisplayName(@SessionType.SessionTypeDef int type) {
        switch (type) {
            case SessionType.REMOTE:
            case SessionType.CLIPBOARD_OP:
            case SessionType.USB_OP:
                return "Desktop";
            case SessionType.SFTP:
                return "SFTP";
            case SessionType.CHAT:
                return "Chat";
            case SessionType.FILE:
                return "File";
            case SessionType.CMPT:
                return "Cmpt";
            case SessionType.SSH:
                return "SSH";
            default:
                return "Unknow";
        }
    }
}

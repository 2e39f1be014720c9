package com.galsario.remote.utils;

/**
 * Server (OS) types: 5 Windows, 3 macOS, 2 and 4 Linux (see ServerDetailBinder.getOsDescription).
 */
public final class SelectionHelper {
    private SelectionHelper() {
    }

    public static boolean isPrimaryType(int serverType) {
        return serverType == 5;
    }

    public static boolean isSecondaryType(int serverType) {
        return serverType == 3;
    }

    public static boolean isTerminalType(int serverType) {
        return serverType == 2 || serverType == 4;
    }

    public static boolean isGatewayType(int serverType) {
        return serverType == 15;
    }

    /** Windows clients older than the typed protocol (ServerBean.isLegacyClient uses type 5 too). */
    public static boolean isLegacyType(int serverType) {
        return serverType == 5;
    }

    public static boolean isNewType(int serverType) {
        return serverType > 5;
    }

    /** Windows targets ask which shell (cmd or PowerShell) a command session opens. */
    public static boolean needsCmdTypeSelection(int targetOs) {
        return isPrimaryType(targetOs);
    }

    public static boolean isSpecial(int kind) {
        return isPrimaryType(kind);
    }
}

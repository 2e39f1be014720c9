package com.galsario.remote.session.channel;

/**
 * Device kinds of a support session by the computer's OS value (com.galsario.fulong.OsType), as
 * the session filter lists them: 1 iOS, 2 Android, 3 Windows, 4 macOS/Linux, 5 no device (closed
 * sessions report 65535).
 */
public final class ChannelOsKinds {
    public static final int NO_DEVICE = 65535;

    private ChannelOsKinds() {
    }

    public static boolean isIos(int os) {
        return os == 5;
    }

    public static boolean isAndroid(int os) {
        return os == 4;
    }

    public static boolean isWindows(int os) {
        return os == 1;
    }

    public static boolean isMacOrLinux(int os) {
        return os == 2 || os == 3;
    }

    public static boolean isNoDevice(int os) {
        return os == NO_DEVICE;
    }
}

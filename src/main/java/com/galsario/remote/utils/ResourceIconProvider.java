package com.galsario.remote.utils;

import com.galsario.remote.R;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.ServerInfo;

/** Icons of computers and devices by operating system and state. */
public final class ResourceIconProvider {
    private ResourceIconProvider() {
    }

    /** The OS icon of a server type: 5 Windows, 3 macOS, 2/4 Linux, 6 Android, 7 iOS, 8 ChromeOS. */
    public static int getIconRes(int serverType) {
        switch (serverType) {
            case 5:
                return R.drawable.ic_os_windows;
            case 3:
                return R.drawable.ic_os_mac;
            case 2:
            case 4:
                return R.drawable.ic_os_linux;
            case 6:
                return R.drawable.ic_os_android;
            case 7:
                return R.drawable.ic_os_ios;
            case 8:
                return R.drawable.ic_os_chromebook;
            default:
                return R.drawable.ic_os_default;
        }
    }

    /**
     * A support-session device: offline when the session is closed or expired or the device never
     * connected, online while connected, otherwise its OS icon.
     */
    public static int getDeviceIcon(boolean managed, boolean connected, int os, boolean connectedBefore,
                                    boolean closed, boolean expired) {
        if (closed || expired || (!connected && !connectedBefore)) {
            return R.drawable.ic_device_offline;
        }
        return connected ? R.drawable.ic_device_online : getIconRes(os);
    }

    /**
     * Builds a computer's icon: the OS icon, or the busy screen while a session runs on it.
     * Style, size, variant and the other choices are kept for the icon's look.
     */
    public static class IconResolver {
        private int serverType;
        private boolean session;
        private int state;
        private int style;
        private int size;
        private int variant;
        private boolean dimmed;
        private boolean rounded;
        private String path;

        public static IconResolver create() {
            return new IconResolver();
        }

        public static IconResolver forServer(ServerBean server) {
            IconResolver r = new IconResolver();
            r.serverType = server == null ? 0 : server.getMacServerType();
            return r;
        }

        public static IconResolver forServer(ServerInfo info) {
            IconResolver r = new IconResolver();
            r.serverType = info == null ? 0 : info.getServerType();
            r.session = info != null && info.hasSessionId();
            return r;
        }

        public IconResolver withStyle(int style) {
            this.style = style;
            return this;
        }

        public IconResolver withState(int state) {
            this.state = state;
            return this;
        }

        public IconResolver withDimmed(boolean dimmed) {
            this.dimmed = dimmed;
            return this;
        }

        public IconResolver withSession(boolean session) {
            this.session = session;
            return this;
        }

        public IconResolver withSize(int size) {
            this.size = size;
            return this;
        }

        public IconResolver withVariant(int variant) {
            this.variant = variant;
            return this;
        }

        public IconResolver withRounded(boolean rounded) {
            this.rounded = rounded;
            return this;
        }

        public IconResolver withPath(String path) {
            this.path = path;
            return this;
        }

        public Spec build() {
            return new Spec(session ? R.drawable.computer_screen_busy : getIconRes(serverType));
        }

        public Spec resolve() {
            return build();
        }
    }

    /** A resolved icon. */
    public static class Spec {
        private final int iconRes;

        Spec(int iconRes) {
            this.iconRes = iconRes;
        }

        public int resolve() {
            return iconRes;
        }

        public int getIconRes() {
            return iconRes;
        }
    }
}

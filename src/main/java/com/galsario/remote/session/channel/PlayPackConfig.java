package com.galsario.remote.session.channel;

/**
 * The performance-pack configuration a computer reports (ServerInfoBean.ppConfig): one bit per
 * flag, bit 0 enabled, bit 1 allowed.
 */
public final class PlayPackConfig {
    private PlayPackConfig() {
    }

    public static boolean hasFlag(int config, int flag) {
        return flag >= 0 && flag < 32 && ((config >> flag) & 1) != 0;
    }
}

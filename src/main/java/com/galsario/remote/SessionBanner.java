/*
 * Holds per-session banner state taken from a service token notification and packs its four
 * booleans into a flag string. fromNotification copies each nullable notification field into a
 * Builder only when it is present, so absent fields stay false, and splits the integer mode into
 * its two lowest bits. The private constructor copies the Builder into final fields. encodeFlags
 * writes the booleans into a BitSet at fixed positions and converts it through BitFlagParser.
 */
package com.galsario.remote;

import com.galsario.fulong.json.FulongServiceTokenJson;
import com.galsario.remote.utils.BitFlagParser;

import java.util.BitSet;

public class SessionBanner {

    private final boolean closeBanner;
    private final boolean trialTeam;
    private final String  srcPubIp;
    private final boolean modeBit0;
    private final boolean modeBit1;

    public static class Builder {
        private boolean closeBanner;
        private boolean trialTeam;
        private String  srcPubIp;
        private boolean modeBit0;
        private boolean modeBit1;

        public Builder setCloseBanner(boolean closeBanner) {
            this.closeBanner = closeBanner;
            return this;
        }

        public SessionBanner build() {
            return new SessionBanner(this);
        }

        public Builder setModeBit1(boolean modeBit1) {
            this.modeBit1 = modeBit1;
            return this;
        }

        public Builder setModeBit0(boolean modeBit0) {
            this.modeBit0 = modeBit0;
            return this;
        }

        public Builder setSrcPubIp(String srcPubIp) {
            this.srcPubIp = srcPubIp;
            return this;
        };

        public Builder setTrialTeam(boolean trialTeam) {
            this.trialTeam = trialTeam;
            return this;
        }
    }

    public static SessionBanner fromNotification(FulongServiceTokenJson.SessionNotification notification) {
        // A null notification yields null rather than a banner with all flags false, so callers
        // must check the result.
        if (notification == null) return null;
        Builder builder = new Builder().setSrcPubIp(notification.srcPubIp);

        if (notification.closeBanner != null) {
            builder.setCloseBanner(notification.closeBanner);
        }

        if (notification.isTrialTeam != null) {
            builder.setTrialTeam(notification.isTrialTeam);
        }

        // Only bits 0 and 1 of mode are read. For example, mode 3 sets both flags, mode 2 sets
        // only modeBit1, and mode 4 sets neither.
        if (notification.mode != null) {
            Integer mode = notification.mode;
            if ((mode & 0x01) == 0x01) {
                builder.setModeBit0(true);
            }
            if ((mode & 0x02) == 0x02) {
                builder.setModeBit1(true);
            }
        }

        return builder.build();
    }

    public String getSrcPubIp() {
        return srcPubIp;
    }

    public boolean isTrialTeam() {
        return trialTeam;
    }

    public String encodeFlags() {
        // The 8 is only an initial size. Bit positions are fixed: 0 trialTeam, 1 closeBanner, 2
        // modeBit0, 3 modeBit1. For example, trialTeam plus modeBit1 sets bits 0 and 3, and
        // reordering these lines changes the encoded string.
        BitSet flagsBitSet = new BitSet(8);
        flagsBitSet.set(0, trialTeam);
        flagsBitSet.set(1, closeBanner);
        flagsBitSet.set(2, modeBit0);
        flagsBitSet.set(3, modeBit1);

        return BitFlagParser.bitSetToString(flagsBitSet);
    }

    private SessionBanner(Builder builder) {
        // build always passes its own non-null instance, so this check only matters if the
        // constructor gains another caller.
        if (builder == null)
            throw new IllegalArgumentException("Illegal argument");
        this.closeBanner = builder.closeBanner;
        this.trialTeam = builder.trialTeam;
        this.srcPubIp = builder.srcPubIp;
        this.modeBit0 = builder.modeBit0;
        this.modeBit1 = builder.modeBit1;
    }

}

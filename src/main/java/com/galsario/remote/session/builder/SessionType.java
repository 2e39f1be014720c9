/*
 * Declares int codes for session kinds and a serializable bit set that records which flags are on.
 * SessionBitmap's mutators return the same instance so calls can be chained, and FlagChecker
 * queries go through isSet().
 */
package com.galsario.remote.session.builder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.FlagChecker;
import com.galsario.remote.utils.BitFlagParser;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.BitSet;

public interface SessionType {

    @Retention(RetentionPolicy.SOURCE)
    @interface SessionTypeDef {
    }

    int REMOTE = 0;
    int REMOTE_LEGACY = 1;
    int CHAT = 2;
    int FILE = 3;
    int CMPT = 4;
    int FILE_OP = 5;

    @Deprecated
    int DEPRECATED_ITEM = 6;

    int CLIPBOARD_OP = 7;
    int SSH = 8;
    int USB_OP = 9;

    // Treated the same as CMPT
    int CMPT_ALT = 10;

    int SFTP = 11;

    class SessionBitmap implements FlagChecker, Serializable {

        @NonNull
        private final BitSet bits = BitFlagParser.toBitSet(0);

        public SessionBitmap() {
        }

        /**
         * Indexes past the highest set bit read false; a negative index makes BitSet throw
         * IndexOutOfBoundsException.
         */
        @Override
        public boolean isSet(int flag) {
            return bits.get(flag);
        }

        public SessionBitmap clear() {
            bits.clear();
            return this;
        }

        /**
         * A null source leaves this bitmap as it is; otherwise its bits become an exact copy,
         * since they are cleared before the OR.
         */
        public SessionBitmap copyFrom(@Nullable SessionBitmap sessionBitmap) {
            if (sessionBitmap == null) {
                return this;
            }

            this.bits.clear();
            this.bits.or(sessionBitmap.bits);
            return this;
        }

        public boolean isNotEmpty() {
            return !bits.isEmpty();
        }

        /**
         * Sets or clears one index; a negative index throws from BitSet.
         */
        public SessionBitmap setBit(int bitIndex, boolean on) {
            if (on) {
                bits.set(bitIndex);
            } else {
                bits.clear(bitIndex);
            }
            return this;
        }

        @Override
        public String toString() {
            return String.format("SessionBitmap{bitSet=%s}", bits);
        }
    }

}

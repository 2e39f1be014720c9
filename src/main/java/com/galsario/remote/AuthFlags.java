/*
 * Wraps a BitSet of authentication flags, with bit FLAG_SPID and bit FLAG_SSO as the two named
 * options, and converts it to and from an int encoding through BitFlagParser. set, clear and
 * setAll change the wrapped BitSet in place and return this for chaining, while the static helpers
 * build a fresh instance on each call.
 */
package com.galsario.remote;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.utils.BitFlagParser;
import com.galsario.remote.utils.ObjectUtils;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

public class AuthFlags implements FlagChecker, Serializable {

    @NonNull
    public final BitSet bits;

    @Retention(RetentionPolicy.SOURCE)
    @interface AuthFlagsDef {
    }

    public static final int FLAG_SPID = 0;
    public static final int FLAG_SSO = 1;

    /**
     * The argument is an encoded flag value given to BitFlagParser, not a count of set bits.
     * toInt() returns the same encoding.
     */
    public AuthFlags(int encoded) {
        bits = BitFlagParser.toBitSet(encoded);
    }

    /**
     * Decodes a throwaway instance for one test, so repeated checks of the same value decode it
     * again each time.
     */
    public static boolean isSet(int encoded, @AuthFlagsDef int which) {
        final AuthFlags flags = new AuthFlags(encoded);
        return flags.isSet(which);
    }

    /**
     * Starts from the decoding of 0 and turns on FLAG_SPID, as the no-argument constructor does.
     */
    public static AuthFlags withSpid() {
        return new AuthFlags(0).set(FLAG_SPID);
    }

    public static AuthFlags withSso() {
        return new AuthFlags(0).set(FLAG_SSO);
    }

    @Override
    public boolean isSet(int flag) {
        return bits.get(flag);
    }

    public AuthFlags clear(@AuthFlagsDef int which) {
        bits.clear(which);
        return this;
    }

    public int toInt() {
        return BitFlagParser.toInt(bits);
    }

    public AuthFlags set(@AuthFlagsDef int which) {
        bits.set(which);
        return this;
    }

    /**
     * Replaces rather than merges: the old bits are cleared before the decoded ones are ORed in,
     * so any bit absent from flags ends up off.
     */
    public AuthFlags setAll(int flags) {
        final BitSet that = BitFlagParser.toBitSet(flags);
        bits.clear();
        bits.or(that);
        return this;
    }

    /**
     * Equal when both BitSets hold the same set bits.
     */
    @Override
    public boolean equals(@Nullable Object o) {
        if (o == this) return true;
        if (o == null) return false;
        if (!(o instanceof AuthFlags)) return false;
        AuthFlags that = (AuthFlags) o;
        return ObjectUtils.isEqual(this.bits, that.bits);
    }

    @Override
    public int hashCode() {
        return ObjectUtils.hash(bits);
    }

    /**
     * Example: with both flags on the result is "{[SPID, SSO]}"; set bits other than the two named
     * ones are not shown.
     */
    @Override
    public String toString() {
        final List<String> list = new ArrayList<>();
        if (isSet(FLAG_SPID)) {
            list.add("SPID");
        }
        if (isSet(FLAG_SSO)) {
            list.add("SSO");
        }
        return "{" + list + "}";
    }

    public AuthFlags() {
        this(0);
        set(FLAG_SPID);
    }
}

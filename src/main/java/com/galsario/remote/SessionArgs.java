/*
 * Holds a session's arguments (a uid, a token, an integer mode and an optional extra string) and
 * converts them to and from a Bundle. The constructor requires at least one of uid and token to be
 * non-null, so fromBundle throws when a bundle carries neither.
 */
package com.galsario.remote;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.utils.ObjectUtils;

import java.io.Serializable;

public class SessionArgs implements Serializable {
    public static final String UID_KEY = "KEY_4";
    public static final String TOKEN_KEY = "KEY_5";
    public static final String MODE_KEY = "KEY_6";
    public static final String EXTRA_KEY = "KEY_10";

    public final String uid;
    public final String token;
    public final int mode;
    public final String extra;

    public SessionArgs(@Nullable String uid, @Nullable String token, int mode) {
        this(uid, token, mode, null);
    }

    public SessionArgs(@Nullable String uid, @Nullable String token, int mode, @Nullable String extra) {
        this.uid = uid;
        this.token = token;
        this.mode = mode;
        this.extra = extra;
        // Only null counts as missing, so an empty string passes; uid and token both null throws
        // IllegalArgumentException.
        if (uid == null) {
            if (token == null) {
                throw new IllegalArgumentException("'uid' and 'token' should not be all empty");
            }
        }
    }

    /**
     * Absent keys read back as null and an absent mode as 0. A bundle holding only TOKEN_KEY gives
     * uid null, mode 0 and a valid object, while an empty bundle throws.
     */
    public static SessionArgs fromBundle(@NonNull Bundle bundle) throws IllegalArgumentException {
        String uid = bundle.getString(UID_KEY);
        String token = bundle.getString(TOKEN_KEY);
        int mode = bundle.getInt(MODE_KEY, 0);
        String extra = bundle.getString(EXTRA_KEY);

        return new SessionArgs(uid, token, mode, extra);
    }

    /**
     * Null fields are left out rather than written, so fromBundle reads them back as null; mode is
     * always written.
     */
    public void toBundle(@NonNull Bundle bundle) {
        if (uid != null) {
            bundle.putString(UID_KEY, uid);
        }
        if (token != null) {
            bundle.putString(TOKEN_KEY, token);
        }
        if (extra != null) {
            bundle.putString(EXTRA_KEY, extra);
        }

        bundle.putInt(MODE_KEY, mode);
    }

    /**
     * Compares all four fields, the same fields that hashCode combines.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SessionArgs args = (SessionArgs) o;
        return mode == args.mode && ObjectUtils.isEqual(uid, args.uid) && ObjectUtils.isEqual(token, args.token) && ObjectUtils.isEqual(extra, args.extra);
    }

    @Override
    public int hashCode() {
        return ObjectUtils.hash(uid, token, mode, extra);
    }

    @Override
    public String toString() {
        return super.toString();
    }
}

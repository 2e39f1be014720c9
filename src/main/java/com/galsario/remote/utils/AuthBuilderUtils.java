/*
 * Serialises credentials into byte blobs. AuthBuilder collects type, server, user name, password
 * and token, and build writes one type byte followed by four fields. Each field is a two-byte
 * big-endian length and then its bytes. MacAuthKey.Builder only wraps an AuthBuilder behind setter
 * names, so both produce identical bytes for the same input. ProbeKey.Builder instead returns the
 * 32-byte HMAC-SHA256 of the server's device UUID, keyed by the seed.
 */
package com.galsario.remote.utils;

import com.galsario.remote.bean.ServerBean;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Builds the key blobs handed to the native engine: the session auth key (type, server, user,
 * password, token as length-prefixed fields) and the probe key (HMAC-SHA256 of the server id
 * under the session's probe seed).
 */
public final class AuthBuilderUtils {
    private AuthBuilderUtils() {
    }

    public static class Builder {
        /**
         * The ordinal becomes the blob's first byte, so reordering or inserting constants changes
         * the bytes sent for every type.
         */
        public enum AuthType {AUTH_SPID, AUTH_SHARE, AUTH_RMM}
    }

    /** A built key; get() returns its bytes. */
    public static class Result {
        /**
         * The array is kept as given, and get returns that same array, not a copy.
         */
        private final byte[] data;

        Result(byte[] data) {
            this.data = data;
        }

        public byte[] get() {
            return data;
        }
    }

    public static class AuthBuilder {
        private final Builder.AuthType type;
        private final ServerBean server;
        private String userName;
        private String password;
        private byte[] token;

        /**
         * Package-private; code outside the package gets an instance through
         * Factory.getAuthBuilder.
         */
        AuthBuilder(Builder.AuthType type, ServerBean server) {
            this.type = type;
            this.server = server;
        }

        public AuthBuilder username(String userName) {
            this.userName = userName;
            return this;
        }

        public AuthBuilder password(String password) {
            this.password = password;
            return this;
        }

        public AuthBuilder token(byte[] token) {
            this.token = token;
            return this;
        }

        public Result build() {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            // write(int) keeps only the low eight bits, so the type is one byte: AUTH_SHARE writes
            // 0x01.
            out.write(type.ordinal());
            // server must be non-null here. A null device UUID becomes an empty field.
            writeField(out, utf8(server.getDeviceUuid()));
            writeField(out, utf8(userName));
            writeField(out, utf8(password));
            // Fields always follow the order UUID, user name, password, token. An unset or null
            // field writes length 0, just like an empty one.
            writeField(out, token);
            return new Result(out.toByteArray());
        }

        public static class Factory {
            public static AuthBuilder getAuthBuilder(Builder.AuthType type, ServerBean server) {
                return new AuthBuilder(type, server);
            }
        }
    }

    /** The command-relay auth key: the same blob, set up through setters. */
    public static class MacAuthKey {
        public static class Builder {
            private final AuthBuilder auth;

            private Builder(AuthBuilderUtils.Builder.AuthType type, ServerBean server) {
                auth = new AuthBuilder(type, server);
            }

            public static Builder create(AuthBuilderUtils.Builder.AuthType type, ServerBean server) {
                return new Builder(type, server);
            }

            public Builder setUserName(String userName) {
                auth.username(userName);
                return this;
            }

            public Builder setPassword(String password) {
                auth.password(password);
                return this;
            }

            public Builder setToken(byte[] token) {
                auth.token(token);
                return this;
            }

            public Result build() {
                return auth.build();
            }
        }
    }

    public static class ProbeKey {
        public static class Result extends AuthBuilderUtils.Result {
            Result(byte[] data) {
                super(data);
            }
        }

        public static class Builder {
            private final ServerBean server;
            private final byte[] seed;

            private Builder(ServerBean server, byte[] seed) {
                this.server = server;
                this.seed = seed;
            }

            public static Builder create(ServerBean server, byte[] seed) {
                return new Builder(server, seed);
            }

            /** Null without a seed. */
            public Result build() throws Exception {
                // A null or empty seed returns null instead of a key, so callers must check. It
                // also avoids SecretKeySpec rejecting an empty key.
                if (seed == null || seed.length == 0) {
                    return null;
                }
                // Algorithm lookup and key init can throw checked exceptions, which the declared
                // Exception passes up to the caller.
                final Mac mac = Mac.getInstance("HmacSHA256");
                mac.init(new SecretKeySpec(seed, "HmacSHA256"));
                // The key covers the UTF-8 bytes of the device UUID and is always 32 bytes,
                // whatever the UUID's length.
                return new Result(mac.doFinal(utf8(server.getDeviceUuid())));
            }
        }
    }

    private static byte[] utf8(String s) {
        return s == null ? null : s.getBytes(StandardCharsets.UTF_8);
    }

    private static void writeField(ByteArrayOutputStream out, byte[] value) {
        // The length is written high byte first: a 300-byte value gives 0x01 0x2C, and "alice"
        // gives 0x00 0x05 followed by its five bytes.
        final int len = value == null ? 0 : value.length;
        // >>> 8 moves the high byte down, and write(int) drops everything above the low eight
        // bits.
        out.write(len >>> 8);
        out.write(len);
        // A null value writes only its zero length and no bytes.
        if (value != null) {
            out.write(value, 0, len);
        }
    }
}

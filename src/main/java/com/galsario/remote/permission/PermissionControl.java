package com.galsario.remote.permission;

/**
 * What the remote side lets this viewer do in a session.
 */
public final class PermissionControl {
    private PermissionControl() {
    }

    /** The granted permissions of a session, one bit each. */
    public static class Matrix {
        private final long bits;

        public Matrix(long bits) {
            this.bits = bits;
        }

        public boolean has(int permission) {
            return permission >= 0 && permission < 64 && (bits & (1L << permission)) != 0;
        }
    }
}

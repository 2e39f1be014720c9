/*
 * Describes an on/off toggle that is either loading or idle, together with its current mode, the
 * pending request and an int error code. It also defines int constants for five actions (idle,
 * enable, disable, sync, reset) and a mapper interface that turns a boolean into an int.
 */
package com.galsario.remote.session;

import androidx.annotation.Nullable;

import com.galsario.remote.utils.ObjectUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface ToggleStates {

    interface BoolMapper {
        int map(boolean state);
    }

    @Retention(RetentionPolicy.SOURCE)
    @interface SourceRetainedToggle {
    }

    int ACTION_IDLE = 0;
    int ACTION_ENABLE = 1;
    int ACTION_DISABLE = 2;
    int ACTION_SYNC = 3;
    int ACTION_RESET = 4;

    enum ToggleLoadState {
        LOADING,
        IDLE,
    }

    /**
     * The state, request and mode fields are final, but error can change through withError.
     * Instances come only from the static factories, because the constructor is private.
     */
    class ToggleState {
        final public ToggleLoadState state;
        @Nullable
        final public Boolean request;
        @Nullable
        final public Boolean mode;
        private int error;

        private ToggleState(ToggleLoadState state,
                            @Nullable Boolean mode, @Nullable Boolean request, int error) {
            this.state = state;
            this.request = request;
            this.mode = mode;
            this.error = error;
        }

        public static ToggleState idle(@Nullable Boolean mode, @Nullable Boolean request, int error) {
            return new ToggleState(ToggleLoadState.IDLE, mode, request, error);
        }

        /**
         * Same as the three-argument idle, with the error set to 0.
         */
        public static ToggleState idle(@Nullable Boolean mode, @Nullable Boolean request) {
            return new ToggleState(ToggleLoadState.IDLE, mode, request, 0);
        }

        /**
         * The argument order here is request then mode, which is the reverse of idle. The request
         * is a primitive boolean that is boxed, so it is never null.
         */
        public static ToggleState loading(boolean request, @Nullable Boolean mode) {
            return new ToggleState(ToggleLoadState.LOADING, mode, request, 0);
        }

        public int getError() {
            return error;
        }

        /**
         * Changes the error in place and returns this same instance, so no copy is made.
         */
        public ToggleState withError(int error) {
            this.error = error;
            return this;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            ToggleState that = (ToggleState) o;
            return error == that.error && state == that.state && ObjectUtils.isEqual(mode, that.mode) && ObjectUtils.isEqual(request, that.request);
        }

        @Override
        public int hashCode() {
            // The hash includes error, so changing the error through withError changes the hash of
            // an instance that is already stored in a hash set or map.
            return ObjectUtils.hash(state, request, mode, error);
        }
    }
}

/*
 * Describes a boolean setting that is either loading or idle, together with its current mode, the
 * pending request and an int error code. It also defines int constants for off and on, and a
 * mapper interface that turns a boolean into an int.
 */
package com.galsario.remote.session;

import androidx.annotation.Nullable;

import com.galsario.remote.utils.ObjectUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface BooleanState {

    interface BooleanMapper {
        int map(boolean state);
    }

    @Retention(RetentionPolicy.SOURCE)
    @interface SourceRetainedBoolean {
    }

    int STATE_OFF = 0;
    int STATE_ON = 1;

    enum BooleanLoadState {
        LOADING,
        IDLE,
    }

    /**
     * The state, request and mode fields are final, but error can change through withError.
     * Instances are created only through the static factories, because the constructor is private.
     */
    class BooleanStateValue {
        final public BooleanLoadState state;
        @Nullable
        final public Boolean request;
        @Nullable
        final public Boolean mode;
        private int error;

        /**
         * The constructor takes mode before request, even though the fields are declared request
         * first.
         */
        private BooleanStateValue(BooleanLoadState state, @Nullable Boolean mode, @Nullable Boolean request, int error) {
            this.state = state;
            this.request = request;
            this.mode = mode;
            this.error = error;
        }

        public static BooleanStateValue idle(@Nullable Boolean mode, @Nullable Boolean request, int error) {
            return new BooleanStateValue(BooleanLoadState.IDLE, mode, request, error);
        }

        /**
         * Same as the three-argument idle, with the error set to 0.
         */
        public static BooleanStateValue idle(@Nullable Boolean mode, @Nullable Boolean request) {
            return new BooleanStateValue(BooleanLoadState.IDLE, mode, request, 0);
        }

        /**
         * The argument order here is request then mode, which is the reverse of idle. The request
         * cannot be null in this case, because it is a primitive boolean that is boxed.
         */
        public static BooleanStateValue loading(boolean request, @Nullable Boolean mode) {
            return new BooleanStateValue(BooleanLoadState.LOADING, mode, request, 0);
        }

        public int getError() {
            return error;
        }

        /**
         * Sets the error on this same instance and returns it, so no copy is made. Because equals
         * and hashCode both include error, calling this on an object that is already a key in a
         * hash map or set changes that object's hash.
         */
        public BooleanStateValue withError(int error) {
            this.error = error;
            return this;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            BooleanStateValue that = (BooleanStateValue) o;
            // All four fields take part, so two values with the same state and flags but different
            // errors are not equal.
            return error == that.error && state == that.state && ObjectUtils.isEqual(mode, that.mode) && ObjectUtils.isEqual(request, that.request);
        }

        @Override
        public int hashCode() {
            return ObjectUtils.hash(state, request, mode, error);
        }
    }
}

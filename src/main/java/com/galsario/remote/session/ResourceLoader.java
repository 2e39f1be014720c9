/*
 * Declares a loader that is driven by int actions (load, retry, clear) and can be cancelled. Its
 * progress is published per category as LiveData of Resource snapshots. A Resource records whether
 * loading is in progress, the requested and current int values, and an error code. Only the error
 * can change after construction.
 */
package com.galsario.remote.session;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;

import com.galsario.remote.utils.ObjectUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface ResourceLoader {

    interface IntMapper {
        int map(int action);
    }

    @Retention(RetentionPolicy.SOURCE)
    @interface SourceRetainedResource {
    }

    int ACTION_LOAD = 0;
    int ACTION_RETRY = 1;
    int ACTION_CLEAR = 2;

    void load(int action);
    void cancel();

    enum LoadState {
        LOADING,
        IDLE,
    }

    class Resource {
        final public LoadState state;
        final public @Nullable Integer request;
        final public Integer mode;
        private int error;

        /**
         * Unlike the private constructors of the boolean snapshot types, this one is public and
         * takes request before mode.
         */
        public Resource(LoadState state, Integer request, Integer mode, int error) {
            this.state = state;
            this.request = request;
            this.mode = mode;
            this.error = error;
        }

        public static Resource idle(Integer request, Integer mode, int error) {
            return new Resource(LoadState.IDLE, request, mode, error);
        }

        /**
         * The mode is a primitive int here and is boxed, so this form cannot produce a null mode.
         */
        public static Resource idle(Integer request, int mode) {
            return new Resource(LoadState.IDLE, request, mode, 0);
        }

        /**
         * The request is boxed from a primitive int, so it is never null for a loading snapshot.
         */
        public static Resource loading(int request, Integer mode) {
            return new Resource(LoadState.LOADING, request, mode, 0);
        }

        public int getError() {
            return error;
        }

        /**
         * Returns true only when the value actually changes. For example, with error 0,
         * updateError(3) returns true and a second updateError(3) returns false.
         */
        public boolean updateError(int error) {
            if (this.error != error) {
                this.error = error;
                return true;
            }
            return false;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Resource that = (Resource) o;
            return error == that.error
                    && state == that.state
                    && ObjectUtils.isEqual(request, that.request)
                    && ObjectUtils.isEqual(mode, that.mode);
        }

        @Override
        public int hashCode() {
            // The hash leaves out error, while equals includes it. Equal objects still share a
            // hash, and calling updateError does not change the hash of an instance held in a set.
            return ObjectUtils.hash(state, request, mode);
        }

        @Override
        public String toString() {
            return "Resource{" +
                    "state=" + state +
                    ", request=" + request +
                    ", mode=" + mode +
                    ", error=" + error +
                    '}';
        }
    }

    /**
     * Returns the stream of Resource snapshots for the given category.
     */
    LiveData<Resource> observe(int category);
}

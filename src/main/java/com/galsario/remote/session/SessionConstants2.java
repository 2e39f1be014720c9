/*
 * Holds session-wide constants and ResourceState, a value object describing a resource as loading
 * or idle together with request, frame-rate, limit, background and error values. Instances come
 * only from the three static factories, since the constructor is private. Each factory fixes the
 * kind, and all except idleState start the error at 0. equals, hashCode and toString cover the
 * same seven fields, and error stays changeable afterwards through withError.
 */
package com.galsario.remote.session;

import androidx.annotation.Nullable;

import com.galsario.remote.utils.ObjectUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface SessionConstants2 {
    /**
     * Single-method hook that turns one integer code into another; the mapping itself is left to
     * implementations.
     */
    interface ErrorCodeMapper {
        int map(int code);
    }

    class ResourceState {
        final public ResourceKind       state;
        final public Integer            request;
        final public Integer            fps;
        final @Nullable
        public Integer            max;
        final public Integer            featMax;
        final public @Nullable Boolean  background;
        /**
         * The only non-final field. Because equals and hashCode include it, calling withError on
         * an instance already stored in a hash set or map leaves it filed under its old hash.
         */
        private       int               error;

        public static ResourceState idleState(int backoff, final Integer current,
                                              final @Nullable Integer featActive, final @Nullable Integer max,
                                              int error, boolean bg) {
            return new ResourceState(ResourceKind.IDLE,
                backoff, current, featActive, max, bg, error);
        }

        /**
         * Yields kind IDLE too, so a background state and an idle one differ only in their field
         * values, not in state.
         */
        public static ResourceState backgroundState(final Integer caps,
                                                    int err,
                                                    final @Nullable Integer featActive, final @Nullable Integer max,
                                                    final Boolean bg) {
            return new ResourceState(ResourceKind.IDLE,
                caps, err, featActive, max, bg, 0);
        }

        public static ResourceState loadingState(int request, final Integer params,
                                                 final @Nullable Integer featMax,
                                                 final @Nullable Integer max, boolean bg) {
            return new ResourceState(ResourceKind.LOADING,
                request, params, featMax, max, bg, 0);
        }

        private ResourceState(
            ResourceKind state, Integer request, Integer fps,
            final @Nullable Integer max, final @Nullable Integer featMax,
            final Boolean background,
            int error) {
            this.state = state;
            this.request = request;
            this.fps = fps;
            this.max = max;
            this.featMax = featMax;
            this.background = background;
            this.error = error;
        }

        public int getError() {
            return error;
        }

        /**
         * Changes this instance and returns it rather than a copy, so every holder of the
         * reference sees the new error.
         */
        public ResourceState withError(int error) {
            this.error = error;
            return this;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            ResourceState that = (ResourceState) o;
            // state is an enum, so reference comparison is enough for it; the boxed fields go
            // through ObjectUtils.isEqual instead of ==.
            return error == that.error &&
                state == that.state &&
                ObjectUtils.isEqual(fps, that.fps) &&
                ObjectUtils.isEqual(request, that.request) &&
                ObjectUtils.isEqual(max, that.max) &&
                ObjectUtils.isEqual(featMax, that.featMax) &&
                ObjectUtils.isEqual(background, that.background);
        }

        @Override
        public int hashCode() {
            return ObjectUtils.hash(state, request, fps, max, featMax, background, error);
        }

        @Override
        public String toString() {
            return "Resource{" +
                "state=" + state +
                ", request=" + request +
                ", fps=" + fps +
                ", max=" + max +
                ", featMax=" + featMax +
                ", background=" + background +
                ", error=" + error +
                '}';
        }
    }

    /**
     * Only two kinds: idleState and backgroundState both produce IDLE, and loadingState produces
     * LOADING.
     */
    enum ResourceKind {
        LOADING,
        IDLE
    }

    /**
     * Interface fields are implicitly public, static and final, so these are compile-time
     * constants 0 to 3.
     */
    final int VALUE_0 = 0;
    final int VALUE_1 = 1;
    final int VALUE_2 = 2;
    final int VALUE_3 = 3;

    /**
     * SOURCE retention means the compiler drops this annotation, so it never appears in class
     * files or through reflection.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface StateDef {
    }
}

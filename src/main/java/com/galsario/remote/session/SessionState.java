/*
 * Declares the session lifecycle callbacks and SessionStateMapper, which turns a connection type,
 * a state code, a background flag and one further flag into a single numeric status.
 */
package com.galsario.remote.session;

import androidx.annotation.Nullable;

import com.galsario.remote.session.builder.Session;

public interface SessionState {

    void onStart();

    void onStop();

    void onReset();

    void onClear();

    void onFinish();

    /**
     * Setters return this for chaining and overwrite the previous value, so a reused mapper
     * reports whatever was set last.
     */
    class SessionStateMapper {
        private @Nullable Integer code;
        private @Nullable Boolean background;
        private @Nullable Session.SessionConnType connType;
        private @Nullable Boolean flag;

        public SessionStateMapper setConnType(@Nullable Session.SessionConnType connType) {
            this.connType = connType;
            return this;
        }

        public SessionStateMapper setCode(@Nullable Integer code) {
            this.code = code;
            return this;
        }

        public SessionStateMapper setBackground(@Nullable Boolean background) {
            this.background = background;
            return this;
        }

        public SessionStateMapper setFlag(@Nullable Boolean flag) {
            this.flag = flag;
            return this;
        }

        /**
         * With a connection type, its priority is returned, with 201 lifted to 202 when background
         * is TRUE. Otherwise code 1 gives 102, code 2 gives 203, 202 or 201, and any other code
         * gives 0. With neither set the result is null.
         */
        public @Nullable Integer toStatus() {
            // A known connection type takes precedence over the state code
            if (connType != null) {
                int priority = connType.getPriority();
                if (201 == priority
                        && Boolean.TRUE.equals(background)) {
                    priority = 202;
                }
                return priority;
            } else if (code != null) {
                switch (code) {
                    case 1:
                        return 102;
                    case 2:
                        // flag is tested before background, so code 2 with both TRUE yields 203,
                        // not 202.
                        if (Boolean.TRUE.equals(flag)) {
                            return 203;
                        } else if (Boolean.TRUE.equals(background)) {
                            return 202;
                        } else {
                            return 201;
                        }
                    case 0:
                    default:
                        return 0;
                }
            } else {
                return null;
            }
        }
    }
}

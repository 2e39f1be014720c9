package com.galsario.remote.session.builder;

import androidx.annotation.Nullable;

import com.galsario.remote.utils.ObjectUtils;

/**
 * The desktop's video/sound stream as the session screen drives it: a controller that takes
 * requests, and the status a request is in.
 */
public interface DesktopStream {

    interface StreamController {
        /** What the stream reports back: a request it took on, and the view-only mode it is in. */
        interface Listener {
            void onRequest(int request);

            void onViewOnly(int mode);
        }

        void setListener(@Nullable Listener listener);

        void requestStatus(int request);

        void stop();

        void setViewOnlyMode(int mode);

        void setEnabled(boolean enable);

        void setSoundEnabled(boolean enable);
    }

    final class StreamStatus {
        private StreamStatus() {
        }

        public enum Kind {
            LOADING,
            IDLE
        }

        /** The last known status, the latest request and whether that request is still pending. */
        public static final class Value {
            public final Kind state;
            @Nullable
            public final Integer status;
            @Nullable
            public final Integer request;

            private Value(Kind state, @Nullable Integer status, @Nullable Integer request) {
                this.state = state;
                this.status = status;
                this.request = request;
            }

            /** A request sent: pending, keeping the previous request as the status to compare. */
            public static Value withStatus(int request, @Nullable Integer previous) {
                return new Value(Kind.LOADING, previous, request);
            }

            /** A request the stream took on, with the status known before. */
            public static Value withRequest(@Nullable Integer status, int request) {
                return new Value(Kind.IDLE, status, request);
            }

            @Override
            public boolean equals(Object o) {
                if (this == o) return true;
                if (o == null || getClass() != o.getClass()) return false;
                Value that = (Value) o;
                return state == that.state && ObjectUtils.isEqual(status, that.status) && ObjectUtils.isEqual(request, that.request);
            }

            @Override
            public int hashCode() {
                return ObjectUtils.hash(state, status, request);
            }
        }
    }
}

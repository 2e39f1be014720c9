/*
 * Defines a callback for an int video status, with two implementations. One stores the status in a
 * SessionDesktop as its display id, and the other relays it to another listener. Both ignore the
 * call when their target is null.
 */
package com.galsario.remote.video;

import com.galsario.remote.session.builder.SessionDesktop;

public interface VideoStatusListener {

    void onVideoStatus(int videoStatus);

    class SessionStatusListener implements VideoStatusListener {

        private final SessionDesktop session;

        public SessionStatusListener(SessionDesktop session) {
            this.session = session;
        }

        @Override
        public void onVideoStatus(int videoStatus) {
            if (session != null) {
                session.setDisplayId(videoStatus);
            }
        }
    }

    class ForwardingStatusListener implements VideoStatusListener {
        private final VideoStatusListener dispatchTo;

        public ForwardingStatusListener(VideoStatusListener dispatchTo) {
            this.dispatchTo = dispatchTo;
        }

        @Override
        public void onVideoStatus(int videoStatus) {
            if (dispatchTo != null) {
                dispatchTo.onVideoStatus(videoStatus);
            }
        }
    }
}

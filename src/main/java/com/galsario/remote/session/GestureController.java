/*
 * Declares a gesture-mode contract: integer mode constants checked at compile time through an
 * IntDef annotation, a listener told of mode changes, a provider that hands out a controller, and
 * a base implementation. BaseGestureController stores the current mode. When setMode receives a
 * mode that differs from the stored one, it runs the subclass hook onModeChanged first and then
 * notifies the single registered listener.
 */
package com.galsario.remote.session;

import androidx.annotation.IntDef;
import androidx.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public interface GestureController {
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({
            GestureController.MODE_DEFAULT,
            GestureController.MODE_SCROLL,
            GestureController.MODE_POINTER,
            GestureController.MODE_LEGACY,
            GestureController.MODE_TOUCH,
            GestureController.MODE_DRAG,
            GestureController.MODE_ZOOM,
            GestureController.MODE_KEYBOARD,
    })
    public @interface GestureMode {
    }

    int MODE_DEFAULT = 0;
    int MODE_SCROLL = 1;
    int MODE_POINTER = 2;
    @Deprecated
    int MODE_LEGACY = 3;
    int MODE_TOUCH = 4;
    int MODE_DRAG = 5;
    int MODE_ZOOM = 6;
    int MODE_KEYBOARD = 7;


    interface GestureModeListener {
        void onModeChanged(int mode);
    }


    interface GestureControllerProvider {
        GestureController getController();
    }

    void setMode(@GestureMode int mode);

    void setListener(@Nullable GestureModeListener listener);

    class BaseGestureController implements GestureController {
        private final Logger logger = LoggerFactory.getLogger("ST-Gesture");
        protected int mode = MODE_DEFAULT;
        protected @Nullable
        GestureModeListener listener;

        /**
         * Empty hook for subclasses; setMode calls it with the new mode before the listener, so
         * subclass state is already updated when the listener runs.
         */
        protected void onModeChanged(@GestureMode int mode) {

        }

        @Override
        public final void setMode(int mode) {
            // Setting the current mode again does nothing. Since mode starts at MODE_DEFAULT,
            // calling setMode(MODE_DEFAULT) on a fresh controller notifies nobody.
            if (this.mode != mode) {
                this.mode = mode;
                logger.trace("set gesture mode:{}", mode);
                onModeChanged(mode);
                if (listener != null) {
                    listener.onModeChanged(mode);
                }
            }
        }

        @Override
        public final void setListener(@Nullable GestureModeListener listener) {
            // Only one listener is held; a later call replaces it, and passing null detaches it.
            this.listener = listener;
        }
    }
}

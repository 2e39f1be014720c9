package inputhost;

import android.view.View;

/**
 * The session view that takes the user's input over a video surface.
 */
public interface InputHost {
    View getHostView();
}

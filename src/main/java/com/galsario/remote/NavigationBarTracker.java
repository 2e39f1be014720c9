/*
 * Turns visible-frame size changes into navigation bar measurements. It writes them into its own
 * NavigationBarSize and notifies that object's observers. In portrait it reads the bar from the
 * vertical gap. In landscape it chooses between a bottom bar and a side bar, depending on which
 * gap is positive.
 */
package com.galsario.remote;

import android.content.res.Configuration;
import android.graphics.Rect;

import androidx.annotation.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Deprecated
public class NavigationBarTracker extends ActivitySizeChangeObserver.ActivitySizeListenerAdapter {
    private final Logger logger = LoggerFactory.getLogger("ST-View");
    /**
     * This is a private instance, not the one from getInstance, so observers must register through
     * getNavigationBarSize.
     */
    private final NavigationBarSize navigationBarSize = new NavigationBarSize();

    @Override
    public void onVisibleFrameSizeChanged(Rect screenFrame, int screenWidth, int screenHeight, int orientation)
    {
     /*
        portrait:
            top + bottom = visible frame size
            top + navigation bar + bottom = screenFrame size
        landscape:
            case 1: navigation bar at the right side:
                left + right = visible frame size
                left + right + navigation bar = screenFrame size
            case 2: navigation bar at the bottom:
                top + bottom = visible frame size
                top + bottom + navigation bar = screenFrame size
    */

        if (Configuration.ORIENTATION_PORTRAIT == orientation) {
            // For example, screenHeight 2400 with frame top 80 and bottom 2280 gives 2400 - 2280 +
            // 80 = 200.
            int navigationBarHeight = screenHeight - screenFrame.bottom + screenFrame.top;
            int navigationBarWidth = screenFrame.right - screenFrame.left;
            navigationBarSize
                    .setHeight(navigationBarHeight)
                    .setWidth(navigationBarWidth)
                    .setOrientation(orientation)
                    .notifyObservers();
        } else if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
            // A bar on the right shows as space past frame.right. If there is none, a positive
            // frame.left is taken as the bar. For example, screenWidth 2400 with right 2400 and
            // left 120 gives width 120.
            int navigationBarWidth = screenWidth - screenFrame.right;
            if (navigationBarWidth <= 0) {
                navigationBarWidth = screenFrame.left > 0 ? screenFrame.left : 0;
            }
            int navigationBarHeight = screenHeight - screenFrame.bottom;

            // A bottom gap is checked before a side gap. It is stored as a rotating bar, sized by
            // that gap and the frame width.
            if (navigationBarHeight > 0) {
                navigationBarSize
                        .setCanRotate(true)
                        .setHeight(navigationBarHeight)
                        .setWidth(screenFrame.right - screenFrame.left);
            } else if (navigationBarWidth > 0) {
                // A side bar is stored with its thickness as height and the screen height as
                // width. canRotate false makes getFixedHeight report it.
                navigationBarSize
                        .setCanRotate(false)
                        .setHeight(navigationBarWidth)
                        .setWidth(screenHeight);
            } else {
                // With no gap on either side there is no bar, and canRotate keeps its previous
                // value.
                navigationBarSize
                        .setHeight(0)
                        .setWidth(0);
            }

            // notifyObservers reaches observers only if a setter above changed a value.
            navigationBarSize
                    .setOrientation(orientation)
                    .notifyObservers();
        }
    }

    @NonNull
    public NavigationBarSize getNavigationBarSize() {
        return navigationBarSize;
    }
}

/*
 * Holds navigation bar measurements as an Observable: height, width, orientation, and whether the
 * bar rotates with the screen. Setters mark the object changed only when a value actually differs,
 * so a later notifyObservers call reaches observers only after a real change. A new observer gets
 * the current state at once. getFixedHeight and getVisibleHeight split the height between a
 * landscape side bar and the other cases.
 */
package com.galsario.remote;

import android.content.res.Configuration;

import java.util.Observable;
import java.util.Observer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Deprecated
public final class NavigationBarSize
        extends Observable
{
    private final Logger logger = LoggerFactory.getLogger("ST-View");
    private static NavigationBarSize instance = null;
    private int height;
    private int width;
    private boolean canRotate;
    private int orientation = Configuration.ORIENTATION_UNDEFINED;


    /**
     * Lazily creates a shared instance under the class lock. The implicit constructor stays
     * public, so separate instances can still exist.
     */
    public static synchronized NavigationBarSize getInstance() {
        if (instance == null) {
            instance = new NavigationBarSize();
        }
        return instance;
    }

    public boolean isCanRotate() {
        return canRotate;
    }

    @Override
    public synchronized void addObserver(Observer observer) {
        super.addObserver(observer);
        logger.trace("");
        // Pushes the current state to the new observer right away, without setChanged, so it does
        // not have to wait for the next change.
        observer.update(this, null);
    }

    public int getHeight() {
        return height;
    }

    /**
     * Height counts as fixed only in landscape with a bar that does not rotate; every other case
     * returns 0. For example, landscape with canRotate false and height 96 gives 96.
     */
    public int getFixedHeight() {
        if (orientation == Configuration.ORIENTATION_LANDSCAPE && !canRotate) {
            return height;
        }
        return 0;
    }

    @Override
    public synchronized void deleteObserver(Observer observer) {
        super.deleteObserver(observer);
        logger.trace("");
    }

    /**
     * Returns height in portrait or in landscape with a rotating bar, and 0 otherwise, including
     * ORIENTATION_UNDEFINED.
     */
    public int getVisibleHeight() {
        if (orientation == Configuration.ORIENTATION_PORTRAIT
                || (orientation == Configuration.ORIENTATION_LANDSCAPE && canRotate)) {
            return height;
        }
        return 0;
    }

    public int getWidth() {
        return width;
    }

    public boolean hasNavigationBar() {
        return height > 0;
    }

    public int getOrientation() {
        return orientation;
    }

    /**
     * Each setter returns this for chaining and calls setChanged only for a new value.
     * notifyObservers must follow to deliver the change.
     */
    public NavigationBarSize setCanRotate(boolean canRotate) {
        if (this.canRotate != canRotate) {
            this.canRotate = canRotate;
            logger.trace("isNavigationBarCanRotate:{}", canRotate);
            setChanged();
        }
        return this;
    }

    public NavigationBarSize setHeight(int height) {
        if (this.height != height) {
            this.height = height;
            logger.trace("navigationBarHeight:{}", height);
            setChanged();
        }
        return this;
    }

    public NavigationBarSize setOrientation(int orientation) {
        if (this.orientation != orientation) {
            this.orientation = orientation;
            logger.trace("orientation:{}", orientation);
            setChanged();
        }
        return this;
    }

    public NavigationBarSize setWidth(int width) {
        if (this.width != width) {
            this.width = width;
            logger.trace("navigationBarWidth:{}", width);
            setChanged();
        }
        return this;
    }

    @Override
    public String toString() {
        return "NavigationBarSize{" +
                "height=" + height +
                ", width=" + width +
                ", canRotate=" + canRotate +
                ", orientation=" + orientation +
                '}';
    }
}

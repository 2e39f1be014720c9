/*
 * Builds a KeyboardHeightObserver with the default minimum height and null for the navigation bar
 * tracker. It feeds in one visible-frame change for a portrait 1080×2340 screen and records the
 * height its listener receives.
 */
package com.galsario.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.Configuration;
import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The keyboard observer reports an opened keyboard also when it was built without a navigation bar tracker. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KeyboardHeightObserverTest {

    @Test
    public void keyboardOpeningIsReportedWithoutATracker() {
        final int[] reported = new int[1];
        KeyboardHeightObserver observer = new KeyboardHeightObserver(KeyboardHeightObserver.DEFAULT_MIN_KEYBOARD_HEIGHT, null,
                (width, height) -> reported[0] = height);
        // The visible frame ends at 1440 on a screen 2340 pixels high, and the expected 900 is
        // 2340 − 1440, the strip below the frame.
        observer.onVisibleFrameSizeChanged(new Rect(0, 0, 1080, 1440), 1080, 2340, Configuration.ORIENTATION_PORTRAIT);
        assertEquals(900, reported[0]);
        assertTrue(observer.isKeyboardVisible());
    }
}

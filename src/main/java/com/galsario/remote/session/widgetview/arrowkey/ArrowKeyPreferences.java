/*
 * Implements ArrowKeyStore on SharedPreferences. Portrait and landscape positions are kept as
 * PointStringCodec strings under two separate keys, and the enabled flag as a boolean. Writes use
 * apply(), so in-memory values change at once and the disk write follows in the background.
 */
package com.galsario.remote.session.widgetview.arrowkey;

import android.content.SharedPreferences;
import android.graphics.Point;

import com.galsario.remote.session.widgetview.ArrowKeyStore;
import com.galsario.remote.session.widgetview.PointStringCodec;

public class ArrowKeyPreferences implements ArrowKeyStore {

    private static final String PREF_KEY_INFO = "ARROW_KEY_INFO";
    private static final String PREF_KEY_SHOW = "ARROW_KEY_INFO_SHOW";
    private static final String PREF_KEY_LANDSCAPE = "ARROW_KEY_INFO_ORIENTATION_LANDSCAPE";

    private final SharedPreferences preferences;

    public ArrowKeyPreferences(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /**
     * A null point is ignored, keeping any earlier value; saveLandscapePosition does the same.
     */
    @Override
    public void savePosition(Point point) {
        if (point == null) {
            return;
        }

        String data = PointStringCodec.encode(point);
        preferences
                .edit()
                .putString(PREF_KEY_INFO, data)
                .apply();
    }

    @Override
    public void setEnabled(boolean enabled) {
        preferences
                .edit()
                .putBoolean(PREF_KEY_SHOW, enabled)
                .apply();
    }

    /**
     * Passes null to the codec when nothing was saved under this key.
     */
    @Override
    public Point getPosition() {
        String data = preferences.getString(PREF_KEY_INFO, null);

        return PointStringCodec.decode(data);
    }

    @Override
    public void saveLandscapePosition(Point point) {
        if (point == null) {
            return;
        }

        String data = PointStringCodec.encode(point);
        preferences
                .edit()
                .putString(PREF_KEY_LANDSCAPE, data)
                .apply();
    }

    @Override
    public Point getLandscapePosition() {
        return PointStringCodec.decode(preferences.getString(PREF_KEY_LANDSCAPE, null));
    }

    /**
     * The pad counts as disabled until setEnabled(true) is stored.
     */
    @Override
    public boolean isEnabled() {
        return preferences.getBoolean(PREF_KEY_SHOW, false);
    }
}

/*
 * Callback contract for channel additions, removals and clearing, plus activity attachment.
 */
package com.galsario.remote;

import android.app.Activity;

public interface ServiceDeskCallback {
    void onChannelAdded(String id, String name, String osId);

    void onChannelRemoved(String id, String name, String osId);

    void onChannelsCleared();

    void onActivityAttached(Activity activity);
}

/*
 * Declares what a session view must offer: pinning, permissions, visibility and size handling,
 * enabling, key input, state saving and refresh, plus listener and toolbar-source interfaces.
 * Because it extends java.util.Observer, every implementation also receives update calls from any
 * Observable it is registered with.
 */
package com.galsario.remote.session;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.galsario.remote.session.toolbar.ToolbarLiveData;

import java.util.Observer;

public interface SessionView extends Observer {

    void setPinned(boolean pinned);

    void setPermission(@Nullable com.galsario.remote.permission.PermissionControl.Matrix permissionMatrix);

    /**
     * Callbacks fired with the view concerned when it is hidden or shown.
     */
    interface ViewClickListener {
        void onHide(View view);

        void onShow(View view);
    }

    /**
     * Receives the session view and its new status on each visibility change.
     */
    interface VisibilityListener {
        void onChanged(SessionView session, boolean status);
    }

    /**
     * Each getter exposes one toolbar group as a ToolbarLiveData.Value, plus the enabled flag and
     * a latency reading.
     */
    interface ToolbarItems {

        ToolbarLiveData.Value<ToolbarLiveData.Input> getInputItems();

        ToolbarLiveData.Value<ToolbarLiveData.Display> getDisplayItems();

        ToolbarLiveData.Value<ToolbarLiveData.Power> getPowerItems();

        ToolbarLiveData.Value<ToolbarLiveData.Audio> getAudioItems();

        ToolbarLiveData.Value<ToolbarLiveData.Extra> getExtras();

        ToolbarLiveData.Value<ToolbarLiveData.Option> getOption();

        ToolbarLiveData.Value<ToolbarLiveData.Layout> getLayout();

        ToolbarLiveData.Value<ToolbarLiveData.Quality> getQuality();

        ToolbarLiveData.Value<ToolbarLiveData.Menu> getMenu();

        ToolbarLiveData.Value<ToolbarLiveData.Mode> getMode();

        ToolbarLiveData.Value<ToolbarLiveData.Scale> getScale();

        ToolbarLiveData.Value<ToolbarLiveData.Feature> getFeature();

        ToolbarLiveData.Value<Boolean> getEnabled();

        ToolbarLiveData.Value<Long> getLatency();
    }

    void setVisibilityListener(VisibilityListener visibilityListener);

    void toggle();

    void onDestroy();

    /**
     * saveState and restoreState work as a pair, so whatever keys one writes into the Bundle the
     * other must read back.
     */
    void saveState(Bundle out);

    void restoreState(Bundle in);

    void onSize(int width, int height);

    int getHeight();

    void setEnabled(boolean enabled);

    View.OnKeyListener setKeyListener(View.OnKeyListener keyListener);

    boolean isVisible();

    void refresh();
}

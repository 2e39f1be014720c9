/*
 * Hosts the preference screens in a NavHostFragment and uses the toolbar as action bar, with the
 * up button acting as back. It also reports user activity to the app's notifier. Every interaction
 * calls onChannelsCleared, and leaving by user choice calls onActivityAttached with this activity.
 */
package com.galsario.remote.preference;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.navigation.fragment.NavHostFragment;

import com.galsario.remote.AppMarker;
import com.galsario.remote.BaseActivity;
import com.galsario.remote.R;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.ServiceDeskCallback;

import app.ui.binding.NavHostBinding3;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PreferencePortalActivity extends BaseActivity implements AppMarker {
    private final Logger mLogger = LoggerFactory.getLogger("ST-Main");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        var binding = NavHostBinding3.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        setSupportActionBar(binding.toolbar);
        var actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            // Shows the up arrow but hides the home icon.
            actionBar.setDisplayShowHomeEnabled(false);
        }
        var navHostFragment = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        if (navHostFragment != null) {
            var navController = navHostFragment.getNavController();
            // The graph is set here on each creation; without the host fragment nothing is shown.
            navController.setGraph(R.xml.preference_nav_graph);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Routes up through the back dispatcher, so registered back callbacks, such as the nav
            // host popping its stack, handle it like the system back button.
            getOnBackPressedDispatcher().onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // The notifier may be null, in which case the report is skipped.
        final ServiceDeskCallback callback = ((RemoteApp) getApplication()).getNotifier();
        if (null != callback) {
            callback.onChannelsCleared();
        }
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        mLogger.trace("");
        final ServiceDeskCallback callback = ((RemoteApp) getApplication()).getNotifier();
        if (null != callback) {
            callback.onActivityAttached(this);
        }
    }
}

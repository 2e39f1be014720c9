package com.galsario.remote.preference;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.navigation.NavGraph;
import androidx.navigation.fragment.NavHostFragment;

import com.galsario.remote.AppMarker;
import com.galsario.remote.BaseActivity;
import com.galsario.remote.R;

import app.ui.binding.NavHostBinding3;

/**
 * Main settings screen: hosts the settings navigation graph from the general page (FragmentGeneral).
 * The pages read the launching intent's "ARG_KEY_PREFS_CODE" (1 account, 2 about, 3 help,
 * 4 biometric lock) and open the matching page.
 */
public class PreferenceViewActivity extends BaseActivity implements AppMarker {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        var binding = NavHostBinding3.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        setSupportActionBar(binding.toolbar);
        var actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(false);
        }
        var navHostFragment = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        if (navHostFragment != null) {
            // The settings graph is shared with PreferencePortalActivity; here it starts at the
            // general page.
            var navController = navHostFragment.getNavController();
            NavGraph graph = navController.getNavInflater().inflate(R.xml.preference_nav_graph);
            graph.setStartDestination(R.id.general);
            navController.setGraph(graph, getIntent().getExtras());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            getOnBackPressedDispatcher().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

/*
 * Hosts the setup flow's navigation graph and creates the activity-scoped OobeViewModel, handing
 * it the device count from the launching intent so the waiting step can tell when a new device
 * appears.
 */
package com.galsario.remote.oobe;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.galsario.remote.R;

import viewbinding.NavHostBinding;

public class OobeActivity extends AppCompatActivity {
    private OobeViewModel viewModel;
    private NavHostBinding binding;
    private NavController navController;

    @Override
    public boolean onSupportNavigateUp() {
        // The nav graph gets the first chance to go back; the default up handling runs only when
        // there is no controller or the graph has nothing to pop.
        return navController != null ? (navController.navigateUp() || super.onSupportNavigateUp()) : super.onSupportNavigateUp();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = NavHostBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        NavHostFragment navHostFragment = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.oobeNavHost);

        if (navHostFragment != null) {
            navController = navHostFragment.getNavController();
        }

        viewModel = new ViewModelProvider(this).get(OobeViewModel.class);
        if (getIntent() != null) {
            // A missing extra reads as 0, so any listed device at all then counts as success.
            int initialCount = getIntent().getIntExtra("EXTRA_INITIAL_DEVICE_COUNT", 0);
            viewModel.setInitialDeviceCount(initialCount);
        }
    }
}

package com.galsario.remote;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.CommonStrings;
import app.ui.binding.CoordinatorContentBinding;

/**
 * Screen for SSH settings. It shows the content under a toolbar, and the home button closes the
 * screen.
 */
public class SSHSettingActivity extends BaseActivity {
    private CoordinatorContentBinding binding;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = CoordinatorContentBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        setupToolbar();
    }

    private void setupToolbar() {
        m1(binding.toolbar);

        final androidx.appcompat.app.ActionBar actionBar = c1();
        // Without an action bar, the toolbar setup is skipped and the screen still opens.
        if (null == actionBar) {
            return;
        }
        actionBar.Y(true);
        actionBar.c0(false);
        actionBar.b0(true);
        actionBar.d0(true);
        actionBar.z0(CommonStrings.CommonButtonStrings.sshSettingsTitle);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Home finishes this activity directly.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

/*
 * Hosts the SSH preference screen in an activity with a toolbar whose Up button closes the
 * activity. The preference fragment is added only on first creation, because after recreation the
 * fragment manager restores it into the container itself.
 */
package com.galsario.remote;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ui.binding.CoordinatorContentBinding;
import com.galsario.remote.preference.PreferenceSSHFrag;

public class SSHSettingActivity extends BaseActivity {
    private CoordinatorContentBinding binding;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = CoordinatorContentBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        setupToolbar();
        // On recreation a fresh fragment would replace the restored one and discard its state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(binding.contentContainer.getId(), new PreferenceSSHFrag(), PreferenceSSHFrag.TAG)
                    .commit();
        }
    }

    private void setupToolbar() {
        setSupportActionBar(binding.toolbar);

        final androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (null == actionBar) {
            return;
        }
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(R.string.sshSettingsTitle);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Up in the toolbar finishes the activity directly instead of navigating to a parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

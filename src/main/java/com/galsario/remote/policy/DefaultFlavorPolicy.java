/*
 * Inert FlavorPolicy. It reports type 0 and unavailable, and enables every feature set, including
 * null. It returns null for the policy check, both fragments, both intents and the service-desk
 * config, so callers must handle null. Subclasses such as PortalFlavorPolicy override only the
 * parts they change.
 */
package com.galsario.remote.policy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.galsario.remote.AccountItem;
import com.galsario.remote.ServiceDeskCallback;
import com.galsario.remote.bean.feature.FeatureSet;

public class DefaultFlavorPolicy implements FlavorPolicy {
    @Override
    public int getType() {
        return 0;
    }

    @Override
    public boolean isAvailable(Context context) {
        return false;
    }

    @Override
    public boolean isFeatureEnabled(@Nullable FeatureSet features) {
        // Accepts any set, even null, so nothing is gated by default.
        return true;
    }

    @Override
    public FeatureCheck getPolicyCheck() {
        return null;
    }

    @Nullable
    @Override
    public Fragment getHomeFragment() {
        return null;
    }

    @Nullable
    @Override
    public Fragment getSettingsFragment() {
        return null;
    }

    @Override
    public void launchActivity(Activity activity) {
    }

    @Override
    public Intent buildActivityIntent(Activity activity) {
        return null;
    }

    @Override
    public Intent buildContextIntent(Context context) {
        return null;
    }

    @Override
    public void setBackgroundMode(Context context, boolean enabled) {
    }

    @Override
    public ServiceDeskCallback getConfig() {
        return null;
    }

    @Override
    public void checkAccount(@NonNull AccountItem account,
                             @NonNull FragmentActivity activity,
                             @NonNull CompletionCallback callback) {
        // Finishes at once without checking the account, so the caller's flow goes on as if the
        // check had passed.
        callback.onComplete();
    }
}

/*
 * Declares the per-flavor hooks the app asks for screens, launch intents, feature gating,
 * background mode, service-desk config and account checks. It also holds string constants naming
 * stores and product flavors. FlavorPolicyBuilder builds one implementation for the process,
 * DefaultFlavorPolicy gives inert answers, and PortalFlavorPolicy overrides a few.
 */
package com.galsario.remote.policy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringDef;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.galsario.remote.AccountItem;
import com.galsario.remote.ServiceDeskCallback;
import com.galsario.remote.bean.feature.FeatureSet;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Encapsulates policy or defaults per flavor (store and product flavor).
 */
public interface FlavorPolicy {

    int getType();

    boolean isAvailable(Context context);

    boolean isFeatureEnabled(@Nullable FeatureSet features);

    /**
     * Implementations may return null instead of a check, as DefaultFlavorPolicy does, so callers
     * must test the result.
     */
    FeatureCheck getPolicyCheck();
    
    /**
     * Single yes/no gate; HubFeatureCheck answers it from the current feature set.
     */
    interface FeatureCheck {
        boolean isAllowed();
    }

    @Nullable
    Fragment getHomeFragment();

    @Nullable
    Fragment getSettingsFragment();

    void launchActivity(Activity activity);

    Intent buildActivityIntent(Activity context);

    Intent buildContextIntent(Context context);

    void setBackgroundMode(Context context, boolean enabled);


    ServiceDeskCallback getConfig();

    /**
     * Implementations must eventually call onComplete on the callback, because the caller waits
     * for it; the default calls it immediately.
     */
    void checkAccount(@NonNull AccountItem account, @NonNull FragmentActivity activity, @NonNull CompletionCallback callback);

    interface CompletionCallback {
        void onComplete();
    }

    String GOOGLE_STORE = "google";
    String AMAZON_STORE = "amazon";

    /**
     * Source-retained marker that lets lint restrict an annotated string to the two store
     * constants.
     */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef({GOOGLE_STORE,AMAZON_STORE})
    @interface PolicyTag { }

    String PCP_FLAVOR = "pcp";
    String STP_FLAVOR = "stp";
    String STB_FLAVOR = "stb";
    String STE_FLAVOR = "ste";
    String RMM_FLAVOR = "rmm";

    /**
     * Source-retained marker that limits an annotated string to the five flavor constants above.
     */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef({
            PCP_FLAVOR,
            STP_FLAVOR,
            STB_FLAVOR,
            STE_FLAVOR,
            RMM_FLAVOR
    })
    @interface PolicyFlag { }
}

/*
 * Shows a purchase prompt with an alert icon. The buy button records in the app preferences that
 * the prompt has been shown and opens the screen built by PortalFlavorPolicy, while the cancel
 * button closes the dialog. Preferences come from the RemoteApp application object, so the host
 * context's application must be a RemoteApp.
 */
package com.galsario.remote.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.galsario.remote.R;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.policy.FlavorPolicyBuilder;
import com.galsario.remote.policy.PortalFlavorPolicy;
import com.galsario.remote.preference.AppPreferences;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PriceAlertDialog extends DialogFragment {
    public static final String TAG = "PriceAlertDialog";

    private final static Logger log = LoggerFactory.getLogger("ST-View");

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final AppPreferences preferences = ((RemoteApp) getContext().getApplicationContext()).getAppPreferences();
        String title = getString(R.string.PRICE_ALERT_TITLE);
        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setIcon(R.drawable.alert_icon)
                .setPositiveButton(getString(R.string.PRICE_ALERT_BUY),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, int whichButton) {
                                // The flag is written before the activity is started, so it stays
                                // set even if starting fails.
                                preferences.setHasShownPriceAlert(Boolean.TRUE);
                                // A failure to build or start the intent is caught and logged, so
                                // the button press does not crash the app.
                                try {
                                    startActivity(FlavorPolicyBuilder.getPolicy(PortalFlavorPolicy.class).buildContextIntent(getActivity()));
                                } catch (Exception e) {
                                    log.error("start IAPActivity error:\n", e);
                                }
                            }
                        })
                .setNegativeButton(getString(R.string.PRICE_ALERT_CANCEL),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, int whichButton) {
                                // Closes the dialog without touching the shown flag; cancelling
                                // with back or an outside tap also leaves it unset.
                                dismiss();
                            }
                        })
                .create();
    }
}

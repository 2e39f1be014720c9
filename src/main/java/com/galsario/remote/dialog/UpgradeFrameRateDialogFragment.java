/*
 * Tells the user that the frame-rate feature needs an upgrade. The message wording depends on
 * whether a trial is offered, and the feature name depends on whether the license type is the pro
 * one. Upgrade opens the upgrade URL in a browser. In trial mode an extra button asks the listener
 * to start the trial, and another button only closes. trial and title come from the arguments, or
 * from saved state when there are none.
 */
package com.galsario.remote.dialog;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.galsario.remote.R;
import com.galsario.remote.feature.FeatureManager;


import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Upgrade prompt. trial and title come from the arguments, or from saved state when there are no
 * arguments, and are written back in onSaveInstanceState.
 */
public class UpgradeFrameRateDialogFragment extends DialogFragment {
    public static final String TAG = "UpgradeFrameRateDialog";
    private final Logger logger = LoggerFactory.getLogger("ST-Main");

    /**
     * title is a string resource id, later passed to setTitle(int). trial selects both the wording
     * and the set of buttons.
     */
    public static UpgradeFrameRateDialogFragment newInstance(boolean trial, int title) {
        UpgradeFrameRateDialogFragment fragment = new UpgradeFrameRateDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("trial", trial);
        bundle.putInt("title", title);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Kept only in a field and not in the Bundle, so after the system rebuilds the fragment it
     * must be set again.
     */
    private UpgradeListener listener;
    private boolean trial;
    private int title;

    private void buildDialog(AlertDialog.Builder builder) {
        builder.setTitle(title);
        int featureString = R.string.frame_rate_feature;
        String type = FeatureManager.getInstance()
                                    .getLicense()
                                    .getType();

        // For license type "sba_pro" the message names frame_rate_feature_pro. Any other type
        // names frame_rate_feature.
        if (type.equals("sba_pro"))
            featureString = R.string.frame_rate_feature_pro;

        // The chosen feature name fills the placeholder in the trial message or the normal
        // message.
        builder.setMessage(getString(trial ? R.string.upgrade_frame_rate_trial_message : R.string.upgrade_frame_rate_message,
                     getString(featureString)));

        builder.setPositiveButton(R.string.upgrade, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.upgrade_url)));
                i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                try {
                    // When no app can open the URL, the exception is logged and the dialog still
                    // closes, as builder buttons always do.
                    startActivity(i);
                } catch (ActivityNotFoundException ex) {
                    logger.warn("Exception:\n", ex);
                }
            }
        });
        // Trial mode shows three buttons: Upgrade, Free trial as negative (calls onUpgrade) and
        // Close as neutral. Otherwise there are two: Upgrade and Close as negative.
        if (trial) {
            builder.setNegativeButton(R.string.free_trial, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        listener.onUpgrade();
                    }
                }
            });
            builder.setNeutralButton(R.string.close, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //do nothing
                }
            });
        } else
            builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //do nothing
                }
            });
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // Arguments win whenever present. Saved state is read only when the fragment has no
        // arguments.
        if (bundle != null) {
            title = bundle.getInt("title");
            trial = bundle.getBoolean("trial", false);
        } else if (savedInstanceState != null) {
            trial = savedInstanceState.getBoolean("trial", false);
            title = savedInstanceState.getInt("title");
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        buildDialog(builder);
        return builder.create();
    }

    public void setListener(UpgradeListener listener) {
        this.listener = listener;
    }

    /**
     * The keys match those read in onCreateDialog, so saved state and arguments share one format.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("trial", trial);
        outState.putInt("title", title);
    }

    public interface UpgradeListener {
        /**
         * Called only from the Free trial button, which exists only when trial is true.
         */
        void onUpgrade();
    }
}

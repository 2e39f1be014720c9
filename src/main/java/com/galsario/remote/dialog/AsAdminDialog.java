/*
 * Lets the user pick one of three modes from a radio group and posts the choice to the parent
 * fragment manager under TAG, together with whether OK or Cancel was pressed. The chosen mode
 * lives in selectedType as 0, 1 or 2. The radio listener writes it, onSaveInstanceState stores it
 * under "index", and onCreateDialog reads it back and re-checks the matching button, so the
 * selection survives recreation. The result travels as a serialized AsAdminResult that the
 * receiver unpacks with fromBundle.
 */
package com.galsario.remote.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.ui.binding.RadioGroupBinding;
import com.galsario.remote.R;


import java.io.Serializable;

public class AsAdminDialog extends DialogFragment {
    public static final String TAG = "AS_ADMIN_DIALOG_TAG";
    private RadioGroupBinding binding;
    /**
     * Starts at 0, so a fresh dialog opens with the admin option checked.
     */
    private Integer           selectedType = 0;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Restores the selection saved by onSaveInstanceState when the fragment is recreated.
        if (savedInstanceState != null && savedInstanceState.containsKey("index")) {
            selectedType = savedInstanceState.getInt("index", 0);
        }
        binding = RadioGroupBinding.inflate(getLayoutInflater(), null, false);

        // The listener is attached before the initial check below, so the programmatic check also
        // runs it; the dialog does not exist yet at that point, so the button lookup finds nothing
        // and only selectedType is written.
        binding.adminGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps radio ids to mode codes: admin 0, local input 1, remote input 2; an id
                // matching none of these leaves the previous value.
                if (checkedId == R.id.RADIO_ADMIN) {
                    selectedType = 0;
                } else if (checkedId == R.id.RADIO_LOCAL_INPUT) {
                    selectedType = 1;
                } else if (checkedId == R.id.RADIO_REMOTE_INPUT) {
                    selectedType = 2;
                }

                if (selectedType != null) {
                    final AlertDialog alertDialog = (AlertDialog) getDialog();
                    final View positiveButton = alertDialog != null ? alertDialog.getButton(DialogInterface.BUTTON_POSITIVE) : null;
                    if (positiveButton != null) {
                        positiveButton.setEnabled(true);
                    }
                }
            }
        });
        // Re-checks the button matching the restored or default code; for example, a saved index
        // of 2 checks the remote-input option.
        if (selectedType != null) {
            switch (selectedType) {
                case 0: {
                    binding.adminGroup.check(R.id.RADIO_ADMIN);
                    break;
                }
                case 1: {
                    binding.adminGroup.check(R.id.RADIO_LOCAL_INPUT);
                    break;
                }
                case 2: {
                    binding.adminGroup.check(R.id.RADIO_REMOTE_INPUT);
                    break;
                }
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AS_ADMIN_THEME);
        builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (selectedType != null) {
                            // OK posts the current code with positive set to true; the receiver
                            // reads it back with AsAdminResult.fromBundle.
                            AsAdminResult result = new AsAdminResult(Integer.valueOf(selectedType), true);
                            getParentFragmentManager().setFragmentResult(TAG, result.toBundle());
                        }
                    }
                })
                .setNegativeButton(R.string.CANCEL, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel still reports the current code but with positive false, so the
                        // receiver must check that flag before acting on the type.
                        AsAdminResult result = new AsAdminResult(Integer.valueOf(selectedType), false);
                        getParentFragmentManager().setFragmentResult(TAG, result.toBundle());
                    }
                })
                .setTitle(R.string.AS_ADMIN_TITLE)
                .setView(binding.getRoot())
                .setCancelable(false);

        AlertDialog alertDialog = builder.create();
        final View positiveButton = alertDialog != null ? alertDialog.getButton(DialogInterface.BUTTON_POSITIVE) : null;
        if (positiveButton != null) {
            if (selectedType == null) {
                positiveButton.setEnabled(false);
            }
        }
        return builder.create();
    }

    /**
     * The positive button exists only once the dialog has been shown, so its enabled state is
     * checked again here.
     */
    @Override
    public void onResume() {
        super.onResume();
        final AlertDialog alertDialog = (AlertDialog) getDialog();
        final View positiveButton = alertDialog != null ? alertDialog.getButton(AlertDialog.BUTTON_POSITIVE) : null;
        if (positiveButton != null) {
            if (selectedType == null) {
                positiveButton.setEnabled(false);
            }
        }
    }

    /**
     * Stores the selection before the superclass saves its own state, so onCreateDialog can
     * restore it.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        if (selectedType != null) {
            outState.putInt("index", selectedType.intValue());
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Put into the bundle under its canonical class name, so fromBundle and toBundle must use that
     * same key.
     */
    public static class AsAdminResult implements Serializable {
        public final int type;
        public final boolean positive;

        public AsAdminResult(int type, boolean positive) {
            this.type = type;
            this.positive = positive;
        }

        public static AsAdminResult fromBundle(@NonNull Bundle bundle) {
            return (AsAdminResult) bundle.getSerializable(AsAdminResult.class.getCanonicalName());
        }

        public Bundle toBundle() {
            Bundle bundle = new Bundle();
            bundle.putSerializable(AsAdminResult.class.getCanonicalName(), this);
            return bundle;
        }
    }
}

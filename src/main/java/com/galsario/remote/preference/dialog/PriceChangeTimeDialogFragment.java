/*
 * Shows a dialog that edits an app-wide expire time kept in AppPreferences. onCreate fetches the
 * preferences. onCreateDialog inflates the layout, fills the field from getExpireTime and builds
 * an AlertDialog whose OK stores the trimmed text with setExpireTime. There is no validator or key
 * listener, so any text, including an empty one, reaches setExpireTime.
 */
package com.galsario.remote.preference.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.galsario.remote.R;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.preference.AppPreferences;

import app.ui.binding.TimePriceBinding;


import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PriceChangeTimeDialogFragment extends DialogFragment {
    public static final String TAG    = "DialogFragmentPriceChangeTime";
    private final       Logger logger = LoggerFactory.getLogger("ST-View");
    private AppPreferences prefs;
    private          TimePriceBinding binding;

    @Override
    public void onCreate(@Nullable Bundle b) {
        super.onCreate(b);
        prefs = ((RemoteApp)getContext().getApplicationContext()).getAppPreferences();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        logger.trace("");
        binding = TimePriceBinding.inflate(getLayoutInflater());

        PriceChangeTimeDialogFragment self = PriceChangeTimeDialogFragment.this;
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                                                    .setTitle(R.string.dialog_price_change_time)
                                                    .setMessage(null)
                                                    .setView(binding.getRoot())
                                                    .setNegativeButton(R.string.cancel, (dlg, which) -> {

                                                    })
                                                    .setPositiveButton(R.string.ok, (dlg, which) -> {
                                                                           String value = self.binding.timePriceChangeEdit.getText().toString().trim();
                                                                           // The text is passed as an unchecked String.
                                                                           // Cancel's empty handler does nothing beyond the
                                                                           // default closing of the dialog.
                                                                           self.prefs.setExpireTime(value);
                                                                       }
                                                    )
                                                    .create();
        // The cursor goes after the pre-filled value. Its length comes from a second getExpireTime
        // call.
        binding.timePriceChangeEdit.setText(String.valueOf(prefs.getExpireTime()));
        binding.timePriceChangeEdit.setSelection(String.valueOf(prefs.getExpireTime()).length());
        return dialog;
    }
}

/*
 * Builds an AlertDialog from CommonDialog parameters parsed from the fragment arguments and embeds
 * the inflated permissions layout as its custom view. Button clicks go to the positive and
 * negative listeners inherited from CommonDialog.
 */
package com.galsario.remote.servicedesk;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ui.binding.PermissionsBinding;
import com.galsario.remote.R;

import com.galsario.remote.dialog.CommonDialog;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PermissionDialogFragment extends CommonDialog {

    public final static String TAG = "SSPermissionDialogFragment";

    private final Logger logger = LoggerFactory.getLogger("ST-View");
    private PermissionsBinding binding;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // When parseParams returns null a default Params is used, so the builder calls below
        // always get an object.
        CommonDialog.Params params = parseParams(getArguments());
        if (params == null) {
            params = new CommonDialog.Params();
        }
        // Inflated without a parent because AlertDialog attaches the root through setView; the
        // binding keeps the views reachable after create.
        binding = PermissionsBinding.inflate(getLayoutInflater(), null, false);

        return new AlertDialog.Builder(getActivity(), R.style.dialogTheme)
                .setTitle(params.getTitle())
                .setMessage(params.getMessage())
                .setView(binding.getRoot())
                .setCancelable(params.isCancelable())
                .setPositiveButton(params.getPositiveText(), positiveListener)
                .setNegativeButton(params.getNegativeText(), negativeListener)
                .create();
    }
}

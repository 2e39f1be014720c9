/*
 * Shows a help message with a checkbox row beneath it, and reports the checkbox state when OK is
 * pressed. The help link in the message is built from the device's default locale. The dialog is
 * created in onCreateDialog. The link only becomes tappable in onStart, after super.onStart() has
 * shown the dialog and the message view exists. The listener is held only in a field, so a
 * fragment rebuilt by the system has none until setListener is called again.
 */
package com.galsario.remote.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.galsario.remote.R;
import com.galsario.remote.utils.LocaleUtils;

import app.ui.binding.CheckBoxRowBinding;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RdpFileTransferHintsDialogFragment extends DialogFragment {
    public static final String TAG = "RdpFileTransferHintsDialogFragment";

    /**
     * Receives true when the checkbox was ticked at the moment OK was pressed.
     */
    public interface ConfirmListener {
        void onConfirm(boolean clickDontShowAgain);
    }

    private final Logger logger = LoggerFactory.getLogger("ST-View");

    /**
     * May stay null. The OK handler checks for null, so without a listener the dialog just closes.
     */
    @Nullable private ConfirmListener listener;
    /**
     * Inflated in onCreateDialog and read later by the OK lambda, so the checkbox state is taken
     * at click time, not at build time.
     */
    private CheckBoxRowBinding binding;

    public static RdpFileTransferHintsDialogFragment newInstance(ConfirmListener listener) {
        RdpFileTransferHintsDialogFragment fragment = new RdpFileTransferHintsDialogFragment();
        fragment.setListener(listener);
        // Both this flag and the AlertDialog's own setCancelable(false) are set, so back and
        // outside taps do nothing and OK is the only way out.
        fragment.setCancelable(false);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        binding = CheckBoxRowBinding.inflate(getLayoutInflater(), null, false);

        String countryTag = LocaleUtils.getLanguageTag(Locale.getDefault());
        // The URL resource is a format pattern whose placeholder takes the language tag. Locale.US
        // fixes the formatting locale, so only the tag changes with the device language.
        String helpUrl = String.format(Locale.US, getString(R.string.rdp_file_transfer_help_url), countryTag);
        // Html.fromHtml turns the message into spans, so the embedded link becomes tappable once
        // onStart sets the movement method.
        Spanned content = Html.fromHtml(getString(R.string.rdp_file_transfer_hints_message, helpUrl));

        return new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.rdp_file_transfer_hints_title))
                .setMessage(content)
                .setView(binding.getRoot())
                .setCancelable(false)
                .setPositiveButton(getString(R.string.ok),
                                   (DialogInterface dialog, int which) -> {
                                       if (listener != null) {
                                           // The checkbox is read inside the click, so the last
                                           // toggle before pressing OK is the one reported.
                                           listener.onConfirm(binding.checkBox.isChecked());
                                       }
                                   })
                .create();
    }

    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    public void onStart() {
        super.onStart();

        try {
            // android.R.id.message is the TextView AlertDialog uses for setMessage. The null check
            // covers a dialog that has no message view.
            TextView message = (TextView) getDialog().findViewById(android.R.id.message);
            if (message != null) {
                message.setMovementMethod(LinkMovementMethod.getInstance());
            }
        } catch (Exception e) {
            // On failure the message stays visible, but the link is not clickable.
            logger.error("Linkify.addLinks exception:\n", e);
        }
    }
}

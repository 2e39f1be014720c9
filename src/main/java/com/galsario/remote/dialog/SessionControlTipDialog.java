/*
 * Shows a non-cancelable bottom banner with a text message and a close button. newInstance stores
 * the text in a SessionControlTipArgs argument and refuses empty text. onCreateView puts the text
 * into the banner and wires the close button to dismiss, and onStart pins the window full-width to
 * the bottom.
 */
package com.galsario.remote.dialog;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.galsario.remote.utils.StringUtils;

import app.ui.binding.TipBannerBinding;
import com.galsario.remote.R;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SessionControlTipDialog extends DialogFragment {
    public static final String KEY_DIALOG = "SessionControlTipDialog";

    private final Logger log = LoggerFactory.getLogger("ST-Remote");

    /**
     * The arguments are set before the check, but when StringUtils.isEmpty reports the content
     * empty the exception is thrown and the fragment is never returned. Callers must catch
     * IllegalArgumentException or check the text first.
     */
    public static DialogFragment newInstance(@NonNull SessionControlTipArgs args) throws IllegalArgumentException {
        SessionControlTipDialog dialog = new SessionControlTipDialog();
        final Bundle bundle = new Bundle();
        args.toBundle(bundle);
        dialog.setArguments(bundle);
        if (StringUtils.isEmpty(args.content)) {
            throw new IllegalArgumentException("No need to show SessionControlTipDialog if \"initial_message\" is empty");
        }
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Requested before the content view is attached, so the dialog has no title area.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The listener calls dismiss(), which closes the dialog without going through onCancel.
        TipBannerBinding binding = TipBannerBinding.inflate(inflater, null, false);
        binding.tipCloseButton.setOnClickListener(view -> dismiss());
        // Missing or unreadable arguments leave the layout's own text in place instead of failing.
        final Bundle bundle = getArguments();
        if (bundle != null) {
            SessionControlTipArgs args = SessionControlTipArgs.fromBundle(bundle);
            if (args != null) {
                binding.tipText.setText(args.content);
            }
        }

        // Not cancelable, so the back key does not close it; the close button's dismiss() is the
        // way out offered here.
        setCancelable(false);
        return binding.getRoot();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Window setup is wrapped so that a failure only logs a warning and the banner still
        // shows, with default placement.
        try {
            Window window = getDialog().getWindow();
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.gravity = Gravity.BOTTOM;
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(layoutParams);
            window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            window.setWindowAnimations(R.style.dialogAnimation);
        } catch (Exception e) {
            log.warn("SessionControlTipDialog set window attributes exception:\n", e);
        }
    }

    public static class SessionControlTipArgs implements Serializable {

        /**
         * Text shown in the banner; newInstance rejects it when empty.
         */
        public final String content;

        public SessionControlTipArgs(String content) {
            this.content = content;
        }

        /**
         * Returns null when the canonical-name key is missing, which onCreateView checks for.
         */
        public static SessionControlTipArgs fromBundle(@NonNull Bundle bundle) throws IllegalArgumentException {
            return (SessionControlTipArgs) bundle.getSerializable(SessionControlTipArgs.class.getCanonicalName());
        }

        public void toBundle(@NonNull Bundle bundle) {
            bundle.putSerializable(SessionControlTipArgs.class.getCanonicalName(), this);
        }
    }
}

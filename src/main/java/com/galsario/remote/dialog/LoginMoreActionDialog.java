/*
 * Shows a full-width dialog at the bottom of the screen with up to three login actions:
 * fingerprint, sign-up and forgot. Each action is visible only when its flag in
 * LoginMoreActionOptions is set. newInstance serializes the options into the fragment arguments,
 * and onViewCreated reads them back to set visibility. Each button reports to the optional
 * callback and then dismisses the dialog. Call setCallback on the instance before showing it;
 * because newInstance returns a plain DialogFragment, the caller has to cast to reach setCallback.
 */
package com.galsario.remote.dialog;

import android.graphics.Color;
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

import app.ui.binding.LoginBinding2;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoginMoreActionDialog extends DialogFragment {
    public static final String TAG = "LoginMoreActionDialog";

    private final Logger LOGGER = LoggerFactory.getLogger("ST-Login");

    private LoginBinding2 binding;

    private LoginMoreActionCallback callback;

    /**
     * The builder defaults leave all three flags false, so without arguments every action stays
     * GONE.
     */
    @NonNull
    private LoginMoreActionOptions options = new LoginMoreActionOptions.LoginMoreActionOptionsBuilder().build();

    public interface LoginMoreActionCallback {
        void onFingerprintClicked();
        void onSignupClicked();
        void onForgotClicked();
    }

    /**
     * The flags travel as one Serializable object under the class's canonical name, so fromBundle
     * only finds what saveToBundle wrote.
     */
    public static class LoginMoreActionOptions implements Serializable {
        private LoginMoreActionOptions(LoginMoreActionOptionsBuilder builder) {
            hasFingerprint = builder.hasFingerprint;
            hasSignup = builder.hasSignup;
            hasForgot = builder.hasForgot;
        }

        public static LoginMoreActionOptions fromBundle(@NonNull Bundle bundle) {
            return ((LoginMoreActionOptions) bundle.getSerializable(LoginMoreActionOptions.class.getCanonicalName()));
        }

        public void saveToBundle(@NonNull Bundle bundle) {
            bundle.putSerializable(LoginMoreActionOptions.class.getCanonicalName(), this);
        }

        private final boolean hasFingerprint;
        private final boolean hasSignup;
        private final boolean hasForgot;

        /**
         * Flags that are never set stay false. build copies the current values, so setter calls
         * made afterwards do not change an options object already built.
         */
        public static class LoginMoreActionOptionsBuilder {
            private boolean hasFingerprint;
            private boolean hasSignup;
            private boolean hasForgot;

            public LoginMoreActionOptions build() {
                return new LoginMoreActionOptions(this);
            }

            public LoginMoreActionOptionsBuilder setFingerprint(boolean hasFingerprint) {
                this.hasFingerprint = hasFingerprint;
                return this;
            }

            public LoginMoreActionOptionsBuilder setForgot(boolean hasForgot) {
                this.hasForgot = hasForgot;
                return this;
            }

            public LoginMoreActionOptionsBuilder setSignup(boolean hasSignup) {
                this.hasSignup = hasSignup;
                return this;
            }
        }
    }

    /**
     * The options are placed in the arguments rather than a field, so they stay with the fragment
     * and onViewCreated can read them.
     */
    public static DialogFragment newInstance(@NonNull LoginMoreActionOptions options) {
        LoginMoreActionDialog fragment = new LoginMoreActionDialog();
        Bundle args = new Bundle();
        options.saveToBundle(args);
        fragment.setArguments(args);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = LoginBinding2.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // Writes the current options into the saved state under the same key. onViewCreated,
        // however, reads options from the arguments, not from savedInstanceState.
        options.saveToBundle(outState);
    }

    /**
     * call before show()
     *
     * @param callback
     */
    public void setCallback(LoginMoreActionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onStart() {
        super.onStart();

        // This runs in onStart because the dialog window exists by then. The window is pinned to
        // the bottom, stretched to full width, given a transparent background so only the inflated
        // layout shows, and animated with bottomDialogAnimation.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setWindowAnimations(com.galsario.remote.R.style.bottomDialogAnimation);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // With no arguments the builder defaults stay, so all three buttons are hidden.
        Bundle args = getArguments();
        if (args != null) {
            options = LoginMoreActionOptions.fromBundle(args);
        }
        // GONE rather than INVISIBLE, so hidden actions take no space in the layout.
        binding.fingerprint.setVisibility(options.hasFingerprint ? View.VISIBLE : View.GONE);
        binding.forgot.setVisibility(options.hasForgot ? View.VISIBLE : View.GONE);
        binding.signup.setVisibility(options.hasSignup ? View.VISIBLE : View.GONE);

        // Each action notifies the callback, if there is one, before calling dismiss.
        binding.fingerprint.setOnClickListener(v -> {
            if (callback != null) {
                callback.onFingerprintClicked();
            }
            dismiss();
        });
        binding.signup.setOnClickListener(v -> {
            if (callback != null) {
                callback.onSignupClicked();
            }
            dismiss();
        });
        binding.forgot.setOnClickListener(v -> {
            if (callback != null) {
                callback.onForgotClicked();
            }
            dismiss();
        });
    }

    /**
     * Hides the group only when no child is VISIBLE or INVISIBLE; it returns at the first such
     * child and skips null children. With three children all GONE, or with no children at all, the
     * group itself becomes GONE.
     */
    private void hideIfNoVisibleChildren(@NonNull ViewGroup group) {
        int childCount = group.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = group.getChildAt(i);
            if (child == null ) continue;
            if (child.getVisibility() == View.VISIBLE || child.getVisibility() == View.INVISIBLE) return;
        }
        group.setVisibility(View.GONE);
    }

}

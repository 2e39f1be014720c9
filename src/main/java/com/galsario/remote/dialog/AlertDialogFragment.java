/*
 * Shows a plain alert dialog whose title, message and two buttons come from an AlertArgs value.
 * newInstance serializes the AlertArgs into the fragment's argument bundle, and onCreateDialog
 * reads it back through applyArgs. applyArgs also keeps the value in the args field, so
 * isLoginSuccess and getUrl can hand its extra values back to the caller. The button listeners are
 * plain fields that are read while the dialog is built, so setPositiveListener and
 * setNegativeListener must be called before the dialog is created to take effect.
 */
package com.galsario.remote.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.galsario.remote.utils.StringUtils;

import java.io.Serializable;

public class AlertDialogFragment extends DialogFragment {

    /**
     * These click handlers are passed to the builder in applyArgs but are not part of the argument
     * bundle, so a fragment the system recreates from its arguments starts with both set to null.
     */
    private DialogInterface.OnClickListener negativeListener;
    private DialogInterface.OnClickListener positiveListener;
    /**
     * Set only when onCreateDialog runs applyArgs; until then isLoginSuccess returns false and
     * getUrl returns an empty string.
     */
    private AlertArgs args;

    /**
     * Puts args into a fresh Bundle, not into fields, so the system can rebuild the fragment with
     * the same content; the key is AlertArgs' canonical class name.
     */
    public static DialogFragment newInstance(@NonNull AlertArgs args) {
        AlertDialogFragment f = new AlertDialogFragment();

        Bundle bundle = new Bundle();
        args.toBundle(bundle);
        f.setArguments(bundle);

        return f;
    }

    /**
     * Each builder setting is skipped when StringUtils.isEmpty reports its text as empty, so args
     * carrying only a message and positiveText give a dialog with no title and a single button. A
     * missing bundle, or a bundle without AlertArgs, leaves the builder untouched.
     */
    private void applyArgs(Bundle bundle, AlertDialog.Builder builder) {
        if (bundle == null) {
            return;
        }

        args = AlertArgs.fromBundle(bundle);
        if (args == null) {
            return;
        }
        if (!StringUtils.isEmpty(args.title)) {
            builder.setTitle(args.title);
        }
        if (!StringUtils.isEmpty(args.message)) {
            builder.setMessage(args.message);
        }
        if (!StringUtils.isEmpty(args.positiveText)) {
            builder.setPositiveButton(args.positiveText, positiveListener);
        }
        if (!StringUtils.isEmpty(args.negativeText)) {
            builder.setNegativeButton(args.negativeText, negativeListener);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // applyArgs must configure the builder before create(), because the dialog is built from
        // whatever the builder holds at that moment.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        applyArgs(getArguments(), builder);
        return builder.create();
    }

    public boolean isLoginSuccess() {
        if (args!= null) {
            return args.loginSuccess;
        } else {
            return false;
        }
    }

    public String getUrl() {
        if (args!= null) {
            return args.url;
        } else {
            return "";
        }
    }

    public void setNegativeListener(DialogInterface.OnClickListener listener) {
        negativeListener = listener;
    }

    public void setPositiveListener(DialogInterface.OnClickListener listener) {
        positiveListener = listener;
    }

    /**
     * Immutable, Serializable set of dialog settings, built through Builder; being Serializable
     * lets it travel inside the argument Bundle. url and loginSuccess are never shown in the
     * dialog and only come back out through the fragment's getters.
     */
    public static class AlertArgs implements Serializable {
        private final String               title;
        private final String               message;
        private final String               url;
        private final String               positiveText;
        private final String               negativeText;
        private final boolean              loginSuccess;

        /**
         * Returns null when the bundle holds nothing under the canonical-class-name key, which is
         * the case applyArgs checks for.
         */
        public static AlertDialogFragment.AlertArgs fromBundle(@NonNull Bundle bundle) {
            return (AlertDialogFragment.AlertArgs) bundle.getSerializable(AlertDialogFragment.AlertArgs.class.getCanonicalName());
        }

        public void toBundle(@NonNull Bundle bundle) {
            bundle.putSerializable(AlertDialogFragment.AlertArgs.class.getCanonicalName(), this);
        }

        private AlertArgs(AlertDialogFragment.AlertArgs.Builder builder) {
            title           = builder.title;
            message         = builder.message;
            url             = builder.url;
            positiveText    = builder.positiveText;
            negativeText    = builder.negativeText;
            loginSuccess    = builder.loginSuccess;
        }

        /**
         * Fluent builder whose setters all return this; strings that are never set stay null and
         * loginSuccess stays false.
         */
        public static class Builder {
            private String                  title;
            private String                  message;
            private String                  url;
            private String                  positiveText;
            private String                  negativeText;
            private boolean                 loginSuccess;


            public AlertDialogFragment.AlertArgs build() {
                return new AlertDialogFragment.AlertArgs(this);
            }

            public AlertArgs.Builder setLoginSuccess(boolean success) {
                this.loginSuccess = success;
                return this;
            }

            public AlertArgs.Builder setMessage(String message) {
                this.message = message;
                return this;
            }

            public AlertArgs.Builder setNegativeText(String negativeText) {
                this.negativeText = negativeText;
                return this;
            }

            public AlertArgs.Builder setPositiveText(String positiveText) {
                this.positiveText = positiveText;
                return this;
            }

            public AlertArgs.Builder setTitle(String title) {
                this.title = title;
                return this;
            }

            public AlertArgs.Builder setUrl(String url) {
                this.url = url;
                return this;
            }
        }
    }
}

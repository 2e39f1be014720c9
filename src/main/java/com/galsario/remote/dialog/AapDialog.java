/*
 * Shows a two-button alert whose title, message and button labels arrive as one serializable
 * argument object, and reports to the parent fragment manager when a button is pressed. A caller
 * fills AapDialogArgs through its builder and passes it to newInstance, which stores it in the
 * fragment arguments. onCreateDialog reads it back from there, so the texts survive the fragment
 * being recreated. The positive button also opens the intent built by the PortalFlavorPolicy
 * before posting the result.
 */
package com.galsario.remote.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.galsario.remote.policy.FlavorPolicyBuilder;
import com.galsario.remote.policy.PortalFlavorPolicy;

import java.io.Serializable;

public class AapDialog extends DialogFragment {
    public static final String TAG = "AAPDialog";

    /**
     * Use this instead of the constructor, so the arguments bundle is in place before the
     * framework calls onCreateDialog.
     */
    public static DialogFragment newInstance(@NonNull AapDialogArgs args) {
        AapDialog fragment = new AapDialog();
        Bundle bundle = new Bundle();
        args.writeToBundle(bundle);
        fragment.setArguments(bundle);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AapDialogArgs args = AapDialogArgs.fromBundle(getArguments());
        return new AlertDialog.Builder(getActivity())
                .setTitle(args.title)
                .setMessage(args.message)
                .setPositiveButton(args.positiveButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The activity is started before the result is posted, so a listener for
                        // TAG runs after the new screen has been requested.
                        startActivity(FlavorPolicyBuilder.getPolicy(PortalFlavorPolicy.class).buildContextIntent(getActivity()));
                        // Both buttons post the same empty bundle under TAG, so a listener learns
                        // only that the dialog was answered, not which button was pressed.
                        getParentFragmentManager().setFragmentResult(TAG, new Bundle());
                    }
                })
                .setNegativeButton(args.negativeButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                       getParentFragmentManager().setFragmentResult(TAG, new Bundle());
                    }
                })
                .create();
    }

    /**
     * Cancelling by back press or outside touch runs only the default handling and posts no
     * fragment result.
     */
    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
    }

    /**
     * Carries the four texts through the arguments Bundle as one serialized object stored under
     * KEY; fields left unset in the builder stay null.
     */
    public static class AapDialogArgs implements Serializable {

        private static final String KEY = "DATA";
        public final String title;
        public final String message;
        public final String positiveButton;
        public final String negativeButton;

        /**
         * Casts whatever is stored under KEY, so the bundle must have been filled by
         * writeToBundle.
         */
        public static AapDialogArgs fromBundle(@NonNull Bundle bundle) {
            return (AapDialogArgs) bundle.getSerializable(KEY);
        }

        public void writeToBundle(@NonNull Bundle bundle) {
            bundle.putSerializable(KEY, this);
        }

        private AapDialogArgs(AapDialogArgsBuilder builder) {
            this.title = builder.title;
            this.message = builder.message;
            this.positiveButton = builder.positiveButton;
            this.negativeButton = builder.negativeButton;
        }

        /**
         * Collects the texts in any order; build copies the current values, so later setter calls
         * do not change an instance that is already built.
         */
        public static class AapDialogArgsBuilder {
            private String title;
            private String message;
            private String positiveButton;
            private String negativeButton;

            public AapDialogArgs build() {
                return new AapDialogArgs(this);
            }

            public AapDialogArgsBuilder setMessage(String message) {
                this.message = message;
                return this;
            }

            public AapDialogArgsBuilder setNegativeButton(String negativeBtn) {
                this.negativeButton = negativeBtn;
                return this;
            }

            public AapDialogArgsBuilder setPositiveButton(String positiveBtn) {
                this.positiveButton = positiveBtn;
                return this;
            }

            public AapDialogArgsBuilder setTitle(String title) {
                this.title = title;
                return this;
            }

        }

    }
}

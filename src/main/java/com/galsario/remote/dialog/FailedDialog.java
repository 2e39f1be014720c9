/*
 * Shows a failure message as an alert dialog built by CommonDialog and reports the user's choice
 * through the parent fragment manager under the params' request key. FailedDialogBuilder fills a
 * FailedDialogArgs carrying an extra code and key, parcelled after the base Params fields.
 * onCreateDialog adds a positive and a negative button when their texts are set. It uses the
 * caller's listeners, or default ones that post a ButtonResult tagged with the key. With no button
 * text at all, a single OK button posts an empty Bundle, and cancelling posts one too unless only
 * a positive text is set.
 */
package com.galsario.remote.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import java.io.Serializable;

import com.galsario.remote.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FailedDialog extends CommonDialog {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Main");

    /**
     * Swaps the base params for FailedDialogArgs, which keeps the casts in setCode and setKey
     * valid.
     */
    public static class FailedDialogBuilder extends Builder {
        public FailedDialogBuilder() {
            this.params = new FailedDialogArgs();
        }

        public FailedDialogBuilder setCode(int code) {
            ((FailedDialogArgs) this.params).setCode(code);
            return this;
        }

        public FailedDialogBuilder setKey(String key) {
            ((FailedDialogArgs) this.params).setKey(key);
            return this;
        }
    }

    /**
     * Result sent by the default buttons, stored under its canonical class name. fromBundle gives
     * null for the empty Bundles sent by the fallback OK button and by cancel, which is how a
     * receiver can tell those apart.
     */
    public static class ButtonResult implements Serializable {
        public final boolean cancelled;
        public final boolean positive;
        public final String key;

        public ButtonResult(final String key, final boolean cancelled, final boolean positive) {
            this.key = key;
            this.cancelled = cancelled;
            this.positive = positive;
        }

        @Nullable
        public static ButtonResult fromBundle(@NonNull final Bundle args) {
            return (ButtonResult) args.getSerializable(ButtonResult.class.getCanonicalName());
        }

        public Bundle toBundle() {
            Bundle b = new Bundle();
            b.putSerializable(ButtonResult.class.getCanonicalName(), this);
            return b;
        }
    }

    public static class FailedDialogArgs extends Params {

        @Deprecated
        private int code;
        @Nullable
        private String key;

        public FailedDialogArgs setCode(int code) {
            this.code = code;
            return this;
        }

        public FailedDialogArgs setKey(String key) {
            this.key = key;
            return this;
        }

        /**
         * Write order must match the Parcel constructor: base fields first, then code, then key.
         */
        @Override
        public void writeToParcel(@NonNull Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(code);
            out.writeString(key);
        }

        protected FailedDialogArgs(Parcel in) {
            super(in);
            code = in.readInt();
            key = in.readString();
        }

        public FailedDialogArgs() {
            super();
        }

        /**
         * Rebuilds FailedDialogArgs from a Parcel through the protected constructor, so code and
         * key survive being saved in the arguments.
         */
        public static final Parcelable.Creator<FailedDialogArgs> CREATOR = new Parcelable.Creator<FailedDialogArgs>() {
            @Override
            public FailedDialogArgs createFromParcel(Parcel in) {
                return new FailedDialogArgs(in);
            }

            @Override
            public FailedDialogArgs[] newArray(int size) {
                return new FailedDialogArgs[size];
            }
        };
    }

    public static final String FAILED_TAG = "DIALOG_FAILED_TAG";

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog d = super.onCreateDialog(savedInstanceState);

        // A supplied positiveListener replaces the default, which would post ButtonResult(key,
        // cancelled=false, positive=true).
        if (!TextUtils.isEmpty(params.positiveText)) {
            ((AlertDialog) d).setButton(DialogInterface.BUTTON_POSITIVE, params.positiveText, (positiveListener == null) ? new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    final Bundle b = new ButtonResult(getKey(), false, true).toBundle();
                    getParentFragmentManager().setFragmentResult(params.getRequestKey(), b);
                }
            } : positiveListener);
        }
        // The default negative listener posts ButtonResult(key, false, false), telling a negative
        // press apart from a positive one only by the positive flag.
        if (!TextUtils.isEmpty(params.negativeText)) {
            ((AlertDialog) d).setButton(DialogInterface.BUTTON_NEGATIVE, params.negativeText, (negativeListener == null) ? new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    final Bundle b = new ButtonResult(getKey(), false, false).toBundle();
                    getParentFragmentManager().setFragmentResult(params.getRequestKey(), b);
                }
            } : negativeListener);
        }

        // With neither text set, an OK button goes in the negative slot and posts an empty Bundle,
        // so ButtonResult.fromBundle returns null for it.
        if (TextUtils.isEmpty(params.positiveText) && TextUtils.isEmpty(params.negativeText)) {
            ((AlertDialog) d).setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.OK), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Bundle b = new Bundle();
                    LOG.trace("Default Ok button click :{}", params.getRequestKey());
                    getParentFragmentManager().setFragmentResult(params.getRequestKey(), b);
                }
            });
        }

        return d;
    }

    /**
     * Null when params is null or no key was set.
     */
    @Nullable
    public String getKey() {
        final FailedDialogArgs args = (FailedDialogArgs) this.params;
        if (args == null) {
            return null;
        } else {
            return args.key;
        }
    }

    /**
     * Sets the dialog message. It does nothing before the dialog exists.
     */
    public void setDialogMessage(String message) {
        AlertDialog d = (AlertDialog) getDialog();
        if (d != null) {
            d.setMessage(message);
        }
    }

    /**
     * Needs the dialog to exist already, since getDialog() is dereferenced directly.
     */
    public void setDialogTitle(String title) {
        getDialog().setTitle(title);
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);

        // Posts only when a negative text is set or no text is set; for example, a dialog with
        // only positive text posts nothing when it is cancelled.
        if (!TextUtils.isEmpty(params.negativeText) || (TextUtils.isEmpty(params.positiveText) && TextUtils.isEmpty(params.negativeText))) {
            final Bundle b = new Bundle();
            getParentFragmentManager().setFragmentResult(params.getRequestKey(), b);
        }
    }

}

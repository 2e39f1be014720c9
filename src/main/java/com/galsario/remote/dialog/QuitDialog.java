/*
 * Asks the user to confirm quitting and carries an optional session id through CommonDialog's
 * parcelled params. QuitDialogBuilder stores the id in QuitDialogArgs, and getQuitId parses the
 * fragment arguments back to read it. onCreateDialog adds nothing beyond the base dialog.
 */
package com.galsario.remote.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public class QuitDialog extends CommonDialog {

    public static class QuitDialogBuilder extends Builder {
        public QuitDialogBuilder() {
            this.params = new QuitDialogArgs();
        }

        public QuitDialogBuilder setSessionId(Long id) {
            ((QuitDialogArgs) this.params).setId(id);
            return this;
        }
    }

    public static class QuitDialogArgs extends Params {
        /**
         * Null means no session id was given; the Long is boxed so that null can round-trip.
         */
        private Long id = null;

        public QuitDialogArgs() {
            super();
        }

        public @androidx.annotation.VisibleForTesting Long getId() {
            return id;
        }

        public QuitDialogArgs setId(Long id) {
            this.id = id;
            return this;
        }

        @Override
        public void writeToParcel(@NonNull Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            // writeValue keeps a null Long distinct from a number, and the Parcel constructor
            // reads it back after the base fields in the same order.
            dest.writeValue(id);
        }

        protected QuitDialogArgs(Parcel in) {
            super(in);
            this.id = (Long) in.readValue(Long.class.getClassLoader());
        }

        public static final Parcelable.Creator<QuitDialogArgs> CREATOR = new Parcelable.Creator<QuitDialogArgs>() {
            @Override
            public QuitDialogArgs createFromParcel(Parcel in) {
                return new QuitDialogArgs(in);
            }

            @Override
            public QuitDialogArgs[] newArray(int size) {
                return new QuitDialogArgs[size];
            }
        };
    }

    public final static String QUIT_TAG = "DIALOG_QUIT_TAG";

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    /**
     * Parses the arguments again on each call; returns null when there are no arguments, when
     * parsing yields nothing, or when no id was set.
     */
    public Long getQuitId() {
        final Bundle bundle = getArguments();
        if (bundle == null) {
            return null;
        }

        QuitDialogArgs params = (QuitDialogArgs) parseParams(bundle);
        if (params != null) {
            return params.getId();
        } else {
            return null;
        }
    }
}

/*
 * Shows a delete confirmation whose texts and optional single file come from an Args bundle built
 * by Args.Builder. The bundle is kept in the fragment arguments, so onCreateDialog reads it again
 * when the dialog is recreated. The positive button goes to Listener.onDelete when a file was
 * given and to its plain onClick otherwise. The negative button goes to the separate cancel
 * listener. Both listeners are set by the caller after newInstance and are not part of the
 * arguments.
 */
package com.galsario.file.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.galsario.remote.session.filemanger.fileutils.FileInfo;

/**
 * Asks before deleting remote files: one file from its item menu (Args.file set), or the checked
 * files.
 */
public class DeleteConfirmDialog extends DialogFragment {
    private static final String KEY_ARGS = "delete_args";

    /**
     * One object handles both delete paths: onDelete for a single file, and the inherited onClick
     * for the checked files.
     */
    public interface Listener extends DialogInterface.OnClickListener {
        void onDelete(DialogInterface dialog, int which, FileInfo single);
    }

    private Listener deleteListener;
    private DialogInterface.OnClickListener cancelListener;

    /**
     * Nests the Args bundle under KEY_ARGS, and onCreateDialog reads it back with the same key.
     */
    public static DeleteConfirmDialog newInstance(Args args) {
        DeleteConfirmDialog dialog = new DeleteConfirmDialog();
        Bundle bundle = new Bundle();
        bundle.putBundle(KEY_ARGS, args.bundle);
        dialog.setArguments(bundle);
        return dialog;
    }

    public void setDeleteListener(Listener listener) {
        this.deleteListener = listener;
    }

    public void setCancelListener(DialogInterface.OnClickListener listener) {
        this.cancelListener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Bundle args = requireArguments().getBundle(KEY_ARGS);
        // Null when the Args had no file or got setFile(null), which selects the checked-files
        // path below.
        final FileInfo file = args.getParcelable("file");
        return new AlertDialog.Builder(requireContext())
                .setTitle(args.getString("title"))
                .setMessage(args.getString("message"))
                .setPositiveButton(args.getString("positive"), (d, which) -> {
                    // With no delete listener set, the click only closes the dialog.
                    if (deleteListener == null) {
                        return;
                    }
                    if (file != null) {
                        deleteListener.onDelete(d, which, file);
                    } else {
                        deleteListener.onClick(d, which);
                    }
                })
                .setNegativeButton(args.getString("negative"), (d, which) -> {
                    if (cancelListener != null) {
                        cancelListener.onClick(d, which);
                    }
                })
                .create();
    }

    public static class Args {
        final Bundle bundle;

        /**
         * Only Builder creates Args. The keys its setters write for title, message, buttons and
         * file are the ones onCreateDialog reads, so renaming a key means changing both places.
         */
        Args(Bundle bundle) {
            this.bundle = bundle;
        }

        public static class Builder {
            private final Bundle bundle = new Bundle();

            public Builder setTitle(String title) {
                bundle.putString("title", title);
                return this;
            }

            public Builder setMessage(String message) {
                bundle.putString("message", message);
                return this;
            }

            public Builder setPositiveButton(String text) {
                bundle.putString("positive", text);
                return this;
            }

            public Builder setNegativeButton(String text) {
                bundle.putString("negative", text);
                return this;
            }

            public Builder setMultiple(boolean multiple) {
                bundle.putBoolean("multiple", multiple);
                return this;
            }

            public Builder setFile(@Nullable FileInfo file) {
                bundle.putParcelable("file", file);
                return this;
            }

            public Args build() {
                return new Args(bundle);
            }
        }
    }
}

/*
 * Builds a name-entry dialog from an Args bundle kept in the fragment arguments: an EditText
 * prefilled with the given name, padded inside a FrameLayout, with OK and cancel buttons. Once the
 * dialog is shown, isValidName enables or disables OK, first for the prefilled text and then after
 * every edit, always on trimmed text. OK calls Listener.onConfirm with the Args file when the Args
 * were marked fromSelection, and the plain onClick otherwise.
 */
package com.galsario.file.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.galsario.remote.session.filemanger.fileutils.FileInfo;

import java.util.ArrayList;

import com.galsario.remote.R;

/**
 * Asks for a file or folder name (new folder, rename). OK stays disabled while the name is empty,
 * unchanged, contains a path separator, or is already used in the folder.
 */
public class FileNameDialog extends DialogFragment {
    private static final String KEY_ARGS = "name_args";

    public enum Mode {
        CREATE_FILE,
        RENAME_FILE
    }

    public interface Listener extends DialogInterface.OnClickListener {
        void onConfirm(DialogInterface dialog, int which, FileInfo single);
    }

    private Listener positiveListener;
    private DialogInterface.OnClickListener negativeListener;

    public static FileNameDialog newInstance(Args args) {
        FileNameDialog dialog = new FileNameDialog();
        Bundle bundle = new Bundle();
        bundle.putBundle(KEY_ARGS, args.bundle);
        dialog.setArguments(bundle);
        return dialog;
    }

    public void setPositiveListener(Listener listener) {
        this.positiveListener = listener;
    }

    public void setNegativeListener(DialogInterface.OnClickListener listener) {
        this.negativeListener = listener;
    }

    /**
     * Rejects empty text, text equal to original, and any '/' or '\\'. The name must then not be
     * in existing, compared with equals, so case matters. For example, renaming "a.txt" with
     * existing ["b.txt"] rejects "a.txt" and "x/y" but accepts "b.TXT". A null existing skips the
     * duplicate check.
     */
    static boolean isValidName(String name, String original, @Nullable ArrayList<String> existing) {
        if (name.isEmpty() || name.equals(original) || name.indexOf('/') >= 0 || name.indexOf('\\') >= 0) {
            return false;
        }
        return existing == null || !existing.contains(name);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final Bundle args = requireArguments().getBundle(KEY_ARGS);
        final FileInfo file = args.getParcelable("file");
        final boolean fromSelection = args.getBoolean("fromSelection");
        // Null when the Args had no mode. In that case original below stays empty, the same as for
        // CREATE_FILE.
        final Mode mode = (Mode) args.getSerializable("mode");
        final String name = args.getString("name", "");
        final ArrayList<String> existing = args.getStringArrayList("existing");
        // Only a rename is compared with the current name. When creating, original is empty, so a
        // prefilled suggestion can be accepted unchanged.
        final String original = mode == Mode.RENAME_FILE ? name : "";

        final EditText input = new EditText(requireContext());
        // A fixed id lets the field be found by id among the dialog's views.
        input.setId(R.id.fileNameInput);
        input.setSingleLine(true);
        input.setText(name);
        // For files, preselects the part before the last dot, so typing replaces the base name and
        // keeps the extension: "photo.jpg" gives dot 5 and selects "photo". A leading dot
        // (".profile", dot 0), no dot, or a directory selects the whole name.
        int dot = name.lastIndexOf('.');
        input.setSelection(0, dot > 0 && !args.getBoolean("directory") ? dot : name.length());
        FrameLayout frame = new FrameLayout(requireContext());
        // 20dp in pixels: at density 2.0, pad is 40, which gives 40px sides and a 20px top.
        int pad = (int) (20 * getResources().getDisplayMetrics().density);
        frame.setPadding(pad, pad / 2, pad, 0);
        frame.addView(input);

        final AlertDialog dialog = new AlertDialog.Builder(requireContext())
                .setTitle(args.getString("title"))
                .setView(frame)
                .setPositiveButton(args.getString("positive"), (d, which) -> {
                    if (positiveListener == null) {
                        return;
                    }
                    if (fromSelection) {
                        positiveListener.onConfirm(d, which, file);
                    } else {
                        positiveListener.onClick(d, which);
                    }
                })
                .setNegativeButton(args.getString("negative"), (d, which) -> {
                    if (negativeListener != null) {
                        negativeListener.onClick(d, which);
                    }
                })
                .create();
        // The positive button is fetched here, once the dialog is shown, so the first check and
        // the text watcher are set up in this listener.
        dialog.setOnShowListener(d -> {
            final Button ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            // Sets the starting state for the prefilled text, so a rename that leaves the name as
            // it is starts with OK disabled.
            ok.setEnabled(isValidName(input.getText().toString().trim(), original, existing));
            input.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Checks again after every edit using the same trimmed text. Leading or
                    // trailing spaces alone can therefore not make a rename differ from the
                    // original.
                    ok.setEnabled(isValidName(s.toString().trim(), original, existing));
                }
            });
        });
        return dialog;
    }

    public static class Args {
        final Bundle bundle;

        Args(Bundle bundle) {
            this.bundle = bundle;
        }

        public static class Builder {
            private final Bundle bundle = new Bundle();

            public Builder setTitle(String title) {
                bundle.putString("title", title);
                return this;
            }

            public Builder setMode(Mode mode) {
                bundle.putSerializable("mode", mode);
                return this;
            }

            public Builder setPositiveText(String text) {
                bundle.putString("positive", text);
                return this;
            }

            public Builder setNegativeText(String text) {
                bundle.putString("negative", text);
                return this;
            }

            public Builder setFromSelection(boolean fromSelection) {
                bundle.putBoolean("fromSelection", fromSelection);
                return this;
            }

            public Builder setFileInfo(FileInfo file) {
                bundle.putParcelable("file", file);
                return this;
            }

            public Builder setName(String name) {
                bundle.putString("name", name);
                return this;
            }

            public Builder setDirectory(boolean directory) {
                bundle.putBoolean("directory", directory);
                return this;
            }

            public Builder setExistingNames(ArrayList<String> names) {
                bundle.putStringArrayList("existing", names);
                return this;
            }

            public Args build() {
                return new Args(bundle);
            }
        }
    }
}

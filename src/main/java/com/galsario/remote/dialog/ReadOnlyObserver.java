/*
 * Reacts to the note dialog's read-only flag by setting the dialog's title, the input field and
 * the buttons. In read-only mode the text can be selected but not typed, Cancel is hidden and OK
 * only closes the dialog. In edit mode the saved key listener is restored, both buttons are shown,
 * and OK posts the text as a NoteHolder fragment result before dismissing. It does nothing until
 * the flag is non-null and the fragment has a dialog.
 */
package com.galsario.remote.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.method.KeyListener;
import android.view.View;

import androidx.lifecycle.Observer;

import com.galsario.remote.R;
import com.galsario.remote.utils.StringUtils;

class ReadOnlyObserver implements Observer<Boolean> {
    final NoteDialogFragment fragment;
    final KeyListener keyListener;

    ReadOnlyObserver(NoteDialogFragment fragment, KeyListener keyListener) {
        this.fragment = fragment;
        this.keyListener = keyListener;

    }

    @Override
    public void onChanged(Boolean readOnly) {
        fragment.logger.trace("readOnly:{}", readOnly);
        // LiveData can deliver null before any value has been posted; in that case nothing is
        // changed.
        if (readOnly == null) {
            return;
        }
        // getDialog is null before onCreateDialog and after dismissal. If it is null, the field
        // and buttons are left as they are.
        AlertDialog dialog = (AlertDialog) fragment.getDialog();
        if (dialog != null) {
            dialog.setTitle(readOnly ? R.string.note_view_title : R.string.note_edit_title);
        } else {
            fragment.logger.warn("dialog is null");
            return;
        }

        if (readOnly) {
            if (fragment.binding != null) {
                fragment.binding.noteInput.setTextIsSelectable(true);
                // A null key listener blocks typing, while setTextIsSelectable still allows the
                // text to be copied.
                fragment.binding.noteInput.setKeyListener(null);
                fragment.binding.noteInput.setCursorVisible(false);
                fragment.binding.noteInput.clearFocus();
                fragment.binding.noteInput.setHint("");
            }
            // AlertDialog buttons exist only once the dialog is shown, so each lookup is
            // null-checked.
            View cancelButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            if (cancelButton != null) {
                cancelButton.setVisibility(View.GONE);
            }
            View okButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            if (okButton != null) {
                // Setting the button's own click listener replaces AlertDialog's built-in
                // dismiss-on-click, so dismiss must be called explicitly.
                okButton.setOnClickListener(view -> {
                    fragment.dismiss();
                });
            }
        } else {
            if (fragment.binding != null) {
                fragment.binding.noteInput.setEnabled(true);
                if (keyListener != null) {
                    fragment.binding.noteInput.setKeyListener(keyListener);
                }
                fragment.binding.noteInput.setCursorVisible(true);
                fragment.binding.noteInput.requestFocus();
                // The hint is shown only when the field is empty, so it never competes with
                // existing text.
                if (StringUtils.isEmpty(fragment.binding.noteInput.getText().toString())) {
                    fragment.binding.noteInput.setHint(R.string.note_hint);
                }
            }
            View cancelButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            if (cancelButton != null) {
                cancelButton.setVisibility(View.VISIBLE);
                cancelButton.setOnClickListener(view -> {
                    fragment.dismiss();
                });
            }

            View okButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            if (okButton != null) {
                okButton.setVisibility(View.VISIBLE);
                okButton.setOnClickListener(view -> {
                    // The result goes to the parent fragment manager under noteDialogTag; only a
                    // listener registered there for that key receives the bundle.
                    NoteDialogFragment.NoteHolder holder = new NoteDialogFragment.NoteHolder(fragment.binding.noteInput.getText().toString());
                    fragment.getParentFragmentManager().setFragmentResult(NoteDialogFragment.noteDialogTag, holder.toBundle());
                    fragment.dismiss();
                });
            }
        }
    }
}

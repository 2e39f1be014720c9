/*
 * Shows a note in an alert dialog whose input field is either editable or read-only, with the note
 * and the flag held in an activity-scoped view model so they survive configuration changes.
 * newInstance puts both values in the arguments. onCreateDialog builds the dialog, seeds the view
 * model from those arguments on first creation only, and observes it. The note observer fills the
 * input, and ReadOnlyObserver sets the title, the field and the buttons to match the flag. An
 * edited note goes back to the caller as a NoteHolder bundle, posted as a fragment result under
 * noteDialogTag.
 */
package com.galsario.remote.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.method.KeyListener;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.galsario.remote.R;

import app.ui.binding.AddNoteBinding;


import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NoteDialogFragment extends DialogFragment {
    /**
     * Fragment result key that ReadOnlyObserver uses when it posts the saved note.
     */
    public static final String noteDialogTag = "NoteDialogFragment";
    private static final String ARG_NOTE = "note";
    private static final String ARG_READ_ONLY = "readOnly";
    /**
     * Package-private so that ReadOnlyObserver can log through this fragment.
     */
    final Logger logger = LoggerFactory.getLogger("ST-Detail");

    /**
     * Package-private because ReadOnlyObserver reconfigures the input field directly; it is null
     * until onCreateDialog runs.
     */
    AddNoteBinding binding;
    private NoteViewModel viewModel;


    public static NoteDialogFragment newInstance(String note, boolean isReadOnly) {
        NoteDialogFragment fragment = new NoteDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_NOTE, note);
        args.putBoolean(ARG_READ_ONLY, isReadOnly);
        fragment.setArguments(args);
        fragment.setCancelable(true);
        return fragment;
    }


    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        binding = AddNoteBinding.inflate(getLayoutInflater(), null, false);
        // The button lambdas are empty on purpose: they only make the dialog create its two
        // buttons, and ReadOnlyObserver later swaps in the real click handlers.
        AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.DialogTheme)
                .setTitle(R.string.note_edit_title)
                .setView(binding.getRoot())
                .setCancelable(false)
                .setPositiveButton(getString(R.string.note_save), (dialog1, which) -> {

                })
                .setNegativeButton(getString(R.string.note_cancel), (dialog1, which) -> {

                })
                .create();

        // Captured before any read-only pass sets the field's key listener to null, so that
        // switching back to editable can restore typing.
        final KeyListener keyListener = binding.noteInput.getKeyListener();
        viewModel = new ViewModelProvider(requireActivity()).get(NoteViewModel.class);
        Bundle args = getArguments();
        // After recreation the activity-scoped view model already holds the values, so the
        // arguments are applied only when there is no saved state. postValue delivers them later
        // on the main thread, after this method has returned the dialog.
        if (savedInstanceState == null && args != null) {
            viewModel.setNote(args.getString(ARG_NOTE));
            viewModel.setReadOnly(args.getBoolean(ARG_READ_ONLY));
        }
        viewModel.getReadOnlyData().observe(this, new ReadOnlyObserver(this, keyListener));
        viewModel.getNoteData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String note) {
                if (binding != null) {
                    // A null note is shown as an empty field rather than the text "null".
                    binding.noteInput.setText(note == null ? "" : note);
                }
            }
        });
        return dialog;
    }

    /**
     * Carries the edited note as a Serializable stored under its own canonical class name;
     * fromBundle returns null when the bundle has no entry under that key.
     */
    public static class NoteHolder implements Serializable {
        public final String note;

        public NoteHolder(String note) {
            this.note = note;
        }

        public static NoteHolder fromBundle(@NonNull Bundle bundle) {
            return (NoteHolder) bundle.getSerializable(NoteHolder.class.getCanonicalName());
        }

        public Bundle toBundle() {
            Bundle bundle = new Bundle();
            bundle.putSerializable(NoteHolder.class.getCanonicalName(), this);
            return bundle;
        }
    }

    /**
     * Both values use postValue, so the setters can be called from any thread and only the latest
     * value is delivered.
     */
    public static class NoteViewModel extends ViewModel {
        private final MutableLiveData<Boolean> readOnlyData = new MutableLiveData<>();
        private final MutableLiveData<String> noteData = new MutableLiveData<>();

        public LiveData<String> getNoteData() {
            return noteData;
        }

        public LiveData<Boolean> getReadOnlyData() {
            return readOnlyData;
        }

        public void setNote(String note) {
            this.noteData.postValue(note);
        }

        public void setReadOnly(boolean readOnly) {
            this.readOnlyData.postValue(readOnly);
        }
    }
}

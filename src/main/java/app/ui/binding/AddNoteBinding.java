/*
 * Wraps the add_note layout, a LinearLayout root holding one EditText, so callers reach that field
 * without their own lookups. Both inflate overloads inflate the layout and hand its root to bind.
 * bind finds the child by id and either builds the binding or throws, naming the view it could not
 * find.
 */
package app.ui.binding;

import android.widget.EditText;

public final class AddNoteBinding implements androidx.viewbinding.ViewBinding {
    @androidx.annotation.NonNull
    private final android.widget.LinearLayout root;

    @androidx.annotation.NonNull
    public final EditText noteInput;

    @androidx.annotation.NonNull
    public final EditText addNoteEdittext;

    private AddNoteBinding(
            @androidx.annotation.NonNull android.widget.LinearLayout rootView,
            @androidx.annotation.NonNull EditText addNoteEdittext
    ) {
        this.root = rootView;
        this.addNoteEdittext = addNoteEdittext;
        // noteInput is a second name for the very same EditText, not a separate view, so changes
        // through either field affect one widget.
        this.noteInput = this.addNoteEdittext;
    }

    @androidx.annotation.NonNull
    @java.lang.Override
    public android.widget.LinearLayout getRoot() {
        return root;
    }

    @androidx.annotation.NonNull
    public static AddNoteBinding bind(@androidx.annotation.NonNull android.view.View rootView) {
        // On a missing view, break out with its id so it can be reported.
        int id;
missingId:
        {
            id = com.galsario.remote.R.id.add_note_edittext;
            android.widget.EditText addNoteEdittext = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (addNoteEdittext == null) {
                break missingId;
            }

            // The cast assumes the layout root is a LinearLayout, and any other root type fails
            // here with a ClassCastException.
            return new AddNoteBinding((android.widget.LinearLayout) rootView, addNoteEdittext);
        }
        java.lang.String missingId = rootView.getResources().getResourceName(id);
        throw new java.lang.NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @androidx.annotation.NonNull
    public static AddNoteBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @androidx.annotation.NonNull
    public static AddNoteBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater, @androidx.annotation.Nullable android.view.ViewGroup parent, boolean attachToParent) {
        // Passing the parent with attach false still lets the inflater build layout params suited
        // to that parent, and attaching is then done by hand, so attachToParent true needs a
        // non-null parent.
        android.view.View root = inflater.inflate(com.galsario.remote.R.layout.add_note, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}

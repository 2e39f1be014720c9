/*
 * Wraps the text input layout, whose root is itself an EditText. The binding therefore has no
 * children to look up, and bind only checks and casts the root.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.galsario.remote.R;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.viewbinding.ViewBinding;

public final class TextInputBinding implements ViewBinding {
    @NonNull
    private final EditText rootView;

    /**
     * Same EditText as rootView; bind passes the view for both parameters.
     */
    @NonNull
    public final EditText textInput;

    private TextInputBinding(@NonNull EditText rootView, @NonNull EditText terminalToolbarTextInput) {
        this.rootView = rootView;
        this.textInput = terminalToolbarTextInput;
    }

    @Override
    @NonNull
    public EditText getRoot() {
        return rootView;
    }

    @NonNull
    public static TextInputBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static TextInputBinding inflate(@NonNull LayoutInflater inflater,
                                           @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.text_input, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TextInputBinding bind(@NonNull View rootView) {
        // Needed because casting null succeeds in Java; without this check, a binding holding null
        // views would be created.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // A root of any other type throws ClassCastException here.
        EditText view = (EditText) rootView;
        return new TextInputBinding(view, view);
    }
}

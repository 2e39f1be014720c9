/*
 * Binds the whitelist_input layout, rooted in a LinearLayout, to a Material TextInputLayout and an
 * instruction TextView. inflate builds the tree and calls bind. bind looks up both children and
 * throws a NullPointerException naming the first id that is absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;
import com.galsario.remote.R;

public final class WhitelistInputBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * Although its id is edittext, this field holds the TextInputLayout wrapper. The inner edit
     * field is not bound here.
     */
    @NonNull
    public final TextInputLayout whitelistInput;

    @NonNull
    public final TextView instructionText;

    private WhitelistInputBinding(@NonNull LinearLayout rootView,
            @NonNull TextInputLayout edittext, @NonNull TextView whitelistInstruction) {
        this.rootView = rootView;
        this.whitelistInput = edittext;
        this.instructionText = whitelistInstruction;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static WhitelistInputBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static WhitelistInputBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent only supplies layout params. With attachToParent true it must be non-null,
        // since addView is called on it.
        View root = inflater.inflate(R.layout.whitelist_input, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static WhitelistInputBinding bind(@NonNull View rootView) {
        // Each lookup records its id first, so a missing view can be reported by name.
        int id;
        missingId: {
            // If edittext is absent, the block exits before whitelist_instruction is read, so the
            // message names edittext even when both are missing.
            id = R.id.edittext;
            TextInputLayout edittext = ViewBindings.findChildViewById(rootView, id);
            if (edittext == null) {
                break missingId;
            }

            id = R.id.whitelist_instruction;
            TextView whitelistInstruction = ViewBindings.findChildViewById(rootView, id);
            if (whitelistInstruction == null) {
                break missingId;
            }

            // The cast requires the layout root to be a LinearLayout, even after both children are
            // found.
            return new WhitelistInputBinding((LinearLayout) rootView, edittext,
                    whitelistInstruction);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

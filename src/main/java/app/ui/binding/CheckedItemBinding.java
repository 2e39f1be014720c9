/*
 * Binds the checked_item layout, a ConstraintLayout root holding one CheckedTextView with id name,
 * which bind looks up after either inflate call.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.R;

public final class CheckedItemBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout root;

    @NonNull
    public final CheckedTextView name;

    /**
     * Only bind calls this, and only after confirming that the name view exists.
     */
    private CheckedItemBinding(@NonNull ConstraintLayout rootView, @NonNull CheckedTextView name) {
        this.root = rootView;
        this.name = name;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    @NonNull
    public static CheckedItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CheckedItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent here only supplies layout params; the view is attached on the next line, and
        // only when that is requested.
        View root = inflater.inflate(R.layout.checked_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CheckedItemBinding bind(@NonNull View rootView) {
        // With a single required view there is no labeled block. The missing id is reported
        // directly, in the same NullPointerException form the other bindings use.
        int id = R.id.name;
        CheckedTextView name = ViewBindings.findChildViewById(rootView, id);
        if (name == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        // The cast requires the layout's top view to be a ConstraintLayout.
        return new CheckedItemBinding((ConstraintLayout) rootView, name);
    }
}

/*
 * Binds the size_limit layout, a NestedScrollView root holding an EditText and two TextViews. bind
 * finds the three children in order, throwing on the first absent ID, then casts the root. The
 * inflate overloads inflate the resource, optionally attach it, and call bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

import com.galsario.remote.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * View binding for {@link R.layout#size_limit}.
 */
public final class SizeLimitBinding implements ViewBinding {
    /**
     * Held as NestedScrollView, so getRoot returns that type and callers need no cast to use its
     * scrolling methods.
     */
    private final NestedScrollView root;

    public final EditText sizeLimitEdit;

    public final TextView sizeLimitHints;

    public final TextView sizeUnit;

    private SizeLimitBinding(
            NestedScrollView rootView,
            EditText sizeLimitEdit,
            TextView sizeLimitHints,
            TextView sizeUnit
    ) {
        this.root = rootView;
        this.sizeLimitEdit = sizeLimitEdit;
        this.sizeLimitHints = sizeLimitHints;
        this.sizeUnit = sizeUnit;
    }

    @Override
    public NestedScrollView getRoot() {
        return root;
    }

    /**
     * Bind the specified root {@link View}.
     */
    public static SizeLimitBinding bind(View root) {
        final int idSizeLimitEdit = R.id.size_limit_edit;
        final EditText sizeLimitEdit;
        // If size_limit_edit is missing, the exception fires before size_limit_hints or size_unit
        // are checked, so only one missing ID is reported per failure.
        sizeLimitEdit = ViewBindings.findChildViewById(root, idSizeLimitEdit);
        if (sizeLimitEdit == null) {
            final String resName = root.getResources().getResourceName(idSizeLimitEdit);
            throw new NullPointerException(
                    "Missing required view with ID: "
                            .concat(resName)
            );
        }

        final int idSizeLimitHints = R.id.size_limit_hints;
        final TextView sizeLimitHints;
        sizeLimitHints = ViewBindings.findChildViewById(root, idSizeLimitHints);
        if (sizeLimitHints == null) {
            final String resName = root.getResources().getResourceName(idSizeLimitHints);
            throw new NullPointerException(
                    "Missing required view with ID: "
                            .concat(resName)
            );
        }

        final int idSizeUnit = R.id.size_unit;
        final TextView sizeUnit;
        sizeUnit = ViewBindings.findChildViewById(root, idSizeUnit);
        if (sizeUnit == null) {
            final String resName = root.getResources().getResourceName(idSizeUnit);
            throw new NullPointerException(
                    "Missing required view with ID: "
                            .concat(resName)
            );
        }

        // The cast runs last; a root of another type fails with ClassCastException only once all
        // three children were found.
        return new SizeLimitBinding(
                (NestedScrollView) root,
                sizeLimitEdit,
                sizeLimitHints,
                sizeUnit
        );
    }

    @NonNull
    public static SizeLimitBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates without a parent and without attaching; the returned root is not in any
        // hierarchy until the caller adds it.
        return inflate(inflater, null, false);
    }

    /**
     * Inflate and bind the specified root {@link View}.
     */
    @NonNull
    public static SizeLimitBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        View inflatedView;
        inflatedView = inflater.inflate(R.layout.size_limit, parent, false);
        // attachToParent true needs a non-null parent; the root is added as the parent's last
        // child before bind checks it.
        if (attachToParent) {
            parent.addView(inflatedView);
        }
        return bind(inflatedView);
    }
}

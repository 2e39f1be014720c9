/*
 * Binds the time_limit layout: a NestedScrollView root with an EditText and two TextViews. The
 * inflate overloads pass the root to bind. bind resolves the three children by ID in order, throws
 * a NullPointerException naming the first absent one, and casts the root last.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.R;

public final class TimeLimitBinding implements ViewBinding {
    @NonNull
    private final NestedScrollView rootView;

    /**
     * Typed as EditText, so a plain TextView under time_limit_edit fails with ClassCastException
     * during the lookup rather than with the missing-view message.
     */
    @NonNull
    public final EditText timeLimitEdit;

    @NonNull
    public final TextView timeLimitHints;

    @NonNull
    public final TextView unit;

    private TimeLimitBinding(
            @NonNull NestedScrollView rootView,
            @NonNull EditText timeLimitEdit,
            @NonNull TextView timeLimitHints,
            @NonNull TextView unit
    ) {
        this.rootView = rootView;
        this.timeLimitEdit = timeLimitEdit;
        this.timeLimitHints = timeLimitHints;
        this.unit = unit;
    }

    @Override
    @NonNull
    public NestedScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static TimeLimitBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static TimeLimitBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        // attachToRoot is false so that bind gets this layout's root and not the parent; when
        // attachToParent is true, parent must be non-null.
        View root = inflater.inflate(R.layout.time_limit, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TimeLimitBinding bind(@NonNull View rootView) {
        // Checks run in this order, so a layout lacking both time_limit_hints and unit reports
        // time_limit_hints.
        int viewId = R.id.time_limit_edit;
        EditText timeLimitEdit = ViewBindings.findChildViewById(rootView, viewId);
        if (timeLimitEdit == null) {
            String missingId = rootView.getResources().getResourceName(viewId);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        viewId = R.id.time_limit_hints;
        TextView timeLimitHints = ViewBindings.findChildViewById(rootView, viewId);
        if (timeLimitHints == null) {
            String missingId = rootView.getResources().getResourceName(viewId);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        viewId = R.id.unit;
        TextView unit = ViewBindings.findChildViewById(rootView, viewId);
        if (unit == null) {
            String missingId = rootView.getResources().getResourceName(viewId);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        // The root is cast only after all three lookups succeed, so a root of another type appears
        // as a ClassCastException, not as a missing-view error.
        return new TimeLimitBinding((NestedScrollView) rootView, timeLimitEdit, timeLimitHints,
                unit);
    }
}

/*
 * Binds the list-with-empty layout: a LinearLayout root holding a RecyclerView and a separate
 * empty view. The empty view is itself bound through ConstraintBinding.bind, so callers reach it
 * through a nested binding rather than a raw View. bind resolves the empty view first, then the
 * list, and throws an error naming the first missing ID.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.galsario.remote.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * This class provides direct access to views in a layout resource file.
 */
public final class ListWithEmptyBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * Nested binding for the included empty-state view, built from the child found under
     * R.id.empty_view.
     */
    @NonNull
    public final ConstraintBinding emptyView;

    @NonNull
    public final RecyclerView messageList;

    private ListWithEmptyBinding(@NonNull LinearLayout rootView,
            @NonNull ConstraintBinding emptyView, @NonNull RecyclerView messageList) {
        this.rootView = rootView;
        this.emptyView = emptyView;
        this.messageList = messageList;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ListWithEmptyBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ListWithEmptyBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated detached. It is attached below only when attachToParent is true, and parent
        // must then be non-null.
        View root = inflater.inflate(R.layout.list_with_empty, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ListWithEmptyBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.empty_view;
            View emptyViewView = ViewBindings.findChildViewById(rootView, id);
            if (emptyViewView == null) {
                break missingId;
            }
            // If the nested bind throws, its exception propagates before message_list is ever
            // checked.
            ConstraintBinding emptyView = ConstraintBinding.bind(emptyViewView);

            id = R.id.message_list;
            RecyclerView messageList = ViewBindings.findChildViewById(rootView, id);
            if (messageList == null) {
                break missingId;
            }

            // The cast fails with ClassCastException if the view passed in is not a LinearLayout.
            return new ListWithEmptyBinding((LinearLayout) rootView, emptyView, messageList);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

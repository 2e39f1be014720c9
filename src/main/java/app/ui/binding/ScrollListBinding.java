/*
 * Inflates the scroll_list layout and binds its NestedScrollView root plus four children: two
 * LinearLayouts, a RecyclerView and a TextView. inflate defers to bind, which finds the children
 * by ID in a fixed order and returns a binding only when every one is present. Otherwise it throws
 * NullPointerException naming the first ID not found. The fields are final, so a binding always
 * refers to the views found at bind time.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.R;

/**
 * The type Scroll list binding for a nestedScrollView.
 */

public final class ScrollListBinding implements ViewBinding {
    @NonNull
    private final NestedScrollView rootView;
    @NonNull
    public final LinearLayout emptyLayout;
    @NonNull
    public final LinearLayout moreLayout;
    @NonNull
    public final RecyclerView recyclerview;
    @NonNull
    public final TextView showMore;

    /**
     * The moreLayout argument comes from the view with ID more, not from an ID matching the
     * field's name.
     */
    private ScrollListBinding(@NonNull NestedScrollView rootView, @NonNull LinearLayout emptyLayout, @NonNull LinearLayout moreLayout, @NonNull RecyclerView recyclerview, @NonNull TextView showMore) {
        this.rootView = rootView;
        this.emptyLayout = emptyLayout;
        this.moreLayout = moreLayout;
        this.recyclerview = recyclerview;
        this.showMore = showMore;
    }

    @Override
    @NonNull
    public NestedScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static ScrollListBinding inflate(@NonNull  LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Here parent only supplies layout params; attaching is left to addView below, so the root
        // is added once when attachToParent is true.
        final View root = inflater.inflate(R.layout.scroll_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ScrollListBinding inflate(@NonNull LayoutInflater inflater) {
        // Same as the three-argument form with no parent and no attachment, so the root gets no
        // layout params from a container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ScrollListBinding bind(@NonNull View rootView) {
        int id;
        // Lookups run in the order empty_layout, more, recyclerview, show_more; the first null
        // breaks out with id still holding that view's ID.
        missingId: {
            id = R.id.empty_layout;
            final LinearLayout emptyLayout = ViewBindings.findChildViewById(rootView, id);
            if (emptyLayout == null) {
                break missingId;
            }

            id = R.id.more;
            final LinearLayout moreLayout = ViewBindings.findChildViewById(rootView, id);
            if (moreLayout == null) {
                break missingId;
            }

            id = R.id.recyclerview;
            final RecyclerView recyclerview = ViewBindings.findChildViewById(rootView, id);
            if (recyclerview == null) {
                break missingId;
            }

            id = R.id.show_more;
            final TextView showMore = ViewBindings.findChildViewById(rootView, id);
            if (showMore == null) {
                break missingId;
            }

            // The root is cast only after all four children are found, so a root of the wrong type
            // throws ClassCastException rather than the missing-view exception.
            return new ScrollListBinding((NestedScrollView) rootView, emptyLayout, moreLayout,
                    recyclerview, showMore);
        }
        // getResourceName gives the full package:type/entry form of the ID, so the message
        // identifies the exact layout ID rather than a raw integer.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

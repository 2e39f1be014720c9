/*
 * Inflates or adopts the divided item layout and collects its icon, its text, two divider views
 * and the root CoordinatorLayout into final fields. The inflate overloads build the tree and hand
 * it to bind. bind looks up each required child in a fixed order and either builds the binding or
 * throws an error naming the first absent ID. The root appears twice, through getRoot and as
 * widgetFrame.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.galsario.remote.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * This class provides direct access to views in a layout resource file.
 */
public final class DividedItemBinding implements ViewBinding {
    @NonNull
    private final CoordinatorLayout rootView;

    @NonNull
    public final View bottomDiv;

    @NonNull
    public final ImageView icon;

    @NonNull
    public final TextView text;

    @NonNull
    public final View topDiv;

    /**
     * Same object as rootView; bind fills it by casting the root.
     */
    @NonNull
    public final CoordinatorLayout widgetFrame;

    private DividedItemBinding(@NonNull CoordinatorLayout rootView, @NonNull View bottomDiv,
            @NonNull ImageView icon, @NonNull TextView text, @NonNull View topDiv,
            @NonNull CoordinatorLayout widgetFrame) {
        this.rootView = rootView;
        this.bottomDiv = bottomDiv;
        this.icon = icon;
        this.text = text;
        this.topDiv = topDiv;
        this.widgetFrame = widgetFrame;
    }

    @Override
    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DividedItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DividedItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.divided_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DividedItemBinding bind(@NonNull View rootView) {
        // id holds the ID of the lookup just attempted, so after a break it names the view that
        // was missing.
        int id;
        // Each failed lookup breaks out of this labeled block to the shared error path below.
        // Reaching the return inside means every child was found.
        missingId: {
            id = R.id.bottom_div;
            View bottomDiv = ViewBindings.findChildViewById(rootView, id);
            if (bottomDiv == null) {
                break missingId;
            }

            id = R.id.icon;
            ImageView icon = ViewBindings.findChildViewById(rootView, id);
            if (icon == null) {
                break missingId;
            }

            id = R.id.text;
            TextView text = ViewBindings.findChildViewById(rootView, id);
            if (text == null) {
                break missingId;
            }

            id = R.id.top_div;
            View topDiv = ViewBindings.findChildViewById(rootView, id);
            if (topDiv == null) {
                break missingId;
            }

            // findChildViewById searches only below the root and never matches the root's own ID,
            // so the frame is taken by casting the root instead.
            CoordinatorLayout widgetFrame = (CoordinatorLayout) rootView;

            return new DividedItemBinding((CoordinatorLayout) rootView, bottomDiv, icon, text,
                    topDiv, widgetFrame);
        }
        // getResourceName turns the integer ID into its readable resource name. For example, a
        // missing text view is reported by the full name of R.id.text rather than by a number.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

/*
 * Binds the detail_action_item layout, whose root is a ConstraintLayout, to an image, a text and a
 * divider view. inflate builds the tree from the layout and hands the root to bind. bind resolves
 * the three children in a fixed order and throws on the first one that is absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.R;

public final class DetailActionItemBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView detailImage;

    @NonNull
    public final TextView detailText;

    /**
     * Typed as plain View, so the divider can be any widget class. detailImage and detailText hold
     * the detail_image_action and detail_text_action ids.
     */
    @NonNull
    public final View dividerLine;

    private DetailActionItemBinding(@NonNull ConstraintLayout rootView,
            @NonNull ImageView detailImageAction, @NonNull TextView detailTextAction,
            @NonNull View dividerLine) {
        this.rootView = rootView;
        this.detailImage = detailImageAction;
        this.detailText = detailTextAction;
        this.dividerLine = dividerLine;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DetailActionItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DetailActionItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent only supplies layout params here, and attaching happens below. With
        // attachToParent true, a null parent fails at addView.
        View root = inflater.inflate(R.layout.detail_action_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DetailActionItemBinding bind(@NonNull View rootView) {
        // Each lookup records its id first, so a missing view can be reported by name.
        int id;
        // If divider_line is the only absent view, the first two lookups succeed, id ends on
        // divider_line, and the message names that id.
        missingId: {
            id = R.id.detail_image_action;
            ImageView detailImageAction = ViewBindings.findChildViewById(rootView, id);
            if (detailImageAction == null) {
                break missingId;
            }

            id = R.id.detail_text_action;
            TextView detailTextAction = ViewBindings.findChildViewById(rootView, id);
            if (detailTextAction == null) {
                break missingId;
            }

            id = R.id.divider_line;
            View dividerLine = ViewBindings.findChildViewById(rootView, id);
            if (dividerLine == null) {
                break missingId;
            }

            // Reached only when all three lookups succeed. A root that is not a ConstraintLayout
            // fails this cast.
            return new DetailActionItemBinding((ConstraintLayout) rootView, detailImageAction, detailTextAction, dividerLine);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

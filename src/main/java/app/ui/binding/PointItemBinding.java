/*
 * Binds the point_item layout, a ConstraintLayout holding an ImageView with the app id point and a
 * TextView with the platform id android.R.id.text1. inflate creates the tree and bind checks the
 * two ids in that order. Only after both are found does bind build the instance, cast to
 * ConstraintLayout.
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

public final class PointItemBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout root;

    @NonNull
    public final ImageView point;

    /**
     * Filled from android.R.id.text1, not from an app-defined id, so the layout must give this
     * TextView the framework id for bind to succeed.
     */
    @NonNull
    public final TextView label;

    private PointItemBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView point,
            @NonNull TextView text1) {
        this.root = rootView;
        this.point = point;
        this.label = text1;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    @NonNull
    public static PointItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PointItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.point_item, parent, false);
        if (attachToParent) {
            // Needs a non-null parent when attachToParent is true, because addView is called on it
            // directly.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PointItemBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.point;
            ImageView point = ViewBindings.findChildViewById(rootView, id);
            if (point != null) {
                // If this lookup fails, getResourceName reports a name in the android package,
                // android:id/text1, because text1 is a platform resource.
                id = android.R.id.text1;
                TextView text1 = ViewBindings.findChildViewById(rootView, id);
                if (text1 != null) {
                    return new PointItemBinding((ConstraintLayout) rootView, point, text1);
                }
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

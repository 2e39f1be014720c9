/*
 * Binds the point_item_2 layout, exposing its icon, name, point and session-number children as
 * typed fields. bind looks up the four children in a fixed order and throws with the resource name
 * of the first missing id. Only a complete set reaches the private constructor, and the root must
 * be a ConstraintLayout.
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

import com.galsario.remote.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class PointItemBinding2 implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView itemIcon;

    @NonNull
    public final TextView itemName;

    /**
     * Typed only as View, so any widget class under item_point passes the lookup, and callers get
     * no narrower type.
     */
    @NonNull
    public final View itemPoint;

    @NonNull
    public final TextView itemSessionNumber;

    private PointItemBinding2(@NonNull ConstraintLayout rootView, @NonNull ImageView itemIcon,
            @NonNull TextView itemName, @NonNull View itemPoint,
            @NonNull TextView itemSessionNumber) {
        this.rootView = rootView;
        this.itemIcon = itemIcon;
        this.itemName = itemName;
        this.itemPoint = itemPoint;
        this.itemSessionNumber = itemSessionNumber;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PointItemBinding2 inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PointItemBinding2 inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent supplies layout params but is not attached here, so bind receives the
        // inflated root itself.
        View root = inflater.inflate(R.layout.point_item_2, parent, false);
        // With attachToParent true, parent must be non-null because addView is called on it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PointItemBinding2 bind(@NonNull View rootView) {
        // id always holds the view being looked up, so a missing one can be reported by name.
        int id;
        missingId: {
            id = R.id.item_icon;
            // The variable's type sets the expected class; a view of another class under item_icon
            // fails with ClassCastException on assignment, not through the missing-id path.
            ImageView itemIcon = ViewBindings.findChildViewById(rootView, id);
            if (itemIcon == null) {
                break missingId;
            }

            id = R.id.item_name;
            TextView itemName = ViewBindings.findChildViewById(rootView, id);
            if (itemName == null) {
                break missingId;
            }

            id = R.id.item_point;
            View itemPoint = ViewBindings.findChildViewById(rootView, id);
            if (itemPoint == null) {
                break missingId;
            }

            id = R.id.item_session_number;
            TextView itemSessionNumber = ViewBindings.findChildViewById(rootView, id);
            if (itemSessionNumber == null) {
                break missingId;
            }

            return new PointItemBinding2((ConstraintLayout) rootView, itemIcon, itemName, itemPoint,
                    itemSessionNumber);
        }
        // For example, if item_session_number is absent, the first three lookups succeed and the
        // message names that id.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

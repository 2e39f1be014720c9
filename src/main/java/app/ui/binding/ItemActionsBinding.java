/*
 * Gives typed access to the item_actions layout, whose root is a NestedScrollView containing
 * delete, edit and suspend TextViews and an ll_bottom LinearLayout. inflate builds the view tree
 * and passes it to bind, which checks those four ids in order. Only when all four are found does
 * it call the private constructor; otherwise it throws with the first missing id's name.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.R;

public final class ItemActionsBinding implements ViewBinding {
    @NonNull
    private final NestedScrollView root;

    @NonNull
    public final TextView delete;

    @NonNull
    public final TextView edit;

    /**
     * Filled from the view with id ll_bottom; the constructor parameter keeps that id's name while
     * the public field is called bottomLayout.
     */
    @NonNull
    public final LinearLayout bottomLayout;

    @NonNull
    public final TextView suspend;

    private ItemActionsBinding(@NonNull NestedScrollView rootView, @NonNull TextView delete,
            @NonNull TextView edit, @NonNull LinearLayout llBottom, @NonNull TextView suspend) {
        this.root = rootView;
        this.delete = delete;
        this.edit = edit;
        this.bottomLayout = llBottom;
        this.suspend = suspend;
    }

    @Override
    @NonNull
    public NestedScrollView getRoot() {
        return root;
    }

    @NonNull
    public static ItemActionsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemActionsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_actions, parent, false);
        // Requires a non-null parent when attachToParent is true, because parent.addView is called
        // on it directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemActionsBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.delete;
            TextView delete = ViewBindings.findChildViewById(rootView, id);
            if (delete != null) {
                id = R.id.edit;
                TextView edit = ViewBindings.findChildViewById(rootView, id);
                if (edit != null) {
                    id = R.id.ll_bottom;
                    LinearLayout llBottom = ViewBindings.findChildViewById(rootView, id);
                    if (llBottom != null) {
                        id = R.id.suspend;
                        TextView suspend = ViewBindings.findChildViewById(rootView, id);
                        if (suspend != null) {
                            // Casting the root to NestedScrollView means bind accepts only this
                            // layout's top view, not one of its children.
                            return new ItemActionsBinding((NestedScrollView) rootView, delete, edit,
                                    llBottom, suspend);
                        }
                    }
                }
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

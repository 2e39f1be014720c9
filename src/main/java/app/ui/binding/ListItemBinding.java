/*
 * Binds the list_item layout, a ConstraintLayout row with an expand button, an icon, a favorite
 * marker and a selection checkbox, to typed fields. inflate creates the row and passes it to bind.
 * bind looks up the four children in a fixed order and builds the holder only when every one is
 * found; the first missing id aborts with an exception naming it. The container field is not
 * looked up but is the root view itself.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.R;

public final class ListItemBinding implements ViewBinding {

    /**
     * The same object that getRoot returns: bind casts rootView into this field rather than
     * searching for an id.
     */
    @NonNull
    public final ConstraintLayout contentLinearContainer;

    @NonNull
    public final ImageButton itemExpandAction;

    @NonNull
    public final ImageView itemIcon;

    @NonNull
    public final ImageView itemIconFavorite;

    @NonNull
    public final CheckBox itemSelect;

    @NonNull
    private final ConstraintLayout root;

    private ListItemBinding(@NonNull ConstraintLayout rootView,
            @NonNull ConstraintLayout contentLinearContainer,
            @NonNull ImageButton itemExpandAction, @NonNull ImageView itemIcon,
            @NonNull ImageView itemIconFavorite, @NonNull CheckBox itemSelect) {
        this.root = rootView;
        this.contentLinearContainer = contentLinearContainer;
        this.itemExpandAction = itemExpandAction;
        this.itemIcon = itemIcon;
        this.itemIconFavorite = itemIconFavorite;
        this.itemSelect = itemSelect;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return this.root;
    }

    /**
     * Casts the root before any lookup, so a root of another type fails with ClassCastException
     * before any missing child is reported. The order is item_expand_action, item_icon,
     * item_icon_favorite, item_select: if both item_icon and item_select are absent, only
     * item_icon is reported, because the nesting stops at the second step.
     */
    @NonNull
    public static ListItemBinding bind(@NonNull View rootView) {
        String resourceName;
        ConstraintLayout contentLinearContainer = (ConstraintLayout) rootView;
        final int id = R.id.item_expand_action;
        ImageButton itemExpandAction = ViewBindings.findChildViewById(rootView, id);
        if (itemExpandAction != null) {
            final int id2 = R.id.item_icon;
            ImageView itemIcon = ViewBindings.findChildViewById(rootView, id2);
            if (itemIcon != null) {
                final int id3 = R.id.item_icon_favorite;
                ImageView itemIconFavorite = ViewBindings.findChildViewById(rootView, id3);
                if (itemIconFavorite != null) {
                    final int id4 = R.id.item_select;
                    CheckBox itemSelect = ViewBindings.findChildViewById(rootView, id4);
                    if (itemSelect != null) {
                        // contentLinearContainer is passed twice, once as the root and once as the
                        // container field, so both hold one instance.
                        return new ListItemBinding(contentLinearContainer, contentLinearContainer,
                                itemExpandAction, itemIcon, itemIconFavorite, itemSelect);
                    }
                    resourceName = rootView.getResources().getResourceName(id4);
                } else {
                    resourceName = rootView.getResources().getResourceName(id3);
                }
            } else {
                resourceName = rootView.getResources().getResourceName(id2);
            }
        } else {
            resourceName = rootView.getResources().getResourceName(id);
        }
        // Reached from any of the four else-branches, with resourceName set to the one id whose
        // lookup failed.
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @NonNull
    public static ListItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * attachToParent true requires a non-null parent, because the view is added with addView after
     * inflation. Passing the parent to inflate with false only lets it supply layout params.
     */
    @NonNull
    public static ListItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.list_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}

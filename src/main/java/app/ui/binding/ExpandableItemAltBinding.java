/*
 * Binds the alternate expandable item layout to typed fields: a ConstraintLayout root plus an
 * expand button, two image views and a selection checkbox. inflate creates the view tree,
 * optionally adds it to a parent, and delegates to bind. bind looks up the four children in a
 * fixed order and constructs the binding only when all are present. contentLinearContainer is
 * never looked up; it is the root itself.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.galsario.remote.R;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ExpandableItemAltBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Refers to the same ConstraintLayout as rootView, because bind passes the root for both
     * constructor arguments.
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

    private ExpandableItemAltBinding(@NonNull ConstraintLayout rootView,
                                     @NonNull ConstraintLayout contentLinearContainer,
                                     @NonNull ImageButton itemExpandAction,
                                     @NonNull ImageView itemIcon, @NonNull ImageView itemIconFavorite,
                                     @NonNull CheckBox itemSelect) {
        this.rootView = rootView;
        this.contentLinearContainer = contentLinearContainer;
        this.itemExpandAction = itemExpandAction;
        this.itemIcon = itemIcon;
        this.itemIconFavorite = itemIconFavorite;
        this.itemSelect = itemSelect;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ExpandableItemAltBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ExpandableItemAltBinding inflate(@NonNull LayoutInflater inflater,
                                                   @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent, when given, only informs layout params here. The view is added to it below
        // if requested, and attachToParent true needs a non-null parent.
        View root = inflater.inflate(R.layout.expandable_item_alt, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ExpandableItemAltBinding bind(@NonNull View rootView) {
        // Casting first means a root that is not a ConstraintLayout throws ClassCastException
        // before any child lookup runs.
        ConstraintLayout constraintLayout = (ConstraintLayout) rootView;
        // id is reassigned before each lookup so that, on failure, it names the view that was not
        // found. Lookups stop at the first null: a missing item_icon leaves id at R.id.item_icon,
        // and item_icon_favorite and item_select are never searched.
        int id = R.id.item_expand_action;
        ImageButton itemExpandAction = ViewBindings.findChildViewById(rootView, id);
        if (itemExpandAction != null) {
            id = R.id.item_icon;
            ImageView itemIcon = ViewBindings.findChildViewById(rootView, id);
            if (itemIcon != null) {
                id = R.id.item_icon_favorite;
                ImageView itemIconFavorite = ViewBindings.findChildViewById(rootView, id);
                if (itemIconFavorite != null) {
                    id = R.id.item_select;
                    CheckBox itemSelect = ViewBindings.findChildViewById(rootView, id);
                    if (itemSelect != null) {
                        return new ExpandableItemAltBinding(constraintLayout, constraintLayout, itemExpandAction,
                                itemIcon, itemIconFavorite, itemSelect);
                    }
                }
            }
        }
        // getResourceName turns the numeric id into its full resource name for the exception text.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

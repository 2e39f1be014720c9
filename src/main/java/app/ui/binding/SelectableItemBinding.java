/*
 * Binds the selectable_item layout: a ConstraintLayout root with an ImageButton, two ImageViews
 * and a CheckBox. inflate builds the tree, may add the root to a parent, and passes it to bind,
 * which resolves each child and throws at the first one that is absent. The root is available both
 * as getRoot and as contentLinearContainer.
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

public final class SelectableItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Holds the root ConstraintLayout itself, the same object getRoot returns.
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

  private SelectableItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout contentLinearContainer, @NonNull ImageButton itemExpandAction,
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
  public static SelectableItemBinding bind(@NonNull View rootView) {
    // Taken by cast because the child search skips the root; the cast comes before any lookup, so
    // a wrong root type fails before any missing id is checked.
    ConstraintLayout contentLinearContainer = (ConstraintLayout) rootView;

    // Each lookup throws at once instead of breaking out of a labeled block, so the order
    // item_expand_action, item_icon, item_icon_favorite, item_select decides which id is reported
    // when several are missing.
    int id = R.id.item_expand_action;
    ImageButton itemExpandAction = ViewBindings.findChildViewById(rootView, id);
    if (itemExpandAction == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    id = R.id.item_icon;
    // A view with this id that is not an ImageView throws ClassCastException at this assignment
    // rather than being treated as missing.
    ImageView itemIcon = ViewBindings.findChildViewById(rootView, id);
    if (itemIcon == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    id = R.id.item_icon_favorite;
    ImageView itemIconFavorite = ViewBindings.findChildViewById(rootView, id);
    if (itemIconFavorite == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    id = R.id.item_select;
    CheckBox itemSelect = ViewBindings.findChildViewById(rootView, id);
    if (itemSelect == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // Reached only when all four children were found, so every NonNull field is filled.
    return new SelectableItemBinding((ConstraintLayout) rootView, contentLinearContainer,
        itemExpandAction, itemIcon, itemIconFavorite, itemSelect);
  }

  @NonNull
  public static SelectableItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SelectableItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent is given only for layout params; attaching through addView keeps the returned view
    // the item root that bind expects, and a true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.selectable_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}

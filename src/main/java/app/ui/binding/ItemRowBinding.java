/*
 * Wraps one item_row, a ConstraintLayout row with a name text, a select check box and a statues
 * text, used both on its own and for the included rows of ConfigFormBinding. bind checks the three
 * children, and the constructor adds alternate field names for the same views.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.R;

public final class ItemRowBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CheckBox checkBox;

  @NonNull
  public final View disabledMask;

  @NonNull
  public final TextView title;

  /**
   * container is the root itself: bind casts rootView and passes it twice, so container and
   * getRoot return one object.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final TextView name;

  @NonNull
  public final CheckBox select;

  @NonNull
  public final TextView statues;

  private ItemRowBinding(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout container,
      @NonNull TextView name, @NonNull CheckBox select, @NonNull TextView statues) {
    this.rootView = rootView;
    this.container = container;
    this.name = name;
    this.select = select;
    this.statues = statues;
    // checkBox and title are aliases of select and name, not separate views.
    this.checkBox = this.select;
    // disabled_mask is looked up here with findViewById on the root rather than in bind, so bind's
    // missing-id check does not cover it.
    this.disabledMask = this.rootView.findViewById(R.id.disabled_mask);
    this.title = this.name;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemRowBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRowBinding bind(@NonNull View rootView) {
    // Looks up each required child view in turn; the first missing id is reported.
    int id;
    missingId: {
      // The cast comes before any lookup, so a root that is not a ConstraintLayout fails with
      // ClassCastException before any id is checked.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.select;
      CheckBox select = ViewBindings.findChildViewById(rootView, id);
      if (select == null) {
        break missingId;
      }

      id = R.id.statues;
      TextView statues = ViewBindings.findChildViewById(rootView, id);
      if (statues == null) {
        break missingId;
      }

      return new ItemRowBinding((ConstraintLayout) rootView, container, name, select, statues);
    }
    // id here is whichever of name, select or statues was checked first and not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

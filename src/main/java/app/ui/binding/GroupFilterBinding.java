/*
 * Binds the group_filter layout, whose root is a LinearLayout, to typed fields for its arrow image
 * and name text. inflate inflates the layout and calls bind, which checks the arrow first and then
 * the name and throws with the resource name of the first missing id. groupFilterLayout is the
 * root itself, not a separate child, so it and getRoot return the same view.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.galsario.remote.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class GroupFilterBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView groupFilterArrow;

  @NonNull
  public final LinearLayout groupFilterLayout;

  @NonNull
  public final TextView groupFilterName;

  private GroupFilterBinding(@NonNull LinearLayout rootView, @NonNull ImageView groupFilterArrow,
      @NonNull LinearLayout groupFilterLayout, @NonNull TextView groupFilterName) {
    this.rootView = rootView;
    this.groupFilterArrow = groupFilterArrow;
    this.groupFilterLayout = groupFilterLayout;
    this.groupFilterName = groupFilterName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GroupFilterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GroupFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.group_filter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GroupFilterBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.group_filter_arrow;
      ImageView groupFilterArrow = ViewBindings.findChildViewById(rootView, id);
      if (groupFilterArrow == null) {
        break missingId;
      }

      // No lookup is needed here: the field is the root view cast to LinearLayout, so it cannot be
      // missing, and id keeps its previous value.
      LinearLayout groupFilterLayout = (LinearLayout) rootView;

      id = R.id.group_filter_name;
      TextView groupFilterName = ViewBindings.findChildViewById(rootView, id);
      if (groupFilterName == null) {
        break missingId;
      }

      return new GroupFilterBinding((LinearLayout) rootView, groupFilterArrow, groupFilterLayout,
          groupFilterName);
    }
    // If both children are absent only the arrow's id is reported, since its check runs first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

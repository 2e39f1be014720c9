/*
 * Gives typed access to the views of the modifier_key layout. inflate builds the layout and hands
 * its root to bind, which looks up the two check boxes and the radio group by ID and wraps them
 * with the LinearLayout root. The fields are final and set once, so a binding stays tied to the
 * views it was built from.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.R;

public final class ModifierKeyBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox leftButton;

  @NonNull
  public final CheckBox rightButton;

  @NonNull
  public final RadioGroup sideGroup;

  private ModifierKeyBinding(@NonNull LinearLayout rootView,
      @NonNull CheckBox leftButton,
      @NonNull CheckBox rightButton,
      @NonNull RadioGroup sideGroup) {
    this.rootView = rootView;
    this.leftButton = leftButton;
    this.rightButton = rightButton;
    this.sideGroup = sideGroup;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ModifierKeyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ModifierKeyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attachToParent false, so the root takes layout params from the
    // parent without being added to it. The next step adds it only when asked, and that step needs
    // a non-null parent.
    View root = inflater.inflate(R.layout.modifier_key, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ModifierKeyBinding bind(@NonNull View rootView) {
    int id;
    // id holds the last ID tried, so after a break the exception names the first view not found,
    // checked in the order left, right, side group.
    missingId: {
      id = R.id.left_button;
      CheckBox leftButton = ViewBindings.findChildViewById(rootView, id);
      if (leftButton == null) {
        break missingId;
      }

      id = R.id.right_button;
      CheckBox rightButton = ViewBindings.findChildViewById(rootView, id);
      if (rightButton == null) {
        break missingId;
      }

      id = R.id.side_group;
      RadioGroup sideGroup = ViewBindings.findChildViewById(rootView, id);
      if (sideGroup == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a LinearLayout.
      return new ModifierKeyBinding((LinearLayout) rootView, leftButton, rightButton, sideGroup);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

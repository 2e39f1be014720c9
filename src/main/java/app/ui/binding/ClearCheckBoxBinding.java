/*
 * Binds the l_clear_check_box layout to typed fields. inflate builds the view tree and hands its
 * root to bind, which looks up the one required CheckBox by id and either returns a binding or
 * throws a NullPointerException naming the missing id. The binding holds the root LinearLayout and
 * that CheckBox, reachable under two field names.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.R;

public final class ClearCheckBoxBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox clearButton;

  @NonNull
  public final CheckBox btnClear;

  private ClearCheckBoxBinding(@NonNull LinearLayout rootView, @NonNull CheckBox btnClear) {
    this.rootView = rootView;
    this.btnClear = btnClear;
    // clearButton and btnClear refer to the same CheckBox, so a checked state or listener set
    // through one is seen through the other.
    this.clearButton = this.btnClear;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ClearCheckBoxBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ClearCheckBoxBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false returns the layout's own root rather than the parent, while
    // passing parent still lets the inflater build layout parameters for it.
    android.view.View root = inflater.inflate(R.layout.l_clear_check_box, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ClearCheckBoxBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.btn_clear;
      CheckBox btnClear = ViewBindings.findChildViewById(rootView, id);
      if (btnClear == null) {
        break missingId;
      }

      return new ClearCheckBoxBinding((LinearLayout) rootView, btnClear);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

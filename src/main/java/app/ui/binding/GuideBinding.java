/*
 * Binds the guide layout, a LinearLayout root holding a confirm button and a text view. bind looks
 * up btn_guide_ok and then tv_guide_text, throws with the first missing id's resource name, and
 * both inflate overloads route through it after inflating. The close field is not looked up
 * separately: the constructor points it at the same button as okButton, so listeners set through
 * either field act on one view.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.button.MaterialButton;
import com.galsario.remote.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class GuideBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton close;

  @NonNull
  public final MaterialButton okButton;

  @NonNull
  public final TextView guideTextView;

  private GuideBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton okButton,
      @NonNull TextView guideTextView) {
    this.rootView = rootView;
    this.okButton = okButton;
    this.guideTextView = guideTextView;
    // Assigned after okButton so it copies the reference already set; a click listener set through
    // close replaces one set through okButton.
    this.close = this.okButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GuideBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GuideBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.guide, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GuideBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.btn_guide_ok;
      MaterialButton okButton = ViewBindings.findChildViewById(rootView, id);
      if (okButton == null) {
        break missingId;
      }

      id = R.id.tv_guide_text;
      TextView guideTextView = ViewBindings.findChildViewById(rootView, id);
      if (guideTextView == null) {
        break missingId;
      }

      return new GuideBinding((LinearLayout) rootView, okButton, guideTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

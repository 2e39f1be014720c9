/*
 * Binds the guide dialog layout, whose root is a ConstraintLayout, to fields for its close and
 * sign-in buttons, image, title texts and a nested steps section. Both inflate overloads create
 * the layout and then call bind, and bind can also wrap a tree that already exists. bind resolves
 * the views in a fixed order, and the steps container is wrapped in its own StepsBinding partway
 * through. A missing view raises a NullPointerException naming the first absent ID.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.galsario.remote.R;

public final class GuideDialogBinding implements ViewBinding {
  @NonNull private final ConstraintLayout rootView;

  @NonNull public final ImageButton closeButton;

  @NonNull public final MaterialButton signInButton;

  @NonNull public final ImageView guideImage;

  /**
   * Holds a nested binding rather than a plain view. Its own views are reached through this
   * object, not through fields of this class.
   */
  @NonNull public final StepsBinding stepsLayout;

  @NonNull public final TextView subtitleText;

  @NonNull public final TextView titleText;

  private GuideDialogBinding(@NonNull ConstraintLayout rootView, @NonNull ImageButton closeButton,
      @NonNull MaterialButton signInButton, @NonNull ImageView guideImage,
      @NonNull StepsBinding stepsLayout, @NonNull TextView subtitleText,
      @NonNull TextView titleText) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.signInButton = signInButton;
    this.guideImage = guideImage;
    this.stepsLayout = stepsLayout;
    this.subtitleText = subtitleText;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GuideDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching, so placing getRoot() in a hierarchy is left to the
    // caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GuideDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only for layout parameters, because the third argument is false. With
    // attachToParent true the view is added below, which requires a non-null parent.
    View root = inflater.inflate(R.layout.guide_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GuideDialogBinding bind(@NonNull View rootView) {
    // Each lookup stores its ID first so a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.btn_close;
      ImageButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.btn_signed_in;
      MaterialButton signInButton = ViewBindings.findChildViewById(rootView, id);
      if (signInButton == null) {
        break missingId;
      }

      id = R.id.img_guide;
      ImageView guideImage = ViewBindings.findChildViewById(rootView, id);
      if (guideImage == null) {
        break missingId;
      }

      id = R.id.layout_steps;
      // The included section is first found as a plain View, and only its presence is checked
      // here.
      View stepsLayout = ViewBindings.findChildViewById(rootView, id);
      if (stepsLayout == null) {
        break missingId;
      }
      // StepsBinding.bind runs before the remaining lookups. Any exception it throws propagates
      // directly and does not pass through the missing-view path below.
      StepsBinding binding_stepsLayout = StepsBinding.bind(stepsLayout);

      id = R.id.tv_subtitle;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws ClassCastException after every
      // lookup has passed.
      return new GuideDialogBinding((ConstraintLayout) rootView, closeButton, signInButton,
          guideImage, binding_stepsLayout, subtitleText, titleText);
    }
    // id still holds the lookup that broke out of the block. For example, a dialog without its
    // sign-in button is reported with a name ending in id/btn_signed_in.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

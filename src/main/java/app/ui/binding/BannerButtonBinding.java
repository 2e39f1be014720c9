/*
 * Holds typed references to the views of the banner_button layout: inflate turns the layout into
 * views, may add the root to a parent, and hands it to bind, which looks up the icon button and
 * the message text. If either of those views is absent, bind throws instead of returning a
 * binding. The banner field and getRoot both return the root view itself, cast to
 * ConstraintLayout.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.R;

public final class BannerButtonBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout banner;

  @NonNull
  public final ImageButton buttonIcon;

  @NonNull
  public final TextView message;

  private BannerButtonBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout banner, @NonNull ImageButton buttonIcon,
      @NonNull TextView message) {
    this.rootView = rootView;
    this.banner = banner;
    this.buttonIcon = buttonIcon;
    this.message = message;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BannerButtonBinding bind(@NonNull View rootView) {
    // Set before each lookup, so after a break out of the labeled block it holds the id of the
    // first missing view, which getResourceName turns into a readable resource name for the
    // exception.
    int id;
    missingId: {
      // The root is cast rather than searched for, because findChildViewById looks only among the
      // root's descendants; a root that is not a ConstraintLayout throws ClassCastException here.
      ConstraintLayout banner = (ConstraintLayout) rootView;

      id = R.id.button_icon;
      ImageButton buttonIcon = ViewBindings.findChildViewById(rootView, id);
      if (buttonIcon == null) {
        break missingId;
      }

      id = R.id.message;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      return new BannerButtonBinding((ConstraintLayout) rootView, banner, buttonIcon, message);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static BannerButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BannerButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches: parent only supplies layout params for the root, and attaching
    // is done by addView below, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.banner_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}

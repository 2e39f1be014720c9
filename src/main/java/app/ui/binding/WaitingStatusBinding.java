/*
 * Binds the waiting-status screen, whose root is a ConstraintLayout, to fields for its close
 * button, guide image, nested steps section, status container, progress bar and five texts. Both
 * inflate overloads inflate the layout and then call bind, and bind also wraps an existing tree.
 * bind resolves the views in a fixed order, wraps the steps container in a StepsBinding as soon as
 * it is found, and throws a NullPointerException naming the first missing ID. Any returned
 * instance therefore has every field set.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.R;

public final class WaitingStatusBinding implements ViewBinding {
  @NonNull private final ConstraintLayout rootView;

  @NonNull public final ImageButton closeButton;

  @NonNull public final ImageView guideImage;

  /**
   * A nested binding, so the steps section's own views are reached through this object rather than
   * through fields of this class.
   */
  @NonNull public final StepsBinding stepsLayout;

  @NonNull public final LinearLayout waitingStatusLayout;

  @NonNull public final ProgressBar progressBar;

  @NonNull public final TextView statusText;

  @NonNull public final TextView subtitleText;

  @NonNull public final TextView timeoutWarningText;

  @NonNull public final TextView titleText;

  @NonNull public final TextView waitingText;

  private WaitingStatusBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton closeButton, @NonNull ImageView guideImage,
      @NonNull StepsBinding stepsLayout, @NonNull LinearLayout waitingStatusLayout,
      @NonNull ProgressBar progressBar, @NonNull TextView statusText,
      @NonNull TextView subtitleText, @NonNull TextView timeoutWarningText,
      @NonNull TextView titleText, @NonNull TextView waitingText) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.guideImage = guideImage;
    this.stepsLayout = stepsLayout;
    this.waitingStatusLayout = waitingStatusLayout;
    this.progressBar = progressBar;
    this.statusText = statusText;
    this.subtitleText = subtitleText;
    this.timeoutWarningText = timeoutWarningText;
    this.titleText = titleText;
    this.waitingText = waitingText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WaitingStatusBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching, so the caller must add getRoot() to a hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WaitingStatusBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only provides layout parameters, because the third argument is false. When
    // attachToParent is true the view is added below, which requires a non-null parent.
    View root = inflater.inflate(R.layout.waiting_status, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WaitingStatusBinding bind(@NonNull View rootView) {
    // Each lookup stores its ID first so a missing view can be named in the exception.
    int id;
    // Once any lookup fails, the block is left immediately with id naming that view, and the later
    // lookups do not run.
    missingId: {
      id = R.id.btn_close;
      ImageButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.img_guide;
      ImageView guideImage = ViewBindings.findChildViewById(rootView, id);
      if (guideImage == null) {
        break missingId;
      }

      id = R.id.layout_steps;
      // The included section is found as a plain View, and only the presence of its container is
      // checked here.
      View stepsLayout = ViewBindings.findChildViewById(rootView, id);
      if (stepsLayout == null) {
        break missingId;
      }
      // StepsBinding.bind runs before the remaining lookups, and any exception it throws
      // propagates as is rather than through the missing-view path.
      StepsBinding binding_stepsLayout = StepsBinding.bind(stepsLayout);

      id = R.id.layout_waiting_status;
      LinearLayout waitingStatusLayout = ViewBindings.findChildViewById(rootView, id);
      if (waitingStatusLayout == null) {
        break missingId;
      }

      id = R.id.progress_loading;
      // If the view with this ID is not a ProgressBar, the assignment throws ClassCastException
      // rather than taking the missing-view path.
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.tv_status_info;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      id = R.id.tv_subtitle;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.tv_timeout_warning;
      TextView timeoutWarningText = ViewBindings.findChildViewById(rootView, id);
      if (timeoutWarningText == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.tv_waiting_text;
      TextView waitingText = ViewBindings.findChildViewById(rootView, id);
      if (waitingText == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout; any other type fails this cast after all ten lookups
      // have passed.
      return new WaitingStatusBinding((ConstraintLayout) rootView, closeButton, guideImage,
          binding_stepsLayout, waitingStatusLayout, progressBar, statusText, subtitleText,
          timeoutWarningText, titleText, waitingText);
    }
    // Reached only through a break. A screen without its timeout warning, for example, is reported
    // with a name ending in id/tv_timeout_warning.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

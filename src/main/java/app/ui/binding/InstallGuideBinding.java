/*
 * Gives typed access to the views of the install_guide layout: the close, share and installed
 * buttons, an image, a link box with its text, a title, a subtitle and a nested steps layout.
 * inflate creates the tree and passes it to bind. bind resolves each child by id, wraps the steps
 * view in its own StepsBinding and stops at the first missing view with a NullPointerException.
 * The result's fields are final and set only by the private constructor.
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

public final class InstallGuideBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton closeButton;

  @NonNull
  public final ImageView guideImage;

  @NonNull
  public final MaterialButton installedButton;

  @NonNull
  public final ConstraintLayout linkBoxLayout;

  @NonNull
  public final TextView linkText;

  @NonNull
  public final ImageButton shareButton;

  @NonNull
  public final StepsBinding stepsLayout;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final TextView titleText;

  private InstallGuideBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton btnClose, @NonNull MaterialButton btnInstalled,
      @NonNull ImageButton btnShare, @NonNull ImageView imgGuide,
      @NonNull ConstraintLayout layoutLinkBox, @NonNull StepsBinding layoutSteps,
      @NonNull TextView tvLink, @NonNull TextView tvSubtitleDescription,
      @NonNull TextView tvTitleDescription) {
    this.rootView = rootView;
    this.closeButton = btnClose;
    this.installedButton = btnInstalled;
    this.shareButton = btnShare;
    this.guideImage = imgGuide;
    this.linkBoxLayout = layoutLinkBox;
    this.stepsLayout = layoutSteps;
    this.linkText = tvLink;
    this.subtitleText = tvSubtitleDescription;
    this.titleText = tvTitleDescription;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InstallGuideBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InstallGuideBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view itself; attaching is left to addView below, which needs
    // a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.install_guide, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InstallGuideBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      // Some resource ids differ from the field names. guideCloseButton fills closeButton,
      // titleDescription fills titleText and subtitleDescription fills subtitleText, so a layout
      // edit must keep these ids and not the field names.
      id = R.id.guideCloseButton;
      ImageButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.installedButton;
      MaterialButton installedButton = ViewBindings.findChildViewById(rootView, id);
      if (installedButton == null) {
        break missingId;
      }

      id = R.id.shareButton;
      ImageButton shareButton = ViewBindings.findChildViewById(rootView, id);
      if (shareButton == null) {
        break missingId;
      }

      id = R.id.guideImage;
      ImageView guideImage = ViewBindings.findChildViewById(rootView, id);
      if (guideImage == null) {
        break missingId;
      }

      id = R.id.linkBoxLayout;
      ConstraintLayout linkBoxLayout = ViewBindings.findChildViewById(rootView, id);
      if (linkBoxLayout == null) {
        break missingId;
      }

      id = R.id.stepsLayout;
      // The steps child is fetched as a plain View because its typed fields come from
      // StepsBinding.bind on the next line.
      View stepsLayout = ViewBindings.findChildViewById(rootView, id);
      if (stepsLayout == null) {
        break missingId;
      }
      // This runs before linkText, subtitleText and titleText are checked. Anything
      // StepsBinding.bind throws therefore surfaces before a missing view later in the list is
      // reported.
      StepsBinding binding_stepsLayout = StepsBinding.bind(stepsLayout);

      id = R.id.linkText;
      TextView linkText = ViewBindings.findChildViewById(rootView, id);
      if (linkText == null) {
        break missingId;
      }

      id = R.id.subtitleDescription;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.titleDescription;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // The constructor takes the buttons first and the image and layouts after, an order that
      // differs from the field declarations, so the arguments must be kept in this sequence.
      return new InstallGuideBinding((ConstraintLayout) rootView, closeButton, installedButton,
          shareButton, guideImage, linkBoxLayout, binding_stepsLayout, linkText, subtitleText,
          titleText);
    }
    // If the subtitle is the first missing view, for example, id holds R.id.subtitleDescription
    // and the message names subtitleDescription, not subtitleText.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

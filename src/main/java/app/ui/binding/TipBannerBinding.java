/*
 * Gives typed access to the tip_banner layout, which has a close button, an icon and a text under
 * a FrameLayout root. inflate creates the tree and hands it to bind. bind looks up the three
 * children in order and throws NullPointerException naming the first one that is absent, so an
 * instance holds three non-null views.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.R;

public final class TipBannerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button tipCloseButton;

  @NonNull
  public final ImageView tipIcon;

  @NonNull
  public final TextView tipText;

  private TipBannerBinding(@NonNull FrameLayout rootView, @NonNull Button btTipClose,
      @NonNull ImageView ivTipIcon, @NonNull TextView tvTipTxt) {
    this.rootView = rootView;
    this.tipCloseButton = btTipClose;
    this.tipIcon = ivTipIcon;
    this.tipText = tvTipTxt;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TipBannerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TipBannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, and the root is added to parent afterwards.
    // attachToParent set to true with a null parent therefore fails at addView.
    View root = inflater.inflate(R.layout.tip_banner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TipBannerBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      // The close button is checked first, so if it and the icon are both missing, only
      // tipCloseButton is reported.
      id = R.id.tipCloseButton;
      Button tipCloseButton = ViewBindings.findChildViewById(rootView, id);
      if (tipCloseButton == null) {
        break missingId;
      }

      id = R.id.tipIcon;
      ImageView tipIcon = ViewBindings.findChildViewById(rootView, id);
      if (tipIcon == null) {
        break missingId;
      }

      id = R.id.tipText;
      TextView tipText = ViewBindings.findChildViewById(rootView, id);
      if (tipText == null) {
        break missingId;
      }

      // A root that is not a FrameLayout makes this cast throw ClassCastException even when all
      // three children exist.
      return new TipBannerBinding((FrameLayout) rootView, tipCloseButton, tipIcon, tipText);
    }
    // If only tipText is missing, id holds R.id.tipText and the message names that id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

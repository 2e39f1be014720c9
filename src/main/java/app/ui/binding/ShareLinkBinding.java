/*
 * Binds the share_link layout: a ConstraintLayout root with close, copy and share image buttons, a
 * TabLayout, link and pin-code layouts, title, name and expiry texts, and a loading image. bind
 * resolves nineteen children through one labelled block in a fixed order and throws with the
 * resource name of the first missing one; only after that does the constructor run. The
 * constructor stores those nineteen views and then fills eleven more fields with findViewById on
 * the root, which bind never checks. Fields are final, so a binding is fixed to one view tree, and
 * both inflate overloads route through bind.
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
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.tabs.TabLayout;
import com.galsario.remote.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import android.widget.LinearLayout;
import com.google.android.material.button.MaterialButton;

public final class ShareLinkBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The fields from doneButton to supportLink are filled by the constructor's findViewById calls
   * rather than by bind, so their presence is not enforced when binding.
   */
  @NonNull
  public final MaterialButton doneButton;

  @NonNull
  public final TextView expiresAt;

  @NonNull
  public final LinearLayout linkPanel;

  @NonNull
  public final ImageView loadingIcon;

  @NonNull
  public final TextView pinCode;

  @NonNull
  public final TextView pinExpireTime;

  @NonNull
  public final LinearLayout pinPanel;

  @NonNull
  public final TextView pinUrl;

  @NonNull
  public final TextView sessionName;

  @NonNull
  public final MaterialButton shareButton;

  @NonNull
  public final TextView supportLink;

  /**
   * The fields from closeButton to titleView match the constructor parameters one to one. Each one
   * is known to be found, because bind throws before construction if any is absent.
   */
  @NonNull
  public final ImageButton closeButton;

  @NonNull
  public final ImageButton copyLinkButton;

  @NonNull
  public final ImageButton copyPinButton;

  @NonNull
  public final ImageButton shareLinkButton;

  @NonNull
  public final ImageView pinLoadingView;

  @NonNull
  public final LinearLayoutCompat linkLayout;

  @NonNull
  public final LinearLayoutCompat pinCodeLayout;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final TextView copyView;

  @NonNull
  public final TextView copyLinkView;

  @NonNull
  public final TextView linkView;

  @NonNull
  public final TextView linkExpiredView;

  @NonNull
  public final TextView linkTitleView;

  @NonNull
  public final TextView nameView;

  @NonNull
  public final TextView pinCodeView;

  @NonNull
  public final TextView pinExpiredView;

  @NonNull
  public final TextView pinTitleView;

  @NonNull
  public final TextView shareLinkView;

  @NonNull
  public final TextView titleView;

  /**
   * The parameter order must match the call in bind; many adjacent parameters share a type such as
   * TextView, so swapping two arguments still compiles but binds the wrong views.
   */
  private ShareLinkBinding(@NonNull ConstraintLayout rootView, @NonNull ImageButton closeButton,
      @NonNull ImageButton copyLinkButton, @NonNull ImageButton copyPinButton,
      @NonNull ImageButton shareLinkButton, @NonNull ImageView pinLoadingView,
      @NonNull LinearLayoutCompat linkLayout, @NonNull LinearLayoutCompat pinCodeLayout,
      @NonNull TabLayout tabLayout, @NonNull TextView copyView, @NonNull TextView copyLinkView,
      @NonNull TextView linkView, @NonNull TextView linkExpiredView,
      @NonNull TextView linkTitleView, @NonNull TextView nameView, @NonNull TextView pinCodeView,
      @NonNull TextView pinExpiredView, @NonNull TextView pinTitleView,
      @NonNull TextView shareLinkView, @NonNull TextView titleView) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.copyLinkButton = copyLinkButton;
    this.copyPinButton = copyPinButton;
    this.shareLinkButton = shareLinkButton;
    this.pinLoadingView = pinLoadingView;
    this.linkLayout = linkLayout;
    this.pinCodeLayout = pinCodeLayout;
    this.tabLayout = tabLayout;
    this.copyView = copyView;
    this.copyLinkView = copyLinkView;
    this.linkView = linkView;
    this.linkExpiredView = linkExpiredView;
    this.linkTitleView = linkTitleView;
    this.nameView = nameView;
    this.pinCodeView = pinCodeView;
    this.pinExpiredView = pinExpiredView;
    this.pinTitleView = pinTitleView;
    this.shareLinkView = shareLinkView;
    this.titleView = titleView;
    // These lookups search from rootView, so they must stay after it is assigned; findViewById
    // checks the root itself as well as its whole subtree.
    this.doneButton = this.rootView.findViewById(R.id.done_button);
    this.expiresAt = this.rootView.findViewById(R.id.expires_at);
    this.linkPanel = this.rootView.findViewById(R.id.link_panel);
    this.loadingIcon = this.rootView.findViewById(R.id.loading_icon);
    this.pinCode = this.rootView.findViewById(R.id.pin_code);
    this.pinExpireTime = this.rootView.findViewById(R.id.pin_expire_time);
    this.pinPanel = this.rootView.findViewById(R.id.pin_panel);
    this.pinUrl = this.rootView.findViewById(R.id.pin_url);
    this.sessionName = this.rootView.findViewById(R.id.session_name);
    this.shareButton = this.rootView.findViewById(R.id.share_button);
    this.supportLink = this.rootView.findViewById(R.id.support_link);
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so nothing is attached and the root's XML layout params are not
   * resolved against a container.
   */
  @NonNull
  public static ShareLinkBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ShareLinkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed here even when attaching, so the inflater returns the layout root and not
    // the parent, which bind needs for its ConstraintLayout cast.
    View root = inflater.inflate(R.layout.share_link, parent, false);
    if (attachToParent) {
      // With attachToParent true, a null parent makes this line throw NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ShareLinkBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      // Lookups follow the constructor's parameter order, and the first absent id ends the block:
      // if ib_copy_pin is missing, the close and copy-link buttons have been found, but id stays
      // R.id.ib_copy_pin for the message.
      id = R.id.ib_close;
      ImageButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.ib_copy_link;
      ImageButton copyLinkButton = ViewBindings.findChildViewById(rootView, id);
      if (copyLinkButton == null) {
        break missingId;
      }

      id = R.id.ib_copy_pin;
      ImageButton copyPinButton = ViewBindings.findChildViewById(rootView, id);
      if (copyPinButton == null) {
        break missingId;
      }

      id = R.id.ib_share_link;
      ImageButton shareLinkButton = ViewBindings.findChildViewById(rootView, id);
      if (shareLinkButton == null) {
        break missingId;
      }

      id = R.id.iv_pin_loading;
      ImageView pinLoadingView = ViewBindings.findChildViewById(rootView, id);
      if (pinLoadingView == null) {
        break missingId;
      }

      id = R.id.layout_link;
      LinearLayoutCompat linkLayout = ViewBindings.findChildViewById(rootView, id);
      if (linkLayout == null) {
        break missingId;
      }

      id = R.id.layout_pin_code;
      LinearLayoutCompat pinCodeLayout = ViewBindings.findChildViewById(rootView, id);
      if (pinCodeLayout == null) {
        break missingId;
      }

      // The TabLayout is required, so a layout without it fails here with tab_layout named in the
      // exception.
      id = R.id.tab_layout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.tv_copy;
      TextView copyView = ViewBindings.findChildViewById(rootView, id);
      if (copyView == null) {
        break missingId;
      }

      id = R.id.tv_copy_link;
      TextView copyLinkView = ViewBindings.findChildViewById(rootView, id);
      if (copyLinkView == null) {
        break missingId;
      }

      id = R.id.tv_link;
      TextView linkView = ViewBindings.findChildViewById(rootView, id);
      if (linkView == null) {
        break missingId;
      }

      id = R.id.tv_link_expired;
      TextView linkExpiredView = ViewBindings.findChildViewById(rootView, id);
      if (linkExpiredView == null) {
        break missingId;
      }

      id = R.id.tv_link_title;
      TextView linkTitleView = ViewBindings.findChildViewById(rootView, id);
      if (linkTitleView == null) {
        break missingId;
      }

      id = R.id.tv_name;
      TextView nameView = ViewBindings.findChildViewById(rootView, id);
      if (nameView == null) {
        break missingId;
      }

      id = R.id.tv_pin_code;
      TextView pinCodeView = ViewBindings.findChildViewById(rootView, id);
      if (pinCodeView == null) {
        break missingId;
      }

      id = R.id.tv_pin_expired;
      TextView pinExpiredView = ViewBindings.findChildViewById(rootView, id);
      if (pinExpiredView == null) {
        break missingId;
      }

      id = R.id.tv_pin_title;
      TextView pinTitleView = ViewBindings.findChildViewById(rootView, id);
      if (pinTitleView == null) {
        break missingId;
      }

      id = R.id.tv_share_link;
      TextView shareLinkView = ViewBindings.findChildViewById(rootView, id);
      if (shareLinkView == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      // Reached only after all nineteen lookups return non-null; the root cast throws
      // ClassCastException when bind is given a view that is not a ConstraintLayout.
      return new ShareLinkBinding((ConstraintLayout) rootView, closeButton, copyLinkButton,
          copyPinButton, shareLinkButton, pinLoadingView, linkLayout, pinCodeLayout, tabLayout,
          copyView, copyLinkView, linkView, linkExpiredView, linkTitleView, nameView, pinCodeView,
          pinExpiredView, pinTitleView, shareLinkView, titleView);
    }
    // Runs only after a break, so id is the id whose lookup failed and never one already found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

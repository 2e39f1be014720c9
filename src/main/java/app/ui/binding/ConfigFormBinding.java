/*
 * Inflates or wraps the config_form layout and keeps typed references to its apply and reset
 * texts, button layout, empty view and six rows. The inflate overloads build the view tree and
 * pass it to bind, which resolves every child in turn and fails fast on the first absent one. Each
 * row is an included item_row wrapped by ItemRowBinding.bind, so a row that lacks its own children
 * fails there instead. The private constructor only stores what bind found, and getRoot returns
 * the LinearLayout bind was given.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.R;

public final class ConfigFormBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView apply;

  @NonNull
  public final ConstraintLayout btnLayout;

  @NonNull
  public final ItemRowBinding computer;

  @NonNull
  public final ItemRowBinding device;

  @NonNull
  public final View emptyView;

  @NonNull
  public final ItemRowBinding group;

  @NonNull
  public final ItemRowBinding ip;

  @NonNull
  public final ItemRowBinding notes;

  @NonNull
  public final TextView reset;

  @NonNull
  public final ItemRowBinding user;

  private ConfigFormBinding(@NonNull LinearLayout rootView, @NonNull TextView apply,
      @NonNull ConstraintLayout btnLayout, @NonNull ItemRowBinding computer,
      @NonNull ItemRowBinding device, @NonNull View emptyView, @NonNull ItemRowBinding group,
      @NonNull ItemRowBinding ip, @NonNull ItemRowBinding notes, @NonNull TextView reset,
      @NonNull ItemRowBinding user) {
    this.rootView = rootView;
    this.apply = apply;
    this.btnLayout = btnLayout;
    this.computer = computer;
    this.device = device;
    this.emptyView = emptyView;
    this.group = group;
    this.ip = ip;
    this.notes = notes;
    this.reset = reset;
    this.user = user;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ConfigFormBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ConfigFormBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false still lets the parent supply layout parameters, but
    // returns the layout's own root rather than the parent, which bind needs so it can search
    // under it and cast it to LinearLayout.
    View root = inflater.inflate(R.layout.config_form, parent, false);
    // When attachToParent is true the caller must pass a non-null parent; the one-argument inflate
    // passes null with false, so it never reaches addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ConfigFormBinding bind(@NonNull View rootView) {
    // Looks up each required child view in turn; the first missing id is reported.
    int id;
    // Every failed lookup breaks out of this labeled block and skips the return; id still holds
    // the id that was being looked up, which the code after the block reports.
    missingId: {
      id = R.id.apply;
      TextView apply = ViewBindings.findChildViewById(rootView, id);
      if (apply == null) {
        break missingId;
      }

      id = R.id.btn_layout;
      ConstraintLayout btnLayout = ViewBindings.findChildViewById(rootView, id);
      if (btnLayout == null) {
        break missingId;
      }

      id = R.id.computer;
      View computerView = ViewBindings.findChildViewById(rootView, id);
      if (computerView == null) {
        break missingId;
      }
      // The row's own children are checked here, so if computer exists but lacks its select view,
      // ItemRowBinding.bind throws naming select, not computer.
      ItemRowBinding computer = ItemRowBinding.bind(computerView);

      id = R.id.device;
      View deviceView = ViewBindings.findChildViewById(rootView, id);
      if (deviceView == null) {
        break missingId;
      }
      ItemRowBinding device = ItemRowBinding.bind(deviceView);

      id = R.id.empty_view;
      View emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.group;
      View groupView = ViewBindings.findChildViewById(rootView, id);
      if (groupView == null) {
        break missingId;
      }
      ItemRowBinding group = ItemRowBinding.bind(groupView);

      id = R.id.ip;
      View ipView = ViewBindings.findChildViewById(rootView, id);
      if (ipView == null) {
        break missingId;
      }
      ItemRowBinding ip = ItemRowBinding.bind(ipView);

      id = R.id.notes;
      View notesView = ViewBindings.findChildViewById(rootView, id);
      if (notesView == null) {
        break missingId;
      }
      ItemRowBinding notes = ItemRowBinding.bind(notesView);

      id = R.id.reset;
      TextView reset = ViewBindings.findChildViewById(rootView, id);
      if (reset == null) {
        break missingId;
      }

      id = R.id.user;
      View userView = ViewBindings.findChildViewById(rootView, id);
      if (userView == null) {
        break missingId;
      }
      ItemRowBinding user = ItemRowBinding.bind(userView);

      // The cast requires the inflated root to be a LinearLayout; any other root type throws
      // ClassCastException even when all children are found.
      return new ConfigFormBinding((LinearLayout) rootView, apply, btnLayout, computer, device,
          emptyView, group, ip, notes, reset, user);
    }
    // getResourceName turns the numeric id back into its package:type/entry name, so if the device
    // row were missing the message would end in id/device.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

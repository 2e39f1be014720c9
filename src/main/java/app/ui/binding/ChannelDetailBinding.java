/*
 * Binds the channel_detail layout, whose root is a LinearLayoutCompat holding buttons, containers,
 * a title, plain views and many included check items. bind looks up each id below the root in a
 * fixed order and wraps every included item in a CheckItemBinding built by that class's own bind.
 * It then passes the results to the private constructor, so a binding exists only once every view
 * has been found. inflate creates the view tree from the layout resource, may add the root to a
 * parent, and then calls bind on it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.R;

/**
 * Its public fields are final and set once, so callers read them directly rather than looking
 * views up again.
 */
public final class ChannelDetailBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  /**
   * Each field of type CheckItemBinding wraps one included check item; its getRoot is the view
   * found under the matching id, and its checkbox and two text views are reached through it.
   */
  @NonNull
  public final CheckItemBinding activeItem;

  @NonNull
  public final CheckItemBinding androidItem;

  @NonNull
  public final Button btReset;

  @NonNull
  public final Button btShowResult;

  /**
   * Fields typed as plain View, such as the dividers, the lines and fakeEmpty, are found by id
   * like the others but offer callers only View methods.
   */
  @NonNull
  public final View channelDivider;

  @NonNull
  public final CheckItemBinding closedItem;

  @NonNull
  public final View divider;

  @NonNull
  public final CheckItemBinding expiredItem;

  @NonNull
  public final View fakeEmpty;

  @NonNull
  public final CheckItemBinding inQueueItem;

  @NonNull
  public final CheckItemBinding integrationItem;

  @NonNull
  public final View integrationLine;

  @NonNull
  public final CheckItemBinding iosItem;

  /**
   * The two LinearLayout containers are found by id like any other child; views added to them at
   * runtime are not held by any field of this binding.
   */
  @NonNull
  public final LinearLayout llChannelContainer;

  @NonNull
  public final LinearLayout llItemContainer;

  @NonNull
  public final CheckItemBinding macItem;

  @NonNull
  public final CheckItemBinding noDeviceItem;

  @NonNull
  public final CheckItemBinding primaryTechItem;

  @NonNull
  public final CheckItemBinding sosCallItem;

  @NonNull
  public final View sosCallLine;

  @NonNull
  public final CheckItemBinding supportFormItem;

  @NonNull
  public final View supportFormLine;

  @NonNull
  public final TextView tvChannelTitle;

  @NonNull
  public final CheckItemBinding waitingItem;

  @NonNull
  public final CheckItemBinding windowsItem;

  /**
   * Parameter names drop the Item suffix used by the matching fields, so the argument order, not
   * the names, decides which field gets which view; the call in bind lists them in the same order
   * as the parameters.
   */
  private ChannelDetailBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull CheckItemBinding active, @NonNull CheckItemBinding android,
      @NonNull Button btReset, @NonNull Button btShowResult, @NonNull View channelDivider,
      @NonNull CheckItemBinding closed, @NonNull View divider,
      @NonNull CheckItemBinding expired, @NonNull View fakeEmpty,
      @NonNull CheckItemBinding inQueue, @NonNull CheckItemBinding integration,
      @NonNull View integrationLine, @NonNull CheckItemBinding ios,
      @NonNull LinearLayout llChannelContainer, @NonNull LinearLayout llItemContainer,
      @NonNull CheckItemBinding mac, @NonNull CheckItemBinding noDevice,
      @NonNull CheckItemBinding primaryTech, @NonNull CheckItemBinding sosCall,
      @NonNull View sosCallLine, @NonNull CheckItemBinding supportForm,
      @NonNull View supportFormLine, @NonNull TextView tvChannelTitle,
      @NonNull CheckItemBinding waiting, @NonNull CheckItemBinding windows) {
    this.rootView = rootView;
    this.activeItem = active;
    this.androidItem = android;
    this.btReset = btReset;
    this.btShowResult = btShowResult;
    this.channelDivider = channelDivider;
    this.closedItem = closed;
    this.divider = divider;
    this.expiredItem = expired;
    this.fakeEmpty = fakeEmpty;
    this.inQueueItem = inQueue;
    this.integrationItem = integration;
    this.integrationLine = integrationLine;
    this.iosItem = ios;
    this.llChannelContainer = llChannelContainer;
    this.llItemContainer = llItemContainer;
    this.macItem = mac;
    this.noDeviceItem = noDevice;
    this.primaryTechItem = primaryTech;
    this.sosCallItem = sosCall;
    this.sosCallLine = sosCallLine;
    this.supportFormItem = supportForm;
    this.supportFormLine = supportFormLine;
    this.tvChannelTitle = tvChannelTitle;
    this.waitingItem = waiting;
    this.windowsItem = windows;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  /**
   * Reads each required view from rootView; on success every field is non-null, matching the
   * NonNull annotations.
   */
  @NonNull
  public static ChannelDetailBinding bind(@NonNull View rootView) {
    // The first view that is not found breaks out with its id, which is reported below.
    int id;
    missingId: {
      // Lookups run in alphabetical order of id, so if several views are absent the error names
      // the first of them in that order, for example active before android.
      id = R.id.active;
      // findChildViewById searches below the root, not the root itself, and returns null when
      // nothing under rootView has the id.
      View activeItem = ViewBindings.findChildViewById(rootView, id);
      if (activeItem == null) {
        break missingId;
      }
      // The nested bind checks the item's own checkbox, tv_desc and tv_name; if one of those is
      // missing it throws from there, naming that inner id rather than active.
      CheckItemBinding binding_activeItem = CheckItemBinding.bind(activeItem);

      id = R.id.android;
      View androidItem = ViewBindings.findChildViewById(rootView, id);
      if (androidItem == null) {
        break missingId;
      }
      CheckItemBinding binding_androidItem = CheckItemBinding.bind(androidItem);

      id = R.id.bt_reset;
      // The generic lookup is assigned straight to Button, so a view with this id of another type
      // throws ClassCastException here instead of yielding null.
      Button btReset = ViewBindings.findChildViewById(rootView, id);
      if (btReset == null) {
        break missingId;
      }

      id = R.id.bt_show_result;
      Button btShowResult = ViewBindings.findChildViewById(rootView, id);
      if (btShowResult == null) {
        break missingId;
      }

      id = R.id.channel_divider;
      View channelDivider = ViewBindings.findChildViewById(rootView, id);
      if (channelDivider == null) {
        break missingId;
      }

      id = R.id.closed;
      View closedItem = ViewBindings.findChildViewById(rootView, id);
      if (closedItem == null) {
        break missingId;
      }
      CheckItemBinding binding_closedItem = CheckItemBinding.bind(closedItem);

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.expired;
      View expiredItem = ViewBindings.findChildViewById(rootView, id);
      if (expiredItem == null) {
        break missingId;
      }
      CheckItemBinding binding_expiredItem = CheckItemBinding.bind(expiredItem);

      id = R.id.fake_empty;
      View fakeEmpty = ViewBindings.findChildViewById(rootView, id);
      if (fakeEmpty == null) {
        break missingId;
      }

      id = R.id.in_queue;
      View inQueueItem = ViewBindings.findChildViewById(rootView, id);
      if (inQueueItem == null) {
        break missingId;
      }
      CheckItemBinding binding_inQueueItem = CheckItemBinding.bind(inQueueItem);

      id = R.id.integration;
      View integrationItem = ViewBindings.findChildViewById(rootView, id);
      if (integrationItem == null) {
        break missingId;
      }
      CheckItemBinding binding_integrationItem = CheckItemBinding.bind(integrationItem);

      id = R.id.integration_line;
      View integrationLine = ViewBindings.findChildViewById(rootView, id);
      if (integrationLine == null) {
        break missingId;
      }

      id = R.id.ios;
      View iosItem = ViewBindings.findChildViewById(rootView, id);
      if (iosItem == null) {
        break missingId;
      }
      CheckItemBinding binding_iosItem = CheckItemBinding.bind(iosItem);

      id = R.id.ll_channel_container;
      LinearLayout llChannelContainer = ViewBindings.findChildViewById(rootView, id);
      if (llChannelContainer == null) {
        break missingId;
      }

      id = R.id.ll_item_container;
      LinearLayout llItemContainer = ViewBindings.findChildViewById(rootView, id);
      if (llItemContainer == null) {
        break missingId;
      }

      id = R.id.mac;
      View macItem = ViewBindings.findChildViewById(rootView, id);
      if (macItem == null) {
        break missingId;
      }
      CheckItemBinding binding_macItem = CheckItemBinding.bind(macItem);

      id = R.id.no_device;
      View noDeviceItem = ViewBindings.findChildViewById(rootView, id);
      if (noDeviceItem == null) {
        break missingId;
      }
      CheckItemBinding binding_noDeviceItem = CheckItemBinding.bind(noDeviceItem);

      id = R.id.primary_tech;
      View primaryTechItem = ViewBindings.findChildViewById(rootView, id);
      if (primaryTechItem == null) {
        break missingId;
      }
      CheckItemBinding binding_primaryTechItem = CheckItemBinding.bind(primaryTechItem);

      id = R.id.sos_call;
      View sosCallItem = ViewBindings.findChildViewById(rootView, id);
      if (sosCallItem == null) {
        break missingId;
      }
      CheckItemBinding binding_sosCallItem = CheckItemBinding.bind(sosCallItem);

      id = R.id.sos_call_line;
      View sosCallLine = ViewBindings.findChildViewById(rootView, id);
      if (sosCallLine == null) {
        break missingId;
      }

      id = R.id.support_form;
      View supportFormItem = ViewBindings.findChildViewById(rootView, id);
      if (supportFormItem == null) {
        break missingId;
      }
      CheckItemBinding binding_supportFormItem = CheckItemBinding.bind(supportFormItem);

      id = R.id.support_form_line;
      View supportFormLine = ViewBindings.findChildViewById(rootView, id);
      if (supportFormLine == null) {
        break missingId;
      }

      id = R.id.tv_channel_title;
      TextView tvChannelTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvChannelTitle == null) {
        break missingId;
      }

      id = R.id.waiting;
      View waitingItem = ViewBindings.findChildViewById(rootView, id);
      if (waitingItem == null) {
        break missingId;
      }
      CheckItemBinding binding_waitingItem = CheckItemBinding.bind(waitingItem);

      id = R.id.windows;
      View windowsItem = ViewBindings.findChildViewById(rootView, id);
      if (windowsItem == null) {
        break missingId;
      }
      CheckItemBinding binding_windowsItem = CheckItemBinding.bind(windowsItem);

      // The cast to LinearLayoutCompat is the only type check on the root; a different root type
      // throws ClassCastException even after all children were found.
      return new ChannelDetailBinding((LinearLayoutCompat) rootView, binding_activeItem,
          binding_androidItem, btReset, btShowResult, channelDivider, binding_closedItem, divider,
          binding_expiredItem, fakeEmpty, binding_inQueueItem, binding_integrationItem,
          integrationLine, binding_iosItem, llChannelContainer, llItemContainer, binding_macItem,
          binding_noDeviceItem, binding_primaryTechItem, binding_sosCallItem, sosCallLine,
          binding_supportFormItem, supportFormLine, tvChannelTitle, binding_waitingItem,
          binding_windowsItem);
    }
    // Reached only by a break; id still holds the id that failed, for example R.id.fake_empty when
    // every earlier lookup succeeded and that one returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  /**
   * Without a parent, the inflater does not apply the root's layout params from the layout file;
   * the caller must supply them when adding the root later.
   */
  @NonNull
  public static ChannelDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChannelDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build layout params for the root
    // from parent while still returning the inflated root, which bind needs; attaching with true
    // would return parent instead.
    View root = inflater.inflate(R.layout.channel_detail, parent, false);
    // With attachToParent true the parent must be non-null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}

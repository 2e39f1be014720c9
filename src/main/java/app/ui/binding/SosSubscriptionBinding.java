/*
 * Binds the l_sos_subscription layout, a LinearLayout root with a TextView and a Button, to typed
 * fields. inflate creates the views and passes the root to bind. bind requires both children by id
 * and throws, naming the first one that is missing. The Button is exposed under two names.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.R;

public final class SosSubscriptionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button subscribeButton;

  @NonNull
  public final Button sosSubscriptionLearnMore;

  @NonNull
  public final TextView sosSubscriptionInvalid;

  /**
   * Parameters arrive text first, then button, while the fields are assigned in a different order;
   * only the parameter order must match the call in bind.
   */
  private SosSubscriptionBinding(@NonNull LinearLayout rootView,
      @NonNull TextView sosSubscriptionInvalid, @NonNull Button sosSubscriptionLearnMore) {
    this.rootView = rootView;
    this.sosSubscriptionLearnMore = sosSubscriptionLearnMore;
    this.sosSubscriptionInvalid = sosSubscriptionInvalid;
    // subscribeButton refers to the same Button as sosSubscriptionLearnMore, so a click listener
    // set through one replaces a listener set through the other.
    this.subscribeButton = this.sosSubscriptionLearnMore;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SosSubscriptionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SosSubscriptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    android.view.View root = inflater.inflate(R.layout.l_sos_subscription, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SosSubscriptionBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // This view is looked up before the button, so if both are missing the message names
      // sos_subscription_invalid.
      id = R.id.sos_subscription_invalid;
      TextView sosSubscriptionInvalid = ViewBindings.findChildViewById(rootView, id);
      if (sosSubscriptionInvalid == null) {
        break missingId;
      }

      id = R.id.sos_subscription_learn_more;
      Button sosSubscriptionLearnMore = ViewBindings.findChildViewById(rootView, id);
      if (sosSubscriptionLearnMore == null) {
        break missingId;
      }

      return new SosSubscriptionBinding((LinearLayout) rootView, sosSubscriptionInvalid,
          sosSubscriptionLearnMore);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the no_subscription layout, whose root is a NestedScrollView, by finding its learn_more
 * Button and no_subscription TextView below the root. The root view is exposed three ways, through
 * getRoot, layout and content, which are all the same object, so callers may use any of them.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.R;

public final class NoSubscriptionBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  /**
   * content is not a constructor argument; the constructor copies it from layout, so it is the
   * root as well.
   */
  @NonNull
  public final NestedScrollView content;

  @NonNull
  public final NestedScrollView layout;

  @NonNull
  public final Button learnMore;

  @NonNull
  public final TextView noSubscription;

  private NoSubscriptionBinding(@NonNull NestedScrollView rootView,
      @NonNull NestedScrollView layout, @NonNull Button learnMore,
      @NonNull TextView noSubscription) {
    this.rootView = rootView;
    this.layout = layout;
    this.learnMore = learnMore;
    this.noSubscription = noSubscription;
    // This assignment must come after layout is set because it reads this.layout; placed earlier,
    // it would copy null.
    this.content = this.layout;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static NoSubscriptionBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The root is taken by cast because the child lookup never matches the root itself; a root
      // other than NestedScrollView throws ClassCastException.
      NestedScrollView layout = (NestedScrollView) rootView;

      id = R.id.learn_more;
      Button learnMore = ViewBindings.findChildViewById(rootView, id);
      if (learnMore == null) {
        break missingId;
      }

      id = R.id.no_subscription;
      TextView noSubscription = ViewBindings.findChildViewById(rootView, id);
      if (noSubscription == null) {
        break missingId;
      }

      return new NoSubscriptionBinding((NestedScrollView) rootView, layout, learnMore,
          noSubscription);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static NoSubscriptionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NoSubscriptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that the returned view is the scroll view and not parent; addView
    // then attaches it when asked, which needs a non-null parent.
    View root = inflater.inflate(R.layout.no_subscription, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}

/*
 * Binds the banner_message layout: inflate creates its views and passes the root to bind, which
 * casts the root to ConstraintLayout for both getRoot and banner and finds the message TextView
 * below it. A missing message view throws NullPointerException carrying that view's resource name.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.R;

public final class BannerMessageBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout banner;

  @NonNull
  public final TextView message;

  private BannerMessageBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout banner, @NonNull TextView message) {
    this.rootView = rootView;
    this.banner = banner;
    this.message = message;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BannerMessageBinding bind(@NonNull View rootView) {
    // Cast instead of looked up, because the child search skips the root itself; the same object
    // backs both banner and getRoot.
    ConstraintLayout banner = (ConstraintLayout) rootView;

    int id = R.id.message;
    TextView message = ViewBindings.findChildViewById(rootView, id);
    if (message == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new BannerMessageBinding((ConstraintLayout) rootView, banner, message);
  }

  @NonNull
  public static BannerMessageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BannerMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to addView so that the view passed to bind is the inflated root, not
    // parent; a true attachToParent with a null parent throws there.
    View root = inflater.inflate(R.layout.banner_message, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}

/*
 * Wraps the oobe_nav_host layout, whose root must be a FrameLayout, without binding any child
 * views. bind therefore only checks that the view is non-null and casts it. Because no children
 * are looked up, no missing-view error can occur here.
 */
package viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.galsario.remote.R;

public final class NavHostBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private NavHostBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NavHostBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NavHostBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated unattached, with parent used only for layout params, and is added below
    // only on request.
    View root = inflater.inflate(R.layout.oobe_nav_host, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NavHostBinding bind(@NonNull View rootView) {
    // A null view throws here with the message "rootView" rather than failing later on a null
    // root.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    // The root must be a FrameLayout; another type throws ClassCastException.
    return new NavHostBinding((FrameLayout) rootView);
  }
}

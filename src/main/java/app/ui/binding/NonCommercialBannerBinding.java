/*
 * Wraps the non_commercial_banner layout's LinearLayout root with no child references; both
 * inflate overloads hand the inflated view to bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.galsario.remote.R;

public final class NonCommercialBannerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private NonCommercialBannerBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NonCommercialBannerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NonCommercialBannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.non_commercial_banner, parent, false);
    if (attachToParent) {
      // Runs only when asked and then needs a non-null parent, since the inflater was told not to
      // attach.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NonCommercialBannerBinding bind(@NonNull View rootView) {
    // Makes a null root fail right here with "rootView" as the message, as @NonNull does not check
    // at run time.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    return new NonCommercialBannerBinding((LinearLayout) rootView);
  }
}

/*
 * Wraps the freemium_banner layout's LinearLayout root; no child views are looked up, so binding
 * only checks and casts the root.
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

public final class FreemiumBannerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private FreemiumBannerBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FreemiumBannerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FreemiumBannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only provides layout params; attaching happens in the next step and then needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.freemium_banner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FreemiumBannerBinding bind(@NonNull View rootView) {
    // @NonNull is not enforced at run time, so this test is what makes a null root fail with the
    // parameter name as the message.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    return new FreemiumBannerBinding((LinearLayout) rootView);
  }
}

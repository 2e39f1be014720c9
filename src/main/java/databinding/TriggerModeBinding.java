/*
 * Binds the trigger_mode layout, which exposes no child views, so the binding holds only its
 * LinearLayout root.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.galsario.remote.R;

public final class TriggerModeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private TriggerModeBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TriggerModeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TriggerModeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation uses the parent only for layout params. addView below attaches on request and
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.trigger_mode, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TriggerModeBinding bind(@NonNull View rootView) {
    // With no IDs to look up, this null check is the only validation. A root that is not a
    // LinearLayout then fails at the cast with ClassCastException.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    return new TriggerModeBinding((LinearLayout) rootView);
  }
}

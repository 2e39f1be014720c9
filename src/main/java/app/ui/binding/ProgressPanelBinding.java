/*
 * Wraps the hosts_progress_panel layout, a LinearLayout holding one required progress bar. inflate
 * builds the tree, and bind checks for the progress bar before the private constructor stores it
 * with the root.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.R;

public final class ProgressPanelBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * panel is the root layout itself, not a child: bind passes the same cast view as both rootView
   * and panel.
   */
  @NonNull
  public final LinearLayout panel;

  @NonNull
  public final ProgressBar progress;

  private ProgressPanelBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout panel,
      @NonNull ProgressBar progress) {
    this.rootView = rootView;
    this.panel = panel;
    this.progress = progress;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProgressPanelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProgressPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.hosts_progress_panel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProgressPanelBinding bind(@NonNull View rootView) {
    // Looks up the required child view; a missing id is reported.
    int id;
    missingId: {
      // Casting before the lookup means a non-LinearLayout root throws ClassCastException, not the
      // missing-view exception.
      LinearLayout panel = (LinearLayout) rootView;

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      return new ProgressPanelBinding((LinearLayout) rootView, panel, progress);
    }
    // Only reachable when the progress lookup fails, so id is always R.id.progress here.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

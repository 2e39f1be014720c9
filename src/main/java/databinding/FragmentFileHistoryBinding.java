/*
 * Binds the fragment_file_history layout to typed fields for its content and empty layouts,
 * toolbar, recycler view and the delete, pause-all and resume-all buttons. inflate builds the view
 * tree and hands its root to bind. bind looks up the seven child views in alphabetical field order
 * and wraps them with the root LinearLayout. Any absent view stops binding with a
 * NullPointerException naming the first missing ID.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.R;
import com.google.android.material.button.MaterialButton;

public final class FragmentFileHistoryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final MaterialButton deleteButton;

  @NonNull
  public final LinearLayout emptyLayout;

  @NonNull
  public final LinearLayout normalToolbar;

  @NonNull
  public final MaterialButton pauseAllButton;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final MaterialButton resumeAllButton;

  private FragmentFileHistoryBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout contentLayout,
      @NonNull MaterialButton deleteButton,
      @NonNull LinearLayout emptyLayout,
      @NonNull LinearLayout normalToolbar,
      @NonNull MaterialButton pauseAllButton,
      @NonNull RecyclerView recyclerView,
      @NonNull MaterialButton resumeAllButton) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.deleteButton = deleteButton;
    this.emptyLayout = emptyLayout;
    this.normalToolbar = normalToolbar;
    this.pauseAllButton = pauseAllButton;
    this.recyclerView = recyclerView;
    this.resumeAllButton = resumeAllButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFileHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFileHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false and a parent gives the root layout parameters from that
    // parent without adding it. The parent is changed only when attachToParent is true, and it
    // must then be non-null.
    View root = inflater.inflate(R.layout.fragment_file_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFileHistoryBinding bind(@NonNull View rootView) {
    int id;
    // Each step records its ID before the lookup, so breaking out of this labeled block carries
    // the failed ID to the error path below. Lookups stop at the first gap: a layout lacking
    // pause_all_button fails on that ID even if recycler_view is also missing.
    missingId: {
      id = R.id.content_layout;
      LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.delete_button;
      MaterialButton deleteButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteButton == null) {
        break missingId;
      }

      id = R.id.empty_layout;
      LinearLayout emptyLayout = ViewBindings.findChildViewById(rootView, id);
      if (emptyLayout == null) {
        break missingId;
      }

      id = R.id.normal_toolbar;
      LinearLayout normalToolbar = ViewBindings.findChildViewById(rootView, id);
      if (normalToolbar == null) {
        break missingId;
      }

      id = R.id.pause_all_button;
      MaterialButton pauseAllButton = ViewBindings.findChildViewById(rootView, id);
      if (pauseAllButton == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.resume_all_button;
      MaterialButton resumeAllButton = ViewBindings.findChildViewById(rootView, id);
      if (resumeAllButton == null) {
        break missingId;
      }

      // Reached only when all seven lookups succeed; the cast requires the layout root to be a
      // LinearLayout.
      return new FragmentFileHistoryBinding((LinearLayout) rootView, contentLayout, deleteButton, emptyLayout, normalToolbar, pauseAllButton, recyclerView, resumeAllButton);
    }
    // getResourceName turns the numeric ID back into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

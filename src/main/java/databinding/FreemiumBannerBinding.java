/*
 * Binds the fragment_remote_file layout to typed fields. These are the delete, download and home
 * buttons, a download container, an edit bar, the file list, a path bar inside a horizontal scroll
 * view, a swipe-refresh layout and an upload image button. inflate builds the view tree from that
 * layout and hands the root to bind, which finds the ten children and keeps them with the root
 * LinearLayout. A binding is only made when every child is found; the first missing one ends
 * binding with a NullPointerException.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.R;
import com.galsario.remote.widget.PathBarView;
import com.google.android.material.button.MaterialButton;

public final class FreemiumBannerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton deleteButton;

  @NonNull
  public final MaterialButton downloadButton;

  @NonNull
  public final LinearLayout downloadContainer;

  @NonNull
  public final LinearLayout editBar;

  @NonNull
  public final RecyclerView fileList;

  @NonNull
  public final MaterialButton homeButton;

  @NonNull
  public final PathBarView pathBar;

  @NonNull
  public final HorizontalScrollView pathScroll;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final ImageButton uploadButton;

  private FreemiumBannerBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton deleteButton,
      @NonNull MaterialButton downloadButton,
      @NonNull LinearLayout downloadContainer,
      @NonNull LinearLayout editBar,
      @NonNull RecyclerView fileList,
      @NonNull MaterialButton homeButton,
      @NonNull PathBarView pathBar,
      @NonNull HorizontalScrollView pathScroll,
      @NonNull SwipeRefreshLayout swipeRefresh,
      @NonNull ImageButton uploadButton) {
    this.rootView = rootView;
    this.deleteButton = deleteButton;
    this.downloadButton = downloadButton;
    this.downloadContainer = downloadContainer;
    this.editBar = editBar;
    this.fileList = fileList;
    this.homeButton = homeButton;
    this.pathBar = pathBar;
    this.pathScroll = pathScroll;
    this.swipeRefresh = swipeRefresh;
    this.uploadButton = uploadButton;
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
    // The layout inflated is fragment_remote_file, and bind expects the IDs of its children. The
    // parent only supplies layout parameters, and attachToParent true needs a non-null parent for
    // addView.
    View root = inflater.inflate(R.layout.fragment_remote_file, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FreemiumBannerBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its ID in id before the lookup, so a break jumps past the return with id
    // naming the first absent view. For example, if upload_button is the only one missing, nine
    // lookups succeed and the error names upload_button.
    missingId: {
      id = R.id.delete_button;
      MaterialButton deleteButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteButton == null) {
        break missingId;
      }

      id = R.id.download_button;
      MaterialButton downloadButton = ViewBindings.findChildViewById(rootView, id);
      if (downloadButton == null) {
        break missingId;
      }

      id = R.id.download_container;
      LinearLayout downloadContainer = ViewBindings.findChildViewById(rootView, id);
      if (downloadContainer == null) {
        break missingId;
      }

      id = R.id.edit_bar;
      LinearLayout editBar = ViewBindings.findChildViewById(rootView, id);
      if (editBar == null) {
        break missingId;
      }

      id = R.id.file_list;
      RecyclerView fileList = ViewBindings.findChildViewById(rootView, id);
      if (fileList == null) {
        break missingId;
      }

      id = R.id.home_button;
      MaterialButton homeButton = ViewBindings.findChildViewById(rootView, id);
      if (homeButton == null) {
        break missingId;
      }

      id = R.id.path_bar;
      // PathBarView is an app widget type; the typed assignment throws ClassCastException if the
      // view under path_bar is of another class.
      PathBarView pathBar = ViewBindings.findChildViewById(rootView, id);
      if (pathBar == null) {
        break missingId;
      }

      id = R.id.path_scroll;
      HorizontalScrollView pathScroll = ViewBindings.findChildViewById(rootView, id);
      if (pathScroll == null) {
        break missingId;
      }

      id = R.id.swipe_refresh;
      SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      id = R.id.upload_button;
      ImageButton uploadButton = ViewBindings.findChildViewById(rootView, id);
      if (uploadButton == null) {
        break missingId;
      }

      // Reached only after all ten lookups succeed; the root must be a LinearLayout or the cast
      // throws ClassCastException.
      return new FreemiumBannerBinding((LinearLayout) rootView, deleteButton, downloadButton, downloadContainer, editBar, fileList, homeButton, pathBar, pathScroll, swipeRefresh, uploadButton);
    }
    // Converts the failed numeric ID into its resource name so the exception message points at the
    // missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

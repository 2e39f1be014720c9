/*
 * Wraps the hosts_path_browser layout, whose root is a NestedScrollView holding a hints text, an
 * editable path_folder field and a path_parent text. inflate builds the tree and hands it to bind,
 * which either returns a binding with all three views found or throws naming the first absent one.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.R;

public final class PathBrowserBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final TextView hints;

  @NonNull
  public final EditText pathFolder;

  @NonNull
  public final TextView pathParent;

  private PathBrowserBinding(@NonNull NestedScrollView rootView, @NonNull TextView hints,
      @NonNull EditText pathFolder, @NonNull TextView pathParent) {
    this.rootView = rootView;
    this.hints = hints;
    this.pathFolder = pathFolder;
    this.pathParent = pathParent;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static PathBrowserBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PathBrowserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here even when attachToParent is true, so the returned view is the
    // scroll view itself and addView is done separately below.
    View root = inflater.inflate(R.layout.hosts_path_browser, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PathBrowserBinding bind(@NonNull View rootView) {
    // Looks up each required child view in turn; the first missing id is reported.
    int id;
    // On a null lookup the break leaves id set to the missing view; with path_folder absent, hints
    // has already been found but is discarded and the message names path_folder.
    missingId: {
      id = R.id.hints;
      TextView hints = ViewBindings.findChildViewById(rootView, id);
      if (hints == null) {
        break missingId;
      }

      id = R.id.path_folder;
      EditText pathFolder = ViewBindings.findChildViewById(rootView, id);
      if (pathFolder == null) {
        break missingId;
      }

      id = R.id.path_parent;
      TextView pathParent = ViewBindings.findChildViewById(rootView, id);
      if (pathParent == null) {
        break missingId;
      }

      // Requires the layout root to be a NestedScrollView, or the cast throws.
      return new PathBrowserBinding((NestedScrollView) rootView, hints, pathFolder, pathParent);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the shortcut_section layout. bind finds a LinearLayout with ID rows and a TextView with ID
 * title under the LinearLayout root. inflate builds the layout and defers to bind, and a missing
 * view ends in NullPointerException naming its resource.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.R;

public final class ShortcutSectionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * A nested LinearLayout found by ID, separate from the root returned by getRoot().
   */
  @NonNull
  public final LinearLayout rows;

  @NonNull
  public final TextView title;

  private ShortcutSectionBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout rows,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.rows = rows;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ShortcutSectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ShortcutSectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent gives only layout params here. Attaching happens below on request and needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.shortcut_section, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ShortcutSectionBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.rows;
      LinearLayout rows = ViewBindings.findChildViewById(rootView, id);
      if (rows == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // A root of any other type than LinearLayout throws ClassCastException here.
      return new ShortcutSectionBinding((LinearLayout) rootView, rows, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

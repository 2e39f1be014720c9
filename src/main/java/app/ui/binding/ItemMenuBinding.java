/*
 * Binds the item_menu layout, a LinearLayout holding two text views that serve as the delete and
 * duplicate entries. Inflating always goes through bind. bind finds the delete view before the
 * duplicate view and throws a NullPointerException naming the first id it could not find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.galsario.remote.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ItemMenuBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView deleteView;

  @NonNull
  public final TextView duplicateView;

  private ItemMenuBinding(@NonNull LinearLayout rootView, @NonNull TextView deleteView,
      @NonNull TextView duplicateView) {
    this.rootView = rootView;
    this.deleteView = deleteView;
    this.duplicateView = duplicateView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root's layout params are computed for it; with
    // attachToParent true it must be non-null or addView throws.
    View root = inflater.inflate(R.layout.item_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMenuBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.delete;
      TextView deleteView = ViewBindings.findChildViewById(rootView, id);
      if (deleteView == null) {
        break missingId;
      }

      id = R.id.duplicate;
      TextView duplicateView = ViewBindings.findChildViewById(rootView, id);
      if (duplicateView == null) {
        break missingId;
      }

      return new ItemMenuBinding((LinearLayout) rootView, deleteView, duplicateView);
    }
    // getResourceName turns the int id into its full package:type/name string, so the message
    // names the missing view readably.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

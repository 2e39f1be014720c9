/*
 * Binds the list layout, whose root is a LinearLayout, to fields for a RecyclerView, a name text,
 * a create button and an empty-state tip. Both inflate overloads inflate the layout and then call
 * bind, and bind also accepts an existing tree. bind resolves the four views in a fixed order and
 * throws a NullPointerException naming the first one missing, so a returned binding always has all
 * four fields.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.galsario.remote.R;

public final class SrsListBinding implements ViewBinding {
  @NonNull private final LinearLayout rootView;

  @NonNull public final RecyclerView recyclerView;

  @NonNull public final TextView srsNameText;

  @NonNull public final MaterialButton createButton;

  @NonNull public final TextView emptyTipText;

  private SrsListBinding(@NonNull LinearLayout rootView, @NonNull RecyclerView recyclerView,
      @NonNull TextView srsNameText, @NonNull MaterialButton createButton,
      @NonNull TextView emptyTipText) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
    this.srsNameText = srsNameText;
    this.createButton = createButton;
    this.emptyTipText = emptyTipText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SrsListBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching, so the caller places getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SrsListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The view is never attached by the inflater, because the third argument is false, and parent
    // only shapes its layout parameters. Attaching is done below and needs a non-null parent.
    View root = inflater.inflate(R.layout.srs_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SrsListBinding bind(@NonNull View rootView) {
    // Each lookup stores its ID first so a missing view can be named in the exception.
    int id;
    missingId: {
      // Lookups stop at the first absent view, so when several are missing only the earliest in
      // this order is reported.
      id = R.id.rv;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.srs_name;
      TextView srsNameText = ViewBindings.findChildViewById(rootView, id);
      if (srsNameText == null) {
        break missingId;
      }

      id = R.id.tv_create;
      // If the view with this ID is not a MaterialButton, the assignment throws ClassCastException
      // rather than reporting a missing view.
      MaterialButton createButton = ViewBindings.findChildViewById(rootView, id);
      if (createButton == null) {
        break missingId;
      }

      id = R.id.tv_empty_tip;
      TextView emptyTipText = ViewBindings.findChildViewById(rootView, id);
      if (emptyTipText == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException after every lookup
      // has succeeded.
      return new SrsListBinding((LinearLayout) rootView, recyclerView, srsNameText, createButton,
          emptyTipText);
    }
    // Reached only through a break. A list without its RecyclerView, for example, is reported with
    // a name ending in id/rv.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Wraps the choose_list layout so callers get typed references to its views: inflate creates the
 * view tree, bind looks up each required child by ID, and the private constructor stores the
 * results in final fields. Two of the children are included layouts. They are exposed as nested
 * RadioItemBinding objects rather than raw views. The root must be a ScrollView, and every field
 * is set once, so a binding stays tied to the view tree it was built from.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.galsario.remote.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class ChooseListBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final LinearLayoutCompat chooseLayout;

  /**
   * Wrapped binding of the first included radio item, built in bind from the include root found
   * there.
   */
  @NonNull
  public final RadioItemBinding firstItem;

  @NonNull
  public final ImageButton ibBack;

  @NonNull
  public final LinearLayout layoutDynamicItem;

  @NonNull
  public final RadioItemBinding secondItem;

  @NonNull
  public final TextView tvListName;

  @NonNull
  public final TextView tvPageTitle;

  private ChooseListBinding(@NonNull ScrollView rootView,
      @NonNull LinearLayoutCompat chooseLayout, @NonNull RadioItemBinding firstItem,
      @NonNull ImageButton ibBack, @NonNull LinearLayout layoutDynamicItem,
      @NonNull RadioItemBinding secondItem, @NonNull TextView tvListName,
      @NonNull TextView tvPageTitle) {
    this.rootView = rootView;
    this.chooseLayout = chooseLayout;
    this.firstItem = firstItem;
    this.ibBack = ibBack;
    this.layoutDynamicItem = layoutDynamicItem;
    this.secondItem = secondItem;
    this.tvListName = tvListName;
    this.tvPageTitle = tvPageTitle;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ChooseListBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, so the caller adds getRoot() to a container
    // later.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChooseListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here and calling addView below keeps inflation and attachment apart, while the
    // parent can still supply layout params; with attachToParent true, parent must be non-null or
    // addView throws NullPointerException.
    View root = inflater.inflate(R.layout.choose_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChooseListBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out to report its resource name.
    int id;
    // Each failed lookup jumps straight to the error path with id still holding the ID that
    // failed; if ib_back is absent, choose_layout and first_item succeed, id stays at R.id.ib_back
    // and the later lookups are never tried.
    missingId: {
      id = R.id.choose_layout;
      LinearLayoutCompat chooseLayout = ViewBindings.findChildViewById(rootView, id);
      if (chooseLayout == null) {
        break missingId;
      }

      id = R.id.first_item;
      View firstItem = ViewBindings.findChildViewById(rootView, id);
      if (firstItem == null) {
        break missingId;
      }
      // The nested binding is created only after the include root is known to exist.
      RadioItemBinding binding_firstItem = RadioItemBinding.bind(firstItem);

      id = R.id.ib_back;
      ImageButton ibBack = ViewBindings.findChildViewById(rootView, id);
      if (ibBack == null) {
        break missingId;
      }

      id = R.id.layout_dynamic_item;
      LinearLayout layoutDynamicItem = ViewBindings.findChildViewById(rootView, id);
      if (layoutDynamicItem == null) {
        break missingId;
      }

      id = R.id.second_item;
      View secondItem = ViewBindings.findChildViewById(rootView, id);
      if (secondItem == null) {
        break missingId;
      }
      RadioItemBinding binding_secondItem = RadioItemBinding.bind(secondItem);

      id = R.id.tv_list_name;
      TextView tvListName = ViewBindings.findChildViewById(rootView, id);
      if (tvListName == null) {
        break missingId;
      }

      id = R.id.tv_page_title;
      TextView tvPageTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPageTitle == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the given root is not a ScrollView.
      return new ChooseListBinding((ScrollView) rootView, chooseLayout, binding_firstItem, ibBack,
          layoutDynamicItem, binding_secondItem, tvListName, tvPageTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

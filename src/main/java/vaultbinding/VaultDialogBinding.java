/*
 * Binds the vault_dialog layout, whose root must be a LinearLayout, to typed fields for its six
 * required child views. inflate builds the view tree and passes it to bind, which looks up each id
 * and builds the binding only when all six are found. If any id is missing, bind throws a
 * NullPointerException that names that id.
 */
package vaultbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.R;
import com.google.android.material.button.MaterialButton;

public final class VaultDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton closeButton;

  @NonNull
  public final LinearLayout emptyView;

  @NonNull
  public final TextView helpLink;

  @NonNull
  public final MaterialButton okButton;

  @NonNull
  public final EditText searchInput;

  @NonNull
  public final RecyclerView vaultList;

  private VaultDialogBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton closeButton,
      @NonNull LinearLayout emptyView,
      @NonNull TextView helpLink,
      @NonNull MaterialButton okButton,
      @NonNull EditText searchInput,
      @NonNull RecyclerView vaultList) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.emptyView = emptyView;
    this.helpLink = helpLink;
    this.okButton = okButton;
    this.searchInput = searchInput;
    this.vaultList = vaultList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VaultDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, because addView is called on it.
   */
  @NonNull
  public static VaultDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated with attachToRoot false so that parent only supplies layout params;
    // the view is attached explicitly below when asked.
    View root = inflater.inflate(R.layout.vault_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VaultDialogBinding bind(@NonNull View rootView) {
    int id;
    // Each step sets id before its lookup, so a break out of this block leaves id holding the
    // first view that was not found, in the order close_button, empty_view, help_link, ok_button,
    // search_input, vault_list.
    missingId: {
      id = R.id.close_button;
      // The lookup runs among rootView's children, so a match on the root view itself does not
      // count.
      MaterialButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.empty_view;
      LinearLayout emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.help_link;
      TextView helpLink = ViewBindings.findChildViewById(rootView, id);
      if (helpLink == null) {
        break missingId;
      }

      id = R.id.ok_button;
      MaterialButton okButton = ViewBindings.findChildViewById(rootView, id);
      if (okButton == null) {
        break missingId;
      }

      id = R.id.search_input;
      EditText searchInput = ViewBindings.findChildViewById(rootView, id);
      if (searchInput == null) {
        break missingId;
      }

      id = R.id.vault_list;
      RecyclerView vaultList = ViewBindings.findChildViewById(rootView, id);
      if (vaultList == null) {
        break missingId;
      }

      // The cast requires the root view to be a LinearLayout; any other type throws
      // ClassCastException even when all six views were found.
      return new VaultDialogBinding((LinearLayout) rootView, closeButton, emptyView, helpLink, okButton, searchInput, vaultList);
    }
    // The resource name of the failing id goes into the exception message, for example "Missing
    // required view with ID: " followed by that name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

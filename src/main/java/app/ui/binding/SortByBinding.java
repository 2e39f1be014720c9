/*
 * Binds the sort_by layout, a ScrollView holding a divider, six CheckedTextView options and a
 * submit Button. inflate builds the tree and passes its root to bind. bind fetches all eight
 * children by ID in a fixed order and passes them to the private constructor. A single missing
 * child aborts with an exception naming it. The checked state of the options is neither read nor
 * changed here; only the references are exposed.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ScrollView;

import com.galsario.remote.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class SortByBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * Typed only as View, so any view class in the layout satisfies the lookup.
   */
  @NonNull
  public final View sortByDivider;

  @NonNull
  public final CheckedTextView sortbyAscending;

  @NonNull
  public final CheckedTextView sortbyDescending;

  @NonNull
  public final CheckedTextView sortbyFavorites;

  @NonNull
  public final CheckedTextView sortbyName;

  @NonNull
  public final CheckedTextView sortbyOs;

  @NonNull
  public final CheckedTextView sortbyStatus;

  @NonNull
  public final Button submitBtn;

  private SortByBinding(@NonNull ScrollView rootView, @NonNull View sortByDivider,
      @NonNull CheckedTextView sortbyAscending, @NonNull CheckedTextView sortbyDescending,
      @NonNull CheckedTextView sortbyFavorites, @NonNull CheckedTextView sortbyName,
      @NonNull CheckedTextView sortbyOs, @NonNull CheckedTextView sortbyStatus,
      @NonNull Button submitBtn) {
    this.rootView = rootView;
    this.sortByDivider = sortByDivider;
    this.sortbyAscending = sortbyAscending;
    this.sortbyDescending = sortbyDescending;
    this.sortbyFavorites = sortbyFavorites;
    this.sortbyName = sortbyName;
    this.sortbyOs = sortbyOs;
    this.sortbyStatus = sortbyStatus;
    this.submitBtn = submitBtn;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static SortByBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false): the returned root is not attached to anything.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SortByBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflating with attachToParent false and adding the root afterwards means bind always
    // receives the layout's own root, not the parent; addView needs a non-null parent.
    View root = inflater.inflate(R.layout.sort_by, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SortByBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out to report its resource name.
    int id;
    // Each step assigns id before its lookup so the error path knows which view failed; if
    // sortby_os is absent, the first five lookups succeed, id stays R.id.sortby_os, and
    // sortby_status and submit_btn are skipped.
    missingId: {
      id = R.id.sort_by_divider;
      View sortByDivider = ViewBindings.findChildViewById(rootView, id);
      if (sortByDivider == null) {
        break missingId;
      }

      id = R.id.sortby_ascending;
      CheckedTextView sortbyAscending = ViewBindings.findChildViewById(rootView, id);
      if (sortbyAscending == null) {
        break missingId;
      }

      id = R.id.sortby_descending;
      CheckedTextView sortbyDescending = ViewBindings.findChildViewById(rootView, id);
      if (sortbyDescending == null) {
        break missingId;
      }

      id = R.id.sortby_favorites;
      CheckedTextView sortbyFavorites = ViewBindings.findChildViewById(rootView, id);
      if (sortbyFavorites == null) {
        break missingId;
      }

      id = R.id.sortby_name;
      CheckedTextView sortbyName = ViewBindings.findChildViewById(rootView, id);
      if (sortbyName == null) {
        break missingId;
      }

      id = R.id.sortby_os;
      CheckedTextView sortbyOs = ViewBindings.findChildViewById(rootView, id);
      if (sortbyOs == null) {
        break missingId;
      }

      id = R.id.sortby_status;
      CheckedTextView sortbyStatus = ViewBindings.findChildViewById(rootView, id);
      if (sortbyStatus == null) {
        break missingId;
      }

      id = R.id.submit_btn;
      Button submitBtn = ViewBindings.findChildViewById(rootView, id);
      if (submitBtn == null) {
        break missingId;
      }

      // All eight lookups must succeed to reach this point, and the cast requires a ScrollView
      // root.
      return new SortByBinding((ScrollView) rootView, sortByDivider, sortbyAscending,
          sortbyDescending, sortbyFavorites, sortbyName, sortbyOs, sortbyStatus, submitBtn);
    }
    // Converts the failing numeric ID into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Wraps the search_filter layout, a ConstraintLayout with a filter ImageView and an appcompat
 * SearchView. inflate builds the tree, bind looks up filter then search and throws naming the
 * first missing one, and the private constructor stores both with the root.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.R;

public final class SearchFilterBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView filter;

  /**
   * Typed as the androidx appcompat SearchView, so the view under this id must be that class, not
   * the framework android.widget.SearchView, or the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final SearchView search;

  private SearchFilterBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView filter,
      @NonNull SearchView search) {
    this.rootView = rootView;
    this.filter = filter;
    this.search = search;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchFilterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SearchFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.search_filter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchFilterBinding bind(@NonNull View rootView) {
    // Looks up each required child view in turn; the first missing id is reported.
    int id;
    // If filter is missing, the break skips the search lookup entirely, so only the filter id is
    // reported even when both are absent.
    missingId: {
      id = R.id.filter;
      ImageView filter = ViewBindings.findChildViewById(rootView, id);
      if (filter == null) {
        break missingId;
      }

      id = R.id.search;
      SearchView search = ViewBindings.findChildViewById(rootView, id);
      if (search == null) {
        break missingId;
      }

      // The cast requires a ConstraintLayout root.
      return new SearchFilterBinding((ConstraintLayout) rootView, filter, search);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

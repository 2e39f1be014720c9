/*
 * Holds typed references to the list_web_link LinearLayout root, its RecyclerView list and its
 * web_link TextView. bind requires both children, looking them up in that order and throwing with
 * the first missing id's name.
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

import com.galsario.remote.R;

public final class ListWebLinkBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView list;

  @NonNull
  public final TextView webLink;

  private ListWebLinkBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView list,
      @NonNull TextView webLink) {
    this.rootView = rootView;
    this.list = list;
    this.webLink = webLink;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListWebLinkBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListWebLinkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only informs layout params; attaching is a separate step that needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.list_web_link, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListWebLinkBinding bind(@NonNull View rootView) {
    // After a failed lookup id still holds that view's id; with list found and web_link missing,
    // the message names web_link.
    int id;
    missingId: {
      id = R.id.list;
      // Found among the root's descendants; the root itself is not matched.
      RecyclerView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.web_link;
      TextView webLink = ViewBindings.findChildViewById(rootView, id);
      if (webLink == null) {
        break missingId;
      }

      // Fails with ClassCastException if the root is not a LinearLayout.
      return new ListWebLinkBinding((LinearLayout) rootView, list, webLink);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Gives typed access to the web_link_list layout: a ListView and a link text under a
 * RelativeLayout root. inflate creates the tree and passes it to bind. bind resolves the two
 * children by id and throws on the first one that is missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.R;

public final class WebLinkListBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout fragmentPanel;

  @NonNull
  public final ListView listView;

  @NonNull
  public final TextView webLink;

  private WebLinkListBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout fragmentPanel, @NonNull ListView listView,
      @NonNull TextView webLink) {
    this.rootView = rootView;
    this.fragmentPanel = fragmentPanel;
    this.listView = listView;
    this.webLink = webLink;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WebLinkListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WebLinkListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.web_link_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WebLinkListBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      // No lookup is made for fragmentPanel; it is the root view itself, so fragmentPanel and
      // getRoot return the same object. A root that is not a RelativeLayout throws
      // ClassCastException here, before any child is searched.
      RelativeLayout fragmentPanel = (RelativeLayout) rootView;

      // Only two children are looked up, and listView is checked before webLink.
      id = R.id.listView;
      ListView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      id = R.id.webLink;
      TextView webLink = ViewBindings.findChildViewById(rootView, id);
      if (webLink == null) {
        break missingId;
      }

      // The root and fragmentPanel are passed as two arguments but refer to one view, so changes
      // made through either field show on both.
      return new WebLinkListBinding((RelativeLayout) rootView, fragmentPanel, listView, webLink);
    }
    // If only the link text is missing, id holds R.id.webLink and the message names webLink.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

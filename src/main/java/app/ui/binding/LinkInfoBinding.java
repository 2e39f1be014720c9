/*
 * Binds the link_info layout, whose ConstraintLayout root holds five TextViews exposed as final
 * fields. Either inflate overload creates the tree and hands it to bind. bind resolves every child
 * by ID before calling the private constructor, so a LinkInfoBinding exists only when all five
 * views were found.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.galsario.remote.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class LinkInfoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView content;

  @NonNull
  public final TextView downLink;

  @NonNull
  public final TextView link;

  @NonNull
  public final TextView log;

  @NonNull
  public final TextView time;

  private LinkInfoBinding(@NonNull ConstraintLayout rootView, @NonNull TextView content,
      @NonNull TextView downLink, @NonNull TextView link, @NonNull TextView log,
      @NonNull TextView time) {
    this.rootView = rootView;
    this.content = content;
    this.downLink = downLink;
    this.link = link;
    this.log = log;
    this.time = time;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LinkInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LinkInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflation never attaches here; the optional addView afterwards does, and it needs a non-null
    // parent when attachToParent is true.
    View root = inflater.inflate(R.layout.link_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LinkInfoBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out to report its resource name.
    int id;
    // Lookups run in the order content, down_link, link, log, time and stop at the first miss; if
    // only log is absent, id ends as R.id.log and time is never looked up.
    missingId: {
      id = R.id.content;
      TextView content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.down_link;
      TextView downLink = ViewBindings.findChildViewById(rootView, id);
      if (downLink == null) {
        break missingId;
      }

      id = R.id.link;
      TextView link = ViewBindings.findChildViewById(rootView, id);
      if (link == null) {
        break missingId;
      }

      id = R.id.log;
      TextView log = ViewBindings.findChildViewById(rootView, id);
      if (log == null) {
        break missingId;
      }

      id = R.id.time;
      TextView time = ViewBindings.findChildViewById(rootView, id);
      if (time == null) {
        break missingId;
      }

      // The root is cast rather than looked up, so a root that is not a ConstraintLayout fails
      // with ClassCastException.
      return new LinkInfoBinding((ConstraintLayout) rootView, content, downLink, link, log, time);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is reported as a NullPointerException carrying its resource name, not as a
    // null return.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

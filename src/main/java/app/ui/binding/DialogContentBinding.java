/*
 * Holds typed references to the views of the dialog_content layout, a LinearLayout root with four
 * required children. bind looks up close, content, content_layout and title in that order and
 * throws with the name of the first one absent; otherwise the constructor stores them. closeButton
 * is a second name for close, set in the constructor.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.R;

public final class DialogContentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Same TextView as close; the constructor copies the reference once close is set.
   */
  @NonNull
  public final TextView closeButton;

  @NonNull
  public final TextView close;

  @NonNull
  public final TextView content;

  @NonNull
  public final NestedScrollView contentLayout;

  @NonNull
  public final TextView title;

  private DialogContentBinding(@NonNull LinearLayout rootView, @NonNull TextView close,
      @NonNull TextView content, @NonNull NestedScrollView contentLayout,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.close = close;
    this.content = content;
    this.contentLayout = contentLayout;
    this.title = title;
    // Must follow the assignment of close, since it reads this.close.
    this.closeButton = this.close;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogContentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from attaching, and the parent, if any, only supplies layout
    // parameters. Attaching happens below and needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogContentBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one breaks out to the error below.
    int id;
    // After a break, id holds the first id not found. If content_layout is absent, close and
    // content are found and the message names content_layout.
    missingId: {
      id = R.id.close;
      TextView close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      id = R.id.content;
      TextView content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.content_layout;
      NestedScrollView contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Reached only when all four views exist; the root must be a LinearLayout or the cast
      // throws.
      return new DialogContentBinding((LinearLayout) rootView, close, content, contentLayout,
          title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

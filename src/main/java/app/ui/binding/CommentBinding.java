/*
 * Holds typed references to the four required views of the comment layout, under its LinearLayout
 * root, so callers use fields instead of repeated lookups. Both inflate overloads build the layout
 * and then delegate to bind, and bind can also be called alone on a view tree that already exists.
 * bind checks every required view in a fixed order and throws on the first one absent, so any
 * instance it returns has all four fields set.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.R;

public final class CommentBinding implements ViewBinding {
  @NonNull private final LinearLayout rootView;

  @NonNull public final Button sendButton;

  @NonNull public final EditText commentEdit;

  @NonNull public final ImageButton closeButton;

  @NonNull public final TextView titleText;

  private CommentBinding(@NonNull LinearLayout rootView, @NonNull Button sendButton,
      @NonNull EditText commentEdit, @NonNull ImageButton closeButton,
      @NonNull TextView titleText) {
    this.rootView = rootView;
    this.sendButton = sendButton;
    this.commentEdit = commentEdit;
    this.closeButton = closeButton;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CommentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CommentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Passing false here lets parent supply layout parameters without adding the view, and any
    // attaching is then done by hand below. With attachToParent true, parent must be non-null or
    // addView fails.
    View root = inflater.inflate(R.layout.comment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CommentBinding bind(@NonNull View rootView) {
    // Each lookup stores its ID first so a missing view can be named in the exception.
    int id;
    // Any break leaves this block with id still set to the lookup that failed, which the code
    // after the block reports.
    missingId: {
      id = R.id.bt_send;
      Button sendButton = ViewBindings.findChildViewById(rootView, id);
      if (sendButton == null) {
        break missingId;
      }

      id = R.id.et_comment;
      EditText commentEdit = ViewBindings.findChildViewById(rootView, id);
      if (commentEdit == null) {
        break missingId;
      }

      id = R.id.ib_close;
      ImageButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // The root must itself be a LinearLayout; any other root type fails this cast with a
      // ClassCastException even when all four lookups succeed.
      return new CommentBinding((LinearLayout) rootView, sendButton, commentEdit, closeButton,
          titleText);
    }
    // getResourceName turns the numeric ID into its full package:type/entry name, so a missing
    // send button is reported with a name ending in id/bt_send.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

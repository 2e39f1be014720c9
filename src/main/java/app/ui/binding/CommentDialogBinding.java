/*
 * Gives typed access to the comment_dialog layout: a title, a comment text field, a close image
 * button and a save button. inflate creates the tree and hands it to bind, and bind resolves each
 * child by id and fails on the first one that is absent. Every public field is final and non-null
 * once an instance exists.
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

public final class CommentDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText commentEditText;

  @NonNull
  public final ImageButton closeButton;

  @NonNull
  public final Button saveButton;

  @NonNull
  public final TextView titleText;

  /**
   * The parameters come in the order save, comment, close, title, not the order the fields are
   * declared in. The call in bind depends on this order, and swapping two same-typed arguments
   * would compile without error.
   */
  private CommentDialogBinding(@NonNull LinearLayout rootView, @NonNull Button btSave,
      @NonNull EditText etComment, @NonNull ImageButton ibClose, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.saveButton = btSave;
    this.commentEditText = etComment;
    this.closeButton = ibClose;
    this.titleText = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CommentDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CommentDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never passed to the inflater. When it is true, the root is added to parent
    // by hand, so parent must be non-null.
    View root = inflater.inflate(R.layout.comment_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CommentDialogBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      // The save button is checked first. If both it and the title are missing, the error names
      // only the save button.
      id = R.id.saveButton;
      Button saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      id = R.id.commentEditText;
      EditText commentEditText = ViewBindings.findChildViewById(rootView, id);
      if (commentEditText == null) {
        break missingId;
      }

      id = R.id.closeButton;
      ImageButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // A root that is not a LinearLayout causes a ClassCastException here, after all the lookups
      // have succeeded.
      return new CommentDialogBinding((LinearLayout) rootView, saveButton, commentEditText,
          closeButton, titleText);
    }
    // id keeps the last value assigned before the break. If the close button is missing, the
    // message names closeButton, not titleText.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

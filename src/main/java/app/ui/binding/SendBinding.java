/*
 * Binds the send layout, a ConstraintLayout root with a single required send text view. With only
 * one child to check, bind uses a direct null test instead of a labelled block, then casts the
 * root and builds the binding. inflate inflates the layout and delegates to bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.galsario.remote.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class SendBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView sendView;

  private SendBinding(@NonNull ConstraintLayout rootView, @NonNull TextView sendView) {
    this.rootView = rootView;
    this.sendView = sendView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SendBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SendBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.send, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SendBinding bind(@NonNull View rootView) {
    int id = R.id.send;
    TextView sendView = ViewBindings.findChildViewById(rootView, id);
    if (sendView == null) {
      // The message carries the full resource name of the send id so a layout mismatch can be
      // traced to its XML.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The cast throws ClassCastException if a root of another type is passed to bind directly.
    return new SendBinding((ConstraintLayout) rootView, sendView);
  }
}

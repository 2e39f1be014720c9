/*
 * Holds typed references to the card_item layout's LinearLayout root and six required children:
 * two MaterialButtons and four TextViews. Either inflate overload inflates the layout and passes
 * it to bind, which looks the children up in a fixed order and either builds the object or throws
 * naming the first id it could not find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.R;
import com.google.android.material.button.MaterialButton;

public final class CardItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton copyButton;

  @NonNull
  public final MaterialButton moreButton;

  @NonNull
  public final TextView nameText;

  @NonNull
  public final TextView suspendText;

  @NonNull
  public final TextView techText;

  @NonNull
  public final TextView timeText;

  private CardItemBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton copyButton,
      @NonNull MaterialButton moreButton,
      @NonNull TextView nameText,
      @NonNull TextView suspendText,
      @NonNull TextView techText,
      @NonNull TextView timeText) {
    this.rootView = rootView;
    this.copyButton = copyButton;
    this.moreButton = moreButton;
    this.nameText = nameText;
    this.suspendText = suspendText;
    this.techText = techText;
    this.timeText = timeText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CardItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CardItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given only so the inflater can build the root's layout params; attaching is
    // done separately below.
    View root = inflater.inflate(R.layout.card_item, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true, or it throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CardItemBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block exits early on the first absent view; id still holds that view's id, so
    // the code after the block reports it. Example: with copy_button present and more_button
    // absent, the message names more_button's resource.
    missingId: {
      id = R.id.copy_button;
      // findChildViewById searches the root's children and their descendants but not the root
      // itself, and uses the first match in child order.
      MaterialButton copyButton = ViewBindings.findChildViewById(rootView, id);
      if (copyButton == null) {
        break missingId;
      }

      id = R.id.more_button;
      MaterialButton moreButton = ViewBindings.findChildViewById(rootView, id);
      if (moreButton == null) {
        break missingId;
      }

      id = R.id.name_text;
      TextView nameText = ViewBindings.findChildViewById(rootView, id);
      if (nameText == null) {
        break missingId;
      }

      id = R.id.suspend_text;
      TextView suspendText = ViewBindings.findChildViewById(rootView, id);
      if (suspendText == null) {
        break missingId;
      }

      id = R.id.tech_text;
      TextView techText = ViewBindings.findChildViewById(rootView, id);
      if (techText == null) {
        break missingId;
      }

      id = R.id.time_text;
      TextView timeText = ViewBindings.findChildViewById(rootView, id);
      if (timeText == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout's root is not a LinearLayout.
      return new CardItemBinding((LinearLayout) rootView, copyButton, moreButton, nameText, suspendText, techText, timeText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

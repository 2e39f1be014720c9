/*
 * Binds the shortcut_row layout. bind finds the left icon, left label, right icon and right label
 * by ID under a LinearLayout root and stores them in public final fields. inflate builds the
 * layout, optionally attaches it, and defers to bind. Any missing view stops binding with a
 * NullPointerException naming it.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.R;

public final class ShortcutRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView leftIcon;

  @NonNull
  public final TextView leftLabel;

  @NonNull
  public final ImageView rightIcon;

  @NonNull
  public final TextView rightLabel;

  private ShortcutRowBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView leftIcon,
      @NonNull TextView leftLabel,
      @NonNull ImageView rightIcon,
      @NonNull TextView rightLabel) {
    this.rootView = rootView;
    this.leftIcon = leftIcon;
    this.leftLabel = leftLabel;
    this.rightIcon = rightIcon;
    this.rightLabel = rightLabel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ShortcutRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ShortcutRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation here borrows only the parent's layout params. The root is attached below only on
    // request, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.shortcut_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ShortcutRowBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id first, so a break leaves the ID of the first view not found. For
    // example, with both left views present but no right_icon, the message names right_icon.
    missingId: {
      id = R.id.left_icon;
      ImageView leftIcon = ViewBindings.findChildViewById(rootView, id);
      if (leftIcon == null) {
        break missingId;
      }

      id = R.id.left_label;
      TextView leftLabel = ViewBindings.findChildViewById(rootView, id);
      if (leftLabel == null) {
        break missingId;
      }

      id = R.id.right_icon;
      ImageView rightIcon = ViewBindings.findChildViewById(rootView, id);
      if (rightIcon == null) {
        break missingId;
      }

      id = R.id.right_label;
      TextView rightLabel = ViewBindings.findChildViewById(rootView, id);
      if (rightLabel == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a LinearLayout. The two ImageViews and the
      // two TextViews share types, so their argument order must follow the constructor's
      // left-then-right order or views land in the wrong fields without a compile error.
      return new ShortcutRowBinding((LinearLayout) rootView, leftIcon, leftLabel, rightIcon, rightLabel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

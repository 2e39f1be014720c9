/*
 * Binds the input_ad_password layout to typed fields: three buttons, two edit fields, two text
 * views and an inner LinearLayout. The root must be a LinearLayout as well. inflate creates the
 * view tree and bind looks up all eight children before the binding is built. The first one not
 * found stops the lookup and is named in a NullPointerException.
 */
package viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.R;
import com.google.android.material.button.MaterialButton;

public final class InputAdPasswordBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton cancelButton;

  @NonNull
  public final MaterialButton confirmButton;

  @NonNull
  public final EditText confirmEdit;

  /**
   * This is a child LinearLayout found by its own id; it is separate from rootView, which getRoot
   * returns.
   */
  @NonNull
  public final LinearLayout dialogLayout;

  @NonNull
  public final TextView errorText;

  @NonNull
  public final TextView messageText;

  @NonNull
  public final EditText passwordEdit;

  @NonNull
  public final MaterialButton secondaryButton;

  private InputAdPasswordBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton cancelButton,
      @NonNull MaterialButton confirmButton,
      @NonNull EditText confirmEdit,
      @NonNull LinearLayout dialogLayout,
      @NonNull TextView errorText,
      @NonNull TextView messageText,
      @NonNull EditText passwordEdit,
      @NonNull MaterialButton secondaryButton) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.confirmButton = confirmButton;
    this.confirmEdit = confirmEdit;
    this.dialogLayout = dialogLayout;
    this.errorText = errorText;
    this.messageText = messageText;
    this.passwordEdit = passwordEdit;
    this.secondaryButton = secondaryButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InputAdPasswordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InputAdPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the parent only provides layout params, and the binding decides
    // below whether to attach the view.
    View root = inflater.inflate(R.layout.input_ad_password, parent, false);
    // attachToParent true requires a non-null parent; a null parent throws at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InputAdPasswordBinding bind(@NonNull View rootView) {
    int id;
    // Because id is set just before each lookup, a break leaves it on the first view not found.
    // The order runs cancel_button, confirm_button, confirm_edit, dialog_layout, error_text,
    // message_text, password_edit, secondary_button.
    missingId: {
      id = R.id.cancel_button;
      // findChildViewById searches below rootView rather than rootView itself, and its result is
      // typed by the variable it is assigned to.
      MaterialButton cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.confirm_button;
      MaterialButton confirmButton = ViewBindings.findChildViewById(rootView, id);
      if (confirmButton == null) {
        break missingId;
      }

      id = R.id.confirm_edit;
      EditText confirmEdit = ViewBindings.findChildViewById(rootView, id);
      if (confirmEdit == null) {
        break missingId;
      }

      id = R.id.dialog_layout;
      LinearLayout dialogLayout = ViewBindings.findChildViewById(rootView, id);
      if (dialogLayout == null) {
        break missingId;
      }

      id = R.id.error_text;
      TextView errorText = ViewBindings.findChildViewById(rootView, id);
      if (errorText == null) {
        break missingId;
      }

      id = R.id.message_text;
      TextView messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      id = R.id.password_edit;
      EditText passwordEdit = ViewBindings.findChildViewById(rootView, id);
      if (passwordEdit == null) {
        break missingId;
      }

      id = R.id.secondary_button;
      MaterialButton secondaryButton = ViewBindings.findChildViewById(rootView, id);
      if (secondaryButton == null) {
        break missingId;
      }

      // All eight views exist once control reaches here; the root still has to be a LinearLayout
      // or this cast throws ClassCastException.
      return new InputAdPasswordBinding((LinearLayout) rootView, cancelButton, confirmButton, confirmEdit, dialogLayout, errorText, messageText, passwordEdit, secondaryButton);
    }
    // The id left from the failed step is turned into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

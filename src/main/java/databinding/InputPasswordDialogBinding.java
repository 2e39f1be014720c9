/*
 * Gives a password dialog typed access to its three required views. inflate loads the
 * input_password_dialog layout, and bind looks up keepPasswordCheck, optionalLabel and
 * passwordInput in that order, throwing if any of them is absent. The holder never changes and
 * keeps only these references and the LinearLayout root.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.R;

public final class InputPasswordDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox keepPasswordCheck;

  @NonNull
  public final TextView optionalLabel;

  @NonNull
  public final EditText passwordInput;

  private InputPasswordDialogBinding(@NonNull LinearLayout rootView,
      @NonNull CheckBox keepPasswordCheck,
      @NonNull TextView optionalLabel,
      @NonNull EditText passwordInput) {
    this.rootView = rootView;
    this.keepPasswordCheck = keepPasswordCheck;
    this.optionalLabel = optionalLabel;
    this.passwordInput = passwordInput;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InputPasswordDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InputPasswordDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only to compute layout params. When attachToParent is true it must be
    // non-null, or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.input_password_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InputPasswordDialogBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The order decides which id is reported: with both keep_password_check and password_input
      // absent, the message names keep_password_check, because the block is left at the first
      // failure.
      id = R.id.keep_password_check;
      CheckBox keepPasswordCheck = ViewBindings.findChildViewById(rootView, id);
      if (keepPasswordCheck == null) {
        break missingId;
      }

      id = R.id.optional_label;
      TextView optionalLabel = ViewBindings.findChildViewById(rootView, id);
      if (optionalLabel == null) {
        break missingId;
      }

      id = R.id.password_input;
      EditText passwordInput = ViewBindings.findChildViewById(rootView, id);
      if (passwordInput == null) {
        break missingId;
      }

      // The cast requires the layout's root element to be a LinearLayout; otherwise
      // ClassCastException is thrown after all three lookups have succeeded.
      return new InputPasswordDialogBinding((LinearLayout) rootView, keepPasswordCheck, optionalLabel, passwordInput);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

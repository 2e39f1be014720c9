/*
 * Binds the proxy_auth_dialog layout to its two TextInputLayout fields, password and username.
 * inflate builds the layout, then bind looks both up by ID under the LinearLayout root and throws
 * NullPointerException naming whichever is missing.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.R;
import com.google.android.material.textfield.TextInputLayout;

public final class ProxyAuthDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextInputLayout passwordInput;

  @NonNull
  public final TextInputLayout usernameInput;

  private ProxyAuthDialogBinding(@NonNull LinearLayout rootView,
      @NonNull TextInputLayout passwordInput,
      @NonNull TextInputLayout usernameInput) {
    this.rootView = rootView;
    this.passwordInput = passwordInput;
    this.usernameInput = usernameInput;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProxyAuthDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProxyAuthDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with the parent only for layout params. The root joins the parent below only when
    // attachToParent is true, and in that case parent must not be null.
    View root = inflater.inflate(R.layout.proxy_auth_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProxyAuthDialogBinding bind(@NonNull View rootView) {
    int id;
    // Password is looked up before username, so if both are missing the exception names
    // password_input. id carries that ID out of the labelled block.
    missingId: {
      id = R.id.password_input;
      TextInputLayout passwordInput = ViewBindings.findChildViewById(rootView, id);
      if (passwordInput == null) {
        break missingId;
      }

      id = R.id.username_input;
      TextInputLayout usernameInput = ViewBindings.findChildViewById(rootView, id);
      if (usernameInput == null) {
        break missingId;
      }

      // The constructor takes password before username, matching the lookup order. The cast fails
      // with ClassCastException on a non-LinearLayout root.
      return new ProxyAuthDialogBinding((LinearLayout) rootView, passwordInput, usernameInput);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

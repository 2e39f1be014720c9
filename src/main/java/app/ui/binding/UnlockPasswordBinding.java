/*
 * Binds the unlock_password layout, a NestedScrollView root containing a TextView and a
 * TextInputLayout. inflate creates the tree and passes it to bind. bind resolves the two children
 * by ID and throws with the resource name of the first one that is missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.google.android.material.textfield.TextInputLayout;

import com.galsario.remote.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class UnlockPasswordBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final TextView account;

  /**
   * Holds the same object as rootView, so layout and getRoot() return one view.
   */
  @NonNull
  public final NestedScrollView layout;

  @NonNull
  public final TextInputLayout unlockPwdEdit;

  private UnlockPasswordBinding(@NonNull NestedScrollView rootView, @NonNull TextView account,
      @NonNull NestedScrollView layout, @NonNull TextInputLayout unlockPwdEdit) {
    this.rootView = rootView;
    this.account = account;
    this.layout = layout;
    this.unlockPwdEdit = unlockPwdEdit;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static UnlockPasswordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UnlockPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here; addView below does so only when asked, and then parent must
    // be non-null.
    View root = inflater.inflate(R.layout.unlock_password, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UnlockPasswordBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out to report its resource name.
    int id;
    missingId: {
      id = R.id.account;
      TextView account = ViewBindings.findChildViewById(rootView, id);
      if (account == null) {
        break missingId;
      }

      // The layout field comes from the root itself rather than a child lookup, so it cannot be
      // missing and id is not updated for it; a root that is not a NestedScrollView throws
      // ClassCastException here, after account is found but before unlock_pwd_edit is checked.
      NestedScrollView layout = (NestedScrollView) rootView;

      id = R.id.unlock_pwd_edit;
      TextInputLayout unlockPwdEdit = ViewBindings.findChildViewById(rootView, id);
      if (unlockPwdEdit == null) {
        break missingId;
      }

      return new UnlockPasswordBinding((NestedScrollView) rootView, account, layout,
          unlockPwdEdit);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

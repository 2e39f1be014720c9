/*
 * Gives typed access to the permissions layout. Its root is a NestedScrollView holding an action
 * layout, a permissions layout and title, and a remote access checkbox with its description.
 * inflate creates the tree and passes it to bind, which resolves the five children by id and
 * throws NullPointerException naming the first one it cannot find. The fields are final and
 * assigned only in the private constructor.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.R;

public final class PermissionsBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final ConstraintLayout actionLayout;

  @NonNull
  public final ConstraintLayout permissionsLayout;

  @NonNull
  public final TextView permissionsTitle;

  @NonNull
  public final CheckBox remoteAccessCheckBox;

  @NonNull
  public final TextView remoteAccessDesc;

  /**
   * The parameter names differ from the fields, so layoutPermissions becomes permissionsLayout,
   * permissions becomes permissionsTitle and remoteAccess becomes remoteAccessCheckBox, but the
   * order matches the order bind uses.
   */
  private PermissionsBinding(@NonNull NestedScrollView rootView,
      @NonNull ConstraintLayout actionLayout, @NonNull ConstraintLayout layoutPermissions,
      @NonNull TextView permissions, @NonNull CheckBox remoteAccess,
      @NonNull TextView remoteAccessDesc) {
    this.rootView = rootView;
    this.actionLayout = actionLayout;
    this.permissionsLayout = layoutPermissions;
    this.permissionsTitle = permissions;
    this.remoteAccessCheckBox = remoteAccess;
    this.remoteAccessDesc = remoteAccessDesc;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static PermissionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PermissionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches the view, so parent only supplies layout parameters. attachToParent
    // then calls addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.permissions, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PermissionsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      // The lookups run in field order, so the checkbox is reported only when the two layouts and
      // the title are all present.
      id = R.id.actionLayout;
      ConstraintLayout actionLayout = ViewBindings.findChildViewById(rootView, id);
      if (actionLayout == null) {
        break missingId;
      }

      id = R.id.permissionsLayout;
      ConstraintLayout permissionsLayout = ViewBindings.findChildViewById(rootView, id);
      if (permissionsLayout == null) {
        break missingId;
      }

      id = R.id.permissionsTitle;
      TextView permissionsTitle = ViewBindings.findChildViewById(rootView, id);
      if (permissionsTitle == null) {
        break missingId;
      }

      id = R.id.remoteAccessCheckBox;
      CheckBox remoteAccessCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (remoteAccessCheckBox == null) {
        break missingId;
      }

      id = R.id.remoteAccessDesc;
      TextView remoteAccessDesc = ViewBindings.findChildViewById(rootView, id);
      if (remoteAccessDesc == null) {
        break missingId;
      }

      // The root has to be a NestedScrollView; any other type throws ClassCastException here,
      // after every child was found.
      return new PermissionsBinding((NestedScrollView) rootView, actionLayout, permissionsLayout,
          permissionsTitle, remoteAccessCheckBox, remoteAccessDesc);
    }
    // If only the description is missing, id holds R.id.remoteAccessDesc and the message names
    // remoteAccessDesc.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the shell_command layout, a NestedScrollView root with two TextViews and a
 * LinearLayoutCompat. The inflate overloads build the view tree and delegate to bind. bind checks
 * the three IDs in turn and builds the binding only when all are present.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.widget.NestedScrollView;

import com.galsario.remote.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class ShellCommandBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final TextView btCmd;

  @NonNull
  public final TextView btPowershell;

  @NonNull
  public final LinearLayoutCompat llTop;

  private ShellCommandBinding(@NonNull NestedScrollView rootView, @NonNull TextView btCmd,
      @NonNull TextView btPowershell, @NonNull LinearLayoutCompat llTop) {
    this.rootView = rootView;
    this.btCmd = btCmd;
    this.btPowershell = btPowershell;
    this.llTop = llTop;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ShellCommandBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflating with no parent and no attachment; the caller adds getRoot() to a
    // container later.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ShellCommandBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is applied by the addView call below rather than by the inflater; a true flag
    // with a null parent throws NullPointerException.
    View root = inflater.inflate(R.layout.shell_command, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ShellCommandBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out to report its resource name.
    int id;
    // On the first lookup that returns null, the break leaves id at that view's ID; with bt_cmd
    // present and bt_powershell missing, the error names bt_powershell and ll_top is not checked.
    missingId: {
      id = R.id.bt_cmd;
      TextView btCmd = ViewBindings.findChildViewById(rootView, id);
      if (btCmd == null) {
        break missingId;
      }

      id = R.id.bt_powershell;
      TextView btPowershell = ViewBindings.findChildViewById(rootView, id);
      if (btPowershell == null) {
        break missingId;
      }

      id = R.id.ll_top;
      LinearLayoutCompat llTop = ViewBindings.findChildViewById(rootView, id);
      if (llTop == null) {
        break missingId;
      }

      // The cast requires the root to be a NestedScrollView, otherwise ClassCastException is
      // thrown.
      return new ShellCommandBinding((NestedScrollView) rootView, btCmd, btPowershell, llTop);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

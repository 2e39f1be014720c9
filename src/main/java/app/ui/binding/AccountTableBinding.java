/*
 * Gives typed access to the views of the account_table layout: its account text, name text,
 * gateway row and gateway text. You get an instance either from inflate, which inflates the layout
 * and passes the result to bind, or from bind on a tree that has already been inflated. bind
 * checks each required child before the private constructor runs, so every public field is
 * non-null in any instance that exists.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.R;

public final class AccountTableBinding implements ViewBinding {
  @NonNull
  private final TableLayout rootView;

  @NonNull
  public final TextView accountText;

  @NonNull
  public final TableRow gatewayRow;

  @NonNull
  public final TextView gatewayText;

  @NonNull
  public final TextView nameText;

  private AccountTableBinding(@NonNull TableLayout rootView, @NonNull TextView accountText,
      @NonNull TableRow gateway, @NonNull TextView gatewayText, @NonNull TextView nameText) {
    this.rootView = rootView;
    this.accountText = accountText;
    this.gatewayRow = gateway;
    this.gatewayText = gatewayText;
    this.nameText = nameText;
  }

  @Override
  @NonNull
  public TableLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AccountTableBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The layout is always inflated with attach set to false, so parent only supplies the root's
   * layout parameters. Attaching happens through addView afterwards, which means parent must not
   * be null whenever attachToParent is true.
   */
  @NonNull
  public static AccountTableBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.account_table, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AccountTableBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      // Views are looked up in a fixed order, and only the first missing one is reported, even
      // when several are absent.
      id = R.id.accountText;
      TextView accountText = ViewBindings.findChildViewById(rootView, id);
      if (accountText == null) {
        break missingId;
      }

      id = R.id.gatewayRow;
      TableRow gatewayRow = ViewBindings.findChildViewById(rootView, id);
      if (gatewayRow == null) {
        break missingId;
      }

      id = R.id.gatewayText;
      TextView gatewayText = ViewBindings.findChildViewById(rootView, id);
      if (gatewayText == null) {
        break missingId;
      }

      id = R.id.nameText;
      TextView nameText = ViewBindings.findChildViewById(rootView, id);
      if (nameText == null) {
        break missingId;
      }

      // The cast throws ClassCastException when rootView is not a TableLayout, even if all four
      // children were found.
      return new AccountTableBinding((TableLayout) rootView, accountText, gatewayRow, gatewayText,
          nameText);
    }
    // If gatewayRow is absent, for example, id still holds R.id.gatewayRow and the message ends
    // with its full name in the form package:id/gatewayRow.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

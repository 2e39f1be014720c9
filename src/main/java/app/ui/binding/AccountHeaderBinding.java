/*
 * Holds typed references to the account_header layout's LinearLayout root and its five required
 * child views, so callers skip id lookups. Both inflate overloads end in bind, which builds the
 * object only when every child is found and otherwise throws naming the first missing id.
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

public final class AccountHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView accountText;

  @NonNull
  public final TextView avatarText;

  @NonNull
  public final LinearLayout itemLayout;

  @NonNull
  public final TextView nameText;

  @NonNull
  public final TextView trialBadge;

  private AccountHeaderBinding(@NonNull LinearLayout rootView,
      @NonNull TextView accountText,
      @NonNull TextView avatarText,
      @NonNull LinearLayout itemLayout,
      @NonNull TextView nameText,
      @NonNull TextView trialBadge) {
    this.rootView = rootView;
    this.accountText = accountText;
    this.avatarText = avatarText;
    this.itemLayout = itemLayout;
    this.nameText = nameText;
    this.trialBadge = trialBadge;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AccountHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AccountHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attach false lets the inflater build the root's layout params from
    // it without adding it; the add, when asked for, happens on the next lines.
    View root = inflater.inflate(R.layout.account_header, parent, false);
    if (attachToParent) {
      // attachToParent true requires a non-null parent, otherwise this line throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AccountHeaderBinding bind(@NonNull View rootView) {
    // Keeps the id under test, so a break out of the labeled block leaves it naming the view that
    // was missing. Example: if account_text is found but avatar_text is not, id stays
    // R.id.avatar_text and the exception message carries that resource's name.
    int id;
    missingId: {
      id = R.id.account_text;
      TextView accountText = ViewBindings.findChildViewById(rootView, id);
      if (accountText == null) {
        break missingId;
      }

      id = R.id.avatar_text;
      TextView avatarText = ViewBindings.findChildViewById(rootView, id);
      if (avatarText == null) {
        break missingId;
      }

      id = R.id.item_layout;
      LinearLayout itemLayout = ViewBindings.findChildViewById(rootView, id);
      if (itemLayout == null) {
        break missingId;
      }

      id = R.id.name_text;
      TextView nameText = ViewBindings.findChildViewById(rootView, id);
      if (nameText == null) {
        break missingId;
      }

      id = R.id.trial_badge;
      TextView trialBadge = ViewBindings.findChildViewById(rootView, id);
      if (trialBadge == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout; another root type throws
      // ClassCastException here.
      return new AccountHeaderBinding((LinearLayout) rootView, accountText, avatarText, itemLayout, nameText, trialBadge);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

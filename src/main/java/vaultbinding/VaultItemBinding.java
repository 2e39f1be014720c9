/*
 * Binds the vault_item layout, whose root must be a LinearLayout, to a card view and five text
 * views. inflate builds the view tree from the layout and hands it to bind. bind looks up all six
 * ids and only then builds the binding; the first missing id makes it throw a NullPointerException
 * that names the view.
 */
package vaultbinding;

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
import com.google.android.material.card.MaterialCardView;

public final class VaultItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialCardView card;

  @NonNull
  public final TextView computerName;

  @NonNull
  public final TextView host;

  @NonNull
  public final TextView osDomain;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView username;

  private VaultItemBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialCardView card,
      @NonNull TextView computerName,
      @NonNull TextView host,
      @NonNull TextView osDomain,
      @NonNull TextView title,
      @NonNull TextView username) {
    this.rootView = rootView;
    this.card = card;
    this.computerName = computerName;
    this.host = host;
    this.osDomain = osDomain;
    this.title = title;
    this.username = username;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VaultItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VaultItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here keeps the inflater from attaching the view while it still uses parent for
    // layout params; attachment happens below only on request.
    View root = inflater.inflate(R.layout.vault_item, parent, false);
    // A true attachToParent with a null parent fails at addView with a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VaultItemBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before every lookup, so after a break it names the missing view; checks run
    // card, computer_name, host, os_domain, title, username, and only the first missing one is
    // reported.
    missingId: {
      id = R.id.card;
      MaterialCardView card = ViewBindings.findChildViewById(rootView, id);
      if (card == null) {
        break missingId;
      }

      id = R.id.computer_name;
      TextView computerName = ViewBindings.findChildViewById(rootView, id);
      if (computerName == null) {
        break missingId;
      }

      id = R.id.host;
      TextView host = ViewBindings.findChildViewById(rootView, id);
      if (host == null) {
        break missingId;
      }

      id = R.id.os_domain;
      TextView osDomain = ViewBindings.findChildViewById(rootView, id);
      if (osDomain == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.username;
      TextView username = ViewBindings.findChildViewById(rootView, id);
      if (username == null) {
        break missingId;
      }

      // The root must be a LinearLayout for this cast to succeed.
      return new VaultItemBinding((LinearLayout) rootView, card, computerName, host, osDomain, title, username);
    }
    // getResourceName turns the numeric id back into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Wraps the inflated account_settings layout in an object whose final fields point straight at its
 * named child views, so callers skip repeated lookups. Both inflate overloads create the view and
 * end in bind, and a caller holding an already inflated view can call bind directly. bind resolves
 * every ID in a fixed order and stops at the first absent one, throwing a NullPointerException
 * that names it. The private constructor only stores what bind found; nothing is looked up again
 * later.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.galsario.remote.R;

public final class AccountSettingsBinding implements ViewBinding {
  /**
   * Top view of the layout, handed out by getRoot; bind casts the view it was given to ScrollView
   * to fill it.
   */
  @NonNull
  private final ScrollView root;

  /**
   * Each public field holds the child with the matching ID in account_settings, typed as that
   * view's class, and is set once by the constructor.
   */
  @NonNull
  public final LinearLayout aliasSection;

  @NonNull
  public final TextView aliasText;

  @NonNull
  public final TextView clearallOscLink;

  @NonNull
  public final TextView delete;

  @NonNull
  public final View deleteLine;

  @NonNull
  public final TextView email;

  @NonNull
  public final ConstraintLayout fragmentPanel;

  @NonNull
  public final LinearLayout gatewayLayout;

  @NonNull
  public final View gatewayLine;

  @NonNull
  public final TextView gatewayText;

  @NonNull
  public final TextView icon;

  @NonNull
  public final View line;

  @NonNull
  public final TextView name;

  @NonNull
  public final LinearLayout nameLayout;

  @NonNull
  public final View nameLine;

  @NonNull
  public final TextView nameV;

  @NonNull
  public final MaterialButton reconnectButton;

  @NonNull
  public final ProgressBar reconnectProgressBar;

  @NonNull
  public final LinearLayout reconnectSection;

  @NonNull
  public final LinearLayout regionSection;

  @NonNull
  public final View regionSectionLine;

  @NonNull
  public final TextView regionText;

  @NonNull
  public final TextView signOutBtn;

  @NonNull
  public final TextView sso;

  @NonNull
  public final MaterialButton switchAccount;

  @NonNull
  public final LinearLayout teamLayout;

  @NonNull
  public final View teamLine;

  @NonNull
  public final TextView teamName;

  /**
   * Only bind calls this, after every lookup came back non-null. Many parameters share a type,
   * such as TextView and View, so swapping two arguments in the call in bind would still compile
   * but bind the wrong views.
   */
  private AccountSettingsBinding(@NonNull ScrollView rootView,
      @NonNull LinearLayout aliasSection, @NonNull TextView aliasText,
      @NonNull TextView clearallOscLink, @NonNull TextView delete, @NonNull View deleteLine,
      @NonNull TextView email, @NonNull ConstraintLayout fragmentPanel,
      @NonNull LinearLayout gatewayLayout, @NonNull View gatewayLine,
      @NonNull TextView gatewayText, @NonNull TextView icon, @NonNull View line,
      @NonNull TextView name, @NonNull LinearLayout nameLayout, @NonNull View nameLine,
      @NonNull TextView nameV, @NonNull MaterialButton reconnectButton,
      @NonNull ProgressBar reconnectProgressBar, @NonNull LinearLayout reconnectSection,
      @NonNull LinearLayout regionSection, @NonNull View regionSectionLine,
      @NonNull TextView regionText, @NonNull TextView signOutBtn, @NonNull TextView sso,
      @NonNull MaterialButton switchAccount, @NonNull LinearLayout teamLayout,
      @NonNull View teamLine, @NonNull TextView teamName) {
    this.root = rootView;
    this.aliasSection = aliasSection;
    this.aliasText = aliasText;
    this.clearallOscLink = clearallOscLink;
    this.delete = delete;
    this.deleteLine = deleteLine;
    this.email = email;
    this.fragmentPanel = fragmentPanel;
    this.gatewayLayout = gatewayLayout;
    this.gatewayLine = gatewayLine;
    this.gatewayText = gatewayText;
    this.icon = icon;
    this.line = line;
    this.name = name;
    this.nameLayout = nameLayout;
    this.nameLine = nameLine;
    this.nameV = nameV;
    this.reconnectButton = reconnectButton;
    this.reconnectProgressBar = reconnectProgressBar;
    this.reconnectSection = reconnectSection;
    this.regionSection = regionSection;
    this.regionSectionLine = regionSectionLine;
    this.regionText = regionText;
    this.signOutBtn = signOutBtn;
    this.sso = sso;
    this.switchAccount = switchAccount;
    this.teamLayout = teamLayout;
    this.teamLine = teamLine;
    this.teamName = teamName;
  }

  /**
   * Returns the narrower ScrollView type that ViewBinding allows, so callers need no cast.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return root;
  }

  /**
   * Inflates with no parent, so the root's layout_ attributes are not resolved against any
   * container and the view stays detached.
   */
  @NonNull
  public static AccountSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Hands parent to the inflater with attachToRoot false, so the root gets layout parameters
   * generated by parent without being added. It is added by hand only when attachToParent is true,
   * and that case needs a non-null parent because parent.addView is called on it.
   */
  @NonNull
  public static AccountSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.account_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs on the fresh view either way, so a layout missing any required ID fails at inflate
    // time.
    return bind(root);
  }

  /**
   * Checks the 28 children in declaration order, alias_section first and team_name last. If email
   * and team_name are both absent, the exception names only email, because the block is left at
   * the first miss.
   */
  @NonNull
  public static AccountSettingsBinding bind(@NonNull View rootView) {
    // Holds the ID of the lookup in progress. It is set before each lookup so that after a break
    // it still names the view that was not found.
    int id;
    // Labeled block used as a single exit: any miss breaks out to the throw below, while full
    // success returns from inside.
    missingId: {
      id = R.id.alias_section;
      // findChildViewById yields null rather than throwing when no child carries the ID, and each
      // null check relies on that.
      LinearLayout aliasSection = ViewBindings.findChildViewById(rootView, id);
      if (aliasSection == null) {
        break missingId;
      }

      id = R.id.alias_text;
      TextView aliasText = ViewBindings.findChildViewById(rootView, id);
      if (aliasText == null) {
        break missingId;
      }

      id = R.id.clearall_osc_link;
      TextView clearallOscLink = ViewBindings.findChildViewById(rootView, id);
      if (clearallOscLink == null) {
        break missingId;
      }

      id = R.id.delete;
      TextView delete = ViewBindings.findChildViewById(rootView, id);
      if (delete == null) {
        break missingId;
      }

      id = R.id.delete_line;
      View deleteLine = ViewBindings.findChildViewById(rootView, id);
      if (deleteLine == null) {
        break missingId;
      }

      id = R.id.email;
      TextView email = ViewBindings.findChildViewById(rootView, id);
      if (email == null) {
        break missingId;
      }

      id = R.id.fragment_panel;
      ConstraintLayout fragmentPanel = ViewBindings.findChildViewById(rootView, id);
      if (fragmentPanel == null) {
        break missingId;
      }

      id = R.id.gateway_layout;
      LinearLayout gatewayLayout = ViewBindings.findChildViewById(rootView, id);
      if (gatewayLayout == null) {
        break missingId;
      }

      id = R.id.gateway_line;
      View gatewayLine = ViewBindings.findChildViewById(rootView, id);
      if (gatewayLine == null) {
        break missingId;
      }

      id = R.id.gateway_text;
      TextView gatewayText = ViewBindings.findChildViewById(rootView, id);
      if (gatewayText == null) {
        break missingId;
      }

      id = R.id.icon;
      TextView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.line;
      View line = ViewBindings.findChildViewById(rootView, id);
      if (line == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.name_layout;
      LinearLayout nameLayout = ViewBindings.findChildViewById(rootView, id);
      if (nameLayout == null) {
        break missingId;
      }

      id = R.id.name_line;
      View nameLine = ViewBindings.findChildViewById(rootView, id);
      if (nameLine == null) {
        break missingId;
      }

      id = R.id.name_v;
      TextView nameV = ViewBindings.findChildViewById(rootView, id);
      if (nameV == null) {
        break missingId;
      }

      id = R.id.reconnect_button;
      MaterialButton reconnectButton = ViewBindings.findChildViewById(rootView, id);
      if (reconnectButton == null) {
        break missingId;
      }

      id = R.id.reconnect_progress_bar;
      ProgressBar reconnectProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (reconnectProgressBar == null) {
        break missingId;
      }

      id = R.id.reconnect_section;
      LinearLayout reconnectSection = ViewBindings.findChildViewById(rootView, id);
      if (reconnectSection == null) {
        break missingId;
      }

      id = R.id.region_section;
      LinearLayout regionSection = ViewBindings.findChildViewById(rootView, id);
      if (regionSection == null) {
        break missingId;
      }

      id = R.id.region_section_line;
      View regionSectionLine = ViewBindings.findChildViewById(rootView, id);
      if (regionSectionLine == null) {
        break missingId;
      }

      id = R.id.region_text;
      TextView regionText = ViewBindings.findChildViewById(rootView, id);
      if (regionText == null) {
        break missingId;
      }

      id = R.id.sign_out_btn;
      TextView signOutBtn = ViewBindings.findChildViewById(rootView, id);
      if (signOutBtn == null) {
        break missingId;
      }

      id = R.id.sso;
      TextView sso = ViewBindings.findChildViewById(rootView, id);
      if (sso == null) {
        break missingId;
      }

      id = R.id.switch_account;
      MaterialButton switchAccount = ViewBindings.findChildViewById(rootView, id);
      if (switchAccount == null) {
        break missingId;
      }

      id = R.id.team_layout;
      LinearLayout teamLayout = ViewBindings.findChildViewById(rootView, id);
      if (teamLayout == null) {
        break missingId;
      }

      id = R.id.team_line;
      View teamLine = ViewBindings.findChildViewById(rootView, id);
      if (teamLine == null) {
        break missingId;
      }

      id = R.id.team_name;
      TextView teamName = ViewBindings.findChildViewById(rootView, id);
      if (teamName == null) {
        break missingId;
      }

      // The root cast comes after all 28 child lookups, so a root of another type fails with
      // ClassCastException only once every child ID was found.
      return new AccountSettingsBinding((ScrollView) rootView, aliasSection, aliasText,
          clearallOscLink, delete, deleteLine, email, fragmentPanel, gatewayLayout, gatewayLine,
          gatewayText, icon, line, name, nameLayout, nameLine, nameV, reconnectButton,
          reconnectProgressBar, reconnectSection, regionSection, regionSectionLine, regionText,
          signOutBtn, sso, switchAccount, teamLayout, teamLine, teamName);
    }
    // Reached only through a break; converts the numeric ID into its resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    // The message is the fixed prefix followed by that resource name, so the failure surfaces at
    // bind time instead of on the first use of a view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

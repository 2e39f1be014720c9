/*
 * Binds the l_sos_connect layout, whose root is a ConstraintLayout, to typed fields in two ways.
 * bind resolves twenty-one views by id: it checks sixteen of them for absence and leaves five as
 * optional. It then passes all of them by position to the private constructor. The constructor
 * stores those and also looks up fourteen more views with findViewById on the root, outside bind's
 * missing-view check. inflate routes the inflated root through bind, so both kinds of lookup run
 * against the same root.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import com.galsario.remote.R;
import android.widget.EditText;
import androidx.appcompat.widget.SwitchCompat;

public final class SosConnectBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Declared as a plain View, so its concrete widget type is not checked here.
   */
  @NonNull
  public final View banner;

  @NonNull
  public final MaterialButton bannerCloseButton;

  @NonNull
  public final SwitchCompat connectAsAdminSwitch;

  @NonNull
  public final MaterialButton connectButton;

  @NonNull
  public final MaterialButton copyLinkButton;

  @NonNull
  public final RadioButton credentialFirstRadio;

  @NonNull
  public final RadioButton credentialSecondRadio;

  @NonNull
  public final RadioGroup credentialTypeGroup;

  @NonNull
  public final MaterialButton helpButton;

  @NonNull
  public final MaterialButton inviteButton;

  /**
   * meetingCodeInput is typed EditText while sosCodeText is TextInputEditText; each comes from its
   * own id.
   */
  @NonNull
  public final EditText meetingCodeInput;

  @NonNull
  public final TextInputLayout meetingCodeLayout;

  @NonNull
  public final TextView sessionHint;

  @NonNull
  public final TextView sosLinkText;

  @NonNull
  public final ImageButton betaCloseButton;

  @NonNull
  public final LinearLayout betaContainer;

  @NonNull
  public final TextView betaContent;

  @NonNull
  public final MaterialButton copyBtn;

  @NonNull
  public final MaterialButton inviteBtn;

  /**
   * Optional: bind looks it up without a null check, so this field is null when the layout has no
   * main_content.
   */
  @Nullable
  public final NestedScrollView mainContent;

  @NonNull
  public final TextView sosBottomBanner;

  @NonNull
  public final Button sosButtonJoin;

  @NonNull
  public final CheckBox sosCheckboxAdmin;

  @NonNull
  public final TextInputEditText sosCodeText;

  @NonNull
  public final RadioGroup sosConnectOption;

  @NonNull
  public final TextInputLayout sosEditWrapper;

  /**
   * Both guidelines are optional in the same way and stay null when the layout omits them.
   */
  @Nullable
  public final Guideline sosGuidelineEnd;

  @Nullable
  public final Guideline sosGuidelineStart;

  @NonNull
  public final ImageView sosImageContent;

  /**
   * Optional, as is sosInviteLayout below; code reading either must handle null.
   */
  @Nullable
  public final TextView sosInvite;

  @Nullable
  public final LinearLayout sosInviteLayout;

  @NonNull
  public final RadioButton sosRbCredentialByTechnician;

  @NonNull
  public final RadioButton sosRbCredentialByUser;

  @NonNull
  public final TextView sosSetupInstruction;

  @NonNull
  public final TextView sosTextTitle;

  /**
   * The first parameters have ar_-prefixed and short names but are stored in betaCloseButton,
   * betaContainer, betaContent, copyBtn and inviteBtn; values are matched by position, so the
   * argument order in bind must follow this signature.
   */
  private SosConnectBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton arBetaClose, @NonNull LinearLayout arBetaContainer,
      @NonNull TextView arBetaContent, @NonNull MaterialButton copy,
      @NonNull MaterialButton invite, @Nullable NestedScrollView mainContent,
      @NonNull TextView sosBottomBanner, @NonNull Button sosButtonJoin,
      @NonNull CheckBox sosCheckboxAdmin, @NonNull TextInputEditText sosCodeText,
      @NonNull RadioGroup sosConnectOption, @NonNull TextInputLayout sosEditWrapper,
      @Nullable Guideline sosGuidelineEnd, @Nullable Guideline sosGuidelineStart,
      @NonNull ImageView sosImageContent, @Nullable TextView sosInvite,
      @Nullable LinearLayout sosInviteLayout, @NonNull RadioButton sosRbCredentialByTechnician,
      @NonNull RadioButton sosRbCredentialByUser, @NonNull TextView sosSetupInstruction,
      @NonNull TextView sosTextTitle) {
    this.rootView = rootView;
    this.betaCloseButton = arBetaClose;
    this.betaContainer = arBetaContainer;
    this.betaContent = arBetaContent;
    this.copyBtn = copy;
    this.inviteBtn = invite;
    this.mainContent = mainContent;
    this.sosBottomBanner = sosBottomBanner;
    this.sosButtonJoin = sosButtonJoin;
    this.sosCheckboxAdmin = sosCheckboxAdmin;
    this.sosCodeText = sosCodeText;
    this.sosConnectOption = sosConnectOption;
    this.sosEditWrapper = sosEditWrapper;
    this.sosGuidelineEnd = sosGuidelineEnd;
    this.sosGuidelineStart = sosGuidelineStart;
    this.sosImageContent = sosImageContent;
    this.sosInvite = sosInvite;
    this.sosInviteLayout = sosInviteLayout;
    this.sosRbCredentialByTechnician = sosRbCredentialByTechnician;
    this.sosRbCredentialByUser = sosRbCredentialByUser;
    this.sosSetupInstruction = sosSetupInstruction;
    this.sosTextTitle = sosTextTitle;
    // These fourteen views are found with findViewById on the stored root rather than in bind, so
    // bind never stops on their absence; each field holds whatever findViewById returns for its
    // id.
    this.banner = this.rootView.findViewById(R.id.banner);
    this.bannerCloseButton = this.rootView.findViewById(R.id.banner_close_button);
    this.connectAsAdminSwitch = this.rootView.findViewById(R.id.connect_as_admin_switch);
    this.connectButton = this.rootView.findViewById(R.id.connect_button);
    this.copyLinkButton = this.rootView.findViewById(R.id.copy_link_button);
    // The credential radios here use ids sos_credential_first and sos_credential_second, distinct
    // from the sos_rb_credential ids that bind checks, so these fields and the sosRbCredentialBy
    // fields come from different lookups.
    this.credentialFirstRadio = this.rootView.findViewById(R.id.sos_credential_first);
    this.credentialSecondRadio = this.rootView.findViewById(R.id.sos_credential_second);
    this.credentialTypeGroup = this.rootView.findViewById(R.id.credential_type_group);
    this.helpButton = this.rootView.findViewById(R.id.help_button);
    this.inviteButton = this.rootView.findViewById(R.id.invite_button);
    this.meetingCodeInput = this.rootView.findViewById(R.id.meeting_code_input);
    this.meetingCodeLayout = this.rootView.findViewById(R.id.meeting_code_layout);
    this.sessionHint = this.rootView.findViewById(R.id.session_hint);
    this.sosLinkText = this.rootView.findViewById(R.id.sos_link_text);
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SosConnectBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent the root gets no layout parameters from a container and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SosConnectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the return value is the ConstraintLayout root itself; passing
    // parent still lets the inflater derive layout parameters for it.
    android.view.View root = inflater.inflate(R.layout.l_sos_connect, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true, since addView is called on it
      // directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SosConnectBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Only the sixteen checked lookups can end the block; for example, if both sos_code_text and
    // sos_guideline_end are missing, only sos_code_text causes the throw.
    missingId: {
      id = R.id.ar_beta_close_button;
      // This is the first required lookup; when ar_beta_close_button is absent, id already holds
      // it and the break leads straight to the throw.
      ImageButton betaCloseButton = ViewBindings.findChildViewById(rootView, id);
      if (betaCloseButton == null) {
        break missingId;
      }

      id = R.id.ar_beta_container;
      LinearLayout betaContainer = ViewBindings.findChildViewById(rootView, id);
      if (betaContainer == null) {
        break missingId;
      }

      id = R.id.ar_beta_content;
      TextView betaContent = ViewBindings.findChildViewById(rootView, id);
      if (betaContent == null) {
        break missingId;
      }

      id = R.id.copy_btn;
      MaterialButton copyBtn = ViewBindings.findChildViewById(rootView, id);
      if (copyBtn == null) {
        break missingId;
      }

      id = R.id.invite_btn;
      MaterialButton inviteBtn = ViewBindings.findChildViewById(rootView, id);
      if (inviteBtn == null) {
        break missingId;
      }

      // The id is passed directly instead of through id, so a missing main_content neither updates
      // id nor leaves the block; a later missing required view still reports its own id.
      NestedScrollView mainContent = ViewBindings.findChildViewById(rootView, R.id.main_content);

      id = R.id.sos_bottom_banner;
      TextView sosBottomBanner = ViewBindings.findChildViewById(rootView, id);
      if (sosBottomBanner == null) {
        break missingId;
      }

      id = R.id.sos_button_join;
      Button sosButtonJoin = ViewBindings.findChildViewById(rootView, id);
      if (sosButtonJoin == null) {
        break missingId;
      }

      id = R.id.sos_checkbox_admin;
      CheckBox sosCheckboxAdmin = ViewBindings.findChildViewById(rootView, id);
      if (sosCheckboxAdmin == null) {
        break missingId;
      }

      id = R.id.sos_code_text;
      TextInputEditText sosCodeText = ViewBindings.findChildViewById(rootView, id);
      if (sosCodeText == null) {
        break missingId;
      }

      id = R.id.sos_connect_option;
      RadioGroup sosConnectOption = ViewBindings.findChildViewById(rootView, id);
      if (sosConnectOption == null) {
        break missingId;
      }

      id = R.id.sos_edit_wrapper;
      TextInputLayout sosEditWrapper = ViewBindings.findChildViewById(rootView, id);
      if (sosEditWrapper == null) {
        break missingId;
      }

      // Uses the same optional pattern as main_content: a null result is passed on to the
      // @Nullable constructor parameter.
      Guideline sosGuidelineEnd = ViewBindings.findChildViewById(rootView, R.id.sos_guideline_end);

      Guideline sosGuidelineStart = ViewBindings.findChildViewById(rootView, R.id.sos_guideline_start);

      id = R.id.sos_image_content;
      ImageView sosImageContent = ViewBindings.findChildViewById(rootView, id);
      if (sosImageContent == null) {
        break missingId;
      }

      // Both invite views are optional; if they are absent, the fields are simply null.
      TextView sosInvite = ViewBindings.findChildViewById(rootView, R.id.sos_invite);

      LinearLayout sosInviteLayout = ViewBindings.findChildViewById(rootView, R.id.sos_invite_layout);

      id = R.id.sos_rb_credential_by_technician;
      RadioButton sosRbCredentialByTechnician = ViewBindings.findChildViewById(rootView, id);
      if (sosRbCredentialByTechnician == null) {
        break missingId;
      }

      id = R.id.sos_rb_credential_by_user;
      RadioButton sosRbCredentialByUser = ViewBindings.findChildViewById(rootView, id);
      if (sosRbCredentialByUser == null) {
        break missingId;
      }

      id = R.id.sos_setup_instruction;
      TextView sosSetupInstruction = ViewBindings.findChildViewById(rootView, id);
      if (sosSetupInstruction == null) {
        break missingId;
      }

      id = R.id.sos_text_title;
      TextView sosTextTitle = ViewBindings.findChildViewById(rootView, id);
      if (sosTextTitle == null) {
        break missingId;
      }

      // Reached only when all sixteen checked lookups succeeded; the cast needs a ConstraintLayout
      // root, the type getRoot returns.
      return new SosConnectBinding((ConstraintLayout) rootView, betaCloseButton, betaContainer,
          betaContent, copyBtn, inviteBtn, mainContent, sosBottomBanner, sosButtonJoin,
          sosCheckboxAdmin, sosCodeText, sosConnectOption, sosEditWrapper, sosGuidelineEnd,
          sosGuidelineStart, sosImageContent, sosInvite, sosInviteLayout,
          sosRbCredentialByTechnician, sosRbCredentialByUser, sosSetupInstruction, sosTextTitle);
    }
    // id still holds the last value assigned before the break, which is always the view that
    // failed, since the optional lookups never assign it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

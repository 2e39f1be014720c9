/*
 * Binds the connection form built from the input_osc layout. inflate creates the tree, and bind
 * resolves twenty required child views by id, in alphabetical order of their ids, before it builds
 * a holder with one final reference per view plus the LinearLayout root. Callers read the text
 * fields and check views directly through these public fields; the binding keeps no other state. A
 * view added to the layout under an id not listed here is ignored, but removing any of these ids
 * from the layout makes bind throw.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;

public final class InputOscBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText addressText;

  @NonNull
  public final MaterialButton cancelButton;

  @NonNull
  public final MaterialButton connectButton;

  @NonNull
  public final CheckedTextView domainCheck;

  @NonNull
  public final TextInputLayout domainLayout;

  @NonNull
  public final EditText domainText;

  @NonNull
  public final TextView errorText;

  @NonNull
  public final LinearLayout headerView;

  @NonNull
  public final TextInputLayout hostLayout;

  @NonNull
  public final EditText hostText;

  @NonNull
  public final LinearLayout passiveModeLayout;

  @NonNull
  public final TextView passiveModeText;

  @NonNull
  public final TextView portText;

  @NonNull
  public final CheckedTextView rememberCheck;

  @NonNull
  public final TextView serverAddressText;

  @NonNull
  public final TextInputLayout serverLayout;

  @NonNull
  public final TextView serverNameText;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextInputLayout userLayout;

  @NonNull
  public final EditText userText;

  /**
   * The constructor is private, so instances come only from bind, which passes every argument only
   * after it has been found under rootView.
   */
  private InputOscBinding(@NonNull LinearLayout rootView,
      @NonNull EditText addressText,
      @NonNull MaterialButton cancelButton,
      @NonNull MaterialButton connectButton,
      @NonNull CheckedTextView domainCheck,
      @NonNull TextInputLayout domainLayout,
      @NonNull EditText domainText,
      @NonNull TextView errorText,
      @NonNull LinearLayout headerView,
      @NonNull TextInputLayout hostLayout,
      @NonNull EditText hostText,
      @NonNull LinearLayout passiveModeLayout,
      @NonNull TextView passiveModeText,
      @NonNull TextView portText,
      @NonNull CheckedTextView rememberCheck,
      @NonNull TextView serverAddressText,
      @NonNull TextInputLayout serverLayout,
      @NonNull TextView serverNameText,
      @NonNull TextView titleText,
      @NonNull TextInputLayout userLayout,
      @NonNull EditText userText) {
    this.rootView = rootView;
    this.addressText = addressText;
    this.cancelButton = cancelButton;
    this.connectButton = connectButton;
    this.domainCheck = domainCheck;
    this.domainLayout = domainLayout;
    this.domainText = domainText;
    this.errorText = errorText;
    this.headerView = headerView;
    this.hostLayout = hostLayout;
    this.hostText = hostText;
    this.passiveModeLayout = passiveModeLayout;
    this.passiveModeText = passiveModeText;
    this.portText = portText;
    this.rememberCheck = rememberCheck;
    this.serverAddressText = serverAddressText;
    this.serverLayout = serverLayout;
    this.serverNameText = serverNameText;
    this.titleText = titleText;
    this.userLayout = userLayout;
    this.userText = userText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the exact view given to bind. For callers of inflate this is the newly inflated
    // tree, attached to a parent only if that was requested.
    return rootView;
  }

  @NonNull
  public static InputOscBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's layout_ attributes from the XML are not turned into
    // layout params for any container.
    return inflate(inflater, null, false);
  }

  /**
   * The parent supplies layout params while attachment is left to the attachToParent branch; if
   * attachToParent is true and parent is null, addView throws NullPointerException.
   */
  @NonNull
  public static InputOscBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.input_osc, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InputOscBinding bind(@NonNull View rootView) {
    // id always holds the resource currently being looked up, so when a lookup fails, the code
    // after the labelled block knows which view was missing.
    int id;
    missingId: {
      // Lookups run in a fixed order and stop at the first absent view: if both address_text and
      // host_text are missing, only address_text is reported.
      id = R.id.address_text;
      EditText addressText = ViewBindings.findChildViewById(rootView, id);
      if (addressText == null) {
        break missingId;
      }

      id = R.id.cancel_button;
      MaterialButton cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.connect_button;
      MaterialButton connectButton = ViewBindings.findChildViewById(rootView, id);
      if (connectButton == null) {
        break missingId;
      }

      id = R.id.domain_check;
      CheckedTextView domainCheck = ViewBindings.findChildViewById(rootView, id);
      if (domainCheck == null) {
        break missingId;
      }

      id = R.id.domain_layout;
      TextInputLayout domainLayout = ViewBindings.findChildViewById(rootView, id);
      if (domainLayout == null) {
        break missingId;
      }

      id = R.id.domain_text;
      EditText domainText = ViewBindings.findChildViewById(rootView, id);
      if (domainText == null) {
        break missingId;
      }

      id = R.id.error_text;
      TextView errorText = ViewBindings.findChildViewById(rootView, id);
      if (errorText == null) {
        break missingId;
      }

      // headerView and passiveModeLayout are LinearLayouts inside the root. findChildViewById
      // searches the root's children and their subtrees, so how deep a view sits does not matter.
      id = R.id.header_view;
      LinearLayout headerView = ViewBindings.findChildViewById(rootView, id);
      if (headerView == null) {
        break missingId;
      }

      id = R.id.host_layout;
      TextInputLayout hostLayout = ViewBindings.findChildViewById(rootView, id);
      if (hostLayout == null) {
        break missingId;
      }

      id = R.id.host_text;
      EditText hostText = ViewBindings.findChildViewById(rootView, id);
      if (hostText == null) {
        break missingId;
      }

      id = R.id.passive_mode_layout;
      LinearLayout passiveModeLayout = ViewBindings.findChildViewById(rootView, id);
      if (passiveModeLayout == null) {
        break missingId;
      }

      id = R.id.passive_mode_text;
      TextView passiveModeText = ViewBindings.findChildViewById(rootView, id);
      if (passiveModeText == null) {
        break missingId;
      }

      id = R.id.port_text;
      TextView portText = ViewBindings.findChildViewById(rootView, id);
      if (portText == null) {
        break missingId;
      }

      id = R.id.remember_check;
      CheckedTextView rememberCheck = ViewBindings.findChildViewById(rootView, id);
      if (rememberCheck == null) {
        break missingId;
      }

      id = R.id.server_address_text;
      TextView serverAddressText = ViewBindings.findChildViewById(rootView, id);
      if (serverAddressText == null) {
        break missingId;
      }

      id = R.id.server_layout;
      TextInputLayout serverLayout = ViewBindings.findChildViewById(rootView, id);
      if (serverLayout == null) {
        break missingId;
      }

      id = R.id.server_name_text;
      TextView serverNameText = ViewBindings.findChildViewById(rootView, id);
      if (serverNameText == null) {
        break missingId;
      }

      id = R.id.title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.user_layout;
      TextInputLayout userLayout = ViewBindings.findChildViewById(rootView, id);
      if (userLayout == null) {
        break missingId;
      }

      id = R.id.user_text;
      EditText userText = ViewBindings.findChildViewById(rootView, id);
      if (userText == null) {
        break missingId;
      }

      // The cast happens only after all twenty lookups succeed. A root that is not a LinearLayout
      // therefore throws ClassCastException here rather than the missing-view exception.
      return new InputOscBinding((LinearLayout) rootView, addressText, cancelButton, connectButton, domainCheck, domainLayout, domainText, errorText, headerView, hostLayout, hostText, passiveModeLayout, passiveModeText, portText, rememberCheck, serverAddressText, serverLayout, serverNameText, titleText, userLayout, userText);
    }
    // getResourceName turns the numeric id into a readable name of the form package:id/user_text,
    // and throws Resources.NotFoundException if the id is unknown to these resources.
    String missingId = rootView.getResources().getResourceName(id);
    // Every failed lookup ends here, so bind never returns a binding with a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

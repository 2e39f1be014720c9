/*
 * Wraps the hosts_radio_group layout, a ConstraintLayout holding a RadioGroup with id admin and
 * three radio buttons with ids directly, local_input and remote_input. inflate builds the tree,
 * bind finds the four views in that order and throws on the first absent one, and the private
 * constructor stores them with the root.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.R;

public final class RadioGroupBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The field name differs from its view id: this group is found under R.id.admin.
   */
  @NonNull
  public final RadioGroup adminGroup;

  @NonNull
  public final RadioButton directlyButton;

  @NonNull
  public final RadioButton localInputButton;

  @NonNull
  public final RadioButton remoteInputButton;

  private RadioGroupBinding(@NonNull ConstraintLayout rootView, @NonNull RadioGroup adminGroup,
      @NonNull RadioButton directlyButton, @NonNull RadioButton localInputButton,
      @NonNull RadioButton remoteInputButton) {
    this.rootView = rootView;
    this.adminGroup = adminGroup;
    this.directlyButton = directlyButton;
    this.localInputButton = localInputButton;
    this.remoteInputButton = remoteInputButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RadioGroupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RadioGroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the returned view the layout root, so bind can search under it and
    // cast it; adding to the parent happens only when asked.
    View root = inflater.inflate(R.layout.hosts_radio_group, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RadioGroupBinding bind(@NonNull View rootView) {
    // Looks up each required child view in turn; the first missing id is reported.
    int id;
    // A failed lookup breaks out with id still naming the view being searched; for example, if
    // local_input is absent, admin and directly were found, remote_input is never looked up, and
    // the message names local_input.
    missingId: {
      id = R.id.admin;
      RadioGroup adminGroup = ViewBindings.findChildViewById(rootView, id);
      if (adminGroup == null) {
        break missingId;
      }

      // findChildViewById searches descendants of rootView at any depth, so the buttons are found
      // whether or not they sit inside the RadioGroup.
      id = R.id.directly;
      RadioButton directlyButton = ViewBindings.findChildViewById(rootView, id);
      if (directlyButton == null) {
        break missingId;
      }

      id = R.id.local_input;
      RadioButton localInputButton = ViewBindings.findChildViewById(rootView, id);
      if (localInputButton == null) {
        break missingId;
      }

      id = R.id.remote_input;
      RadioButton remoteInputButton = ViewBindings.findChildViewById(rootView, id);
      if (remoteInputButton == null) {
        break missingId;
      }

      return new RadioGroupBinding((ConstraintLayout) rootView, adminGroup, directlyButton,
          localInputButton, remoteInputButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

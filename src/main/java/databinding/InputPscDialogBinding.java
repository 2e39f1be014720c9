/*
 * Binds the input_psc_dialog layout. inflate creates the tree, and bind fetches optionalLabel and
 * pscInput by id, then wraps them with the LinearLayout root in an object that does not change
 * afterwards.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.R;

public final class InputPscDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView optionalLabel;

  @NonNull
  public final EditText pscInput;

  private InputPscDialogBinding(@NonNull LinearLayout rootView,
      @NonNull TextView optionalLabel,
      @NonNull EditText pscInput) {
    this.rootView = rootView;
    this.optionalLabel = optionalLabel;
    this.pscInput = pscInput;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InputPscDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes are not turned into layout params, which
    // matters if the view is later added to a container by hand.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InputPscDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.input_psc_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InputPscDialogBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // R.id.optional_label is also looked up by InputPasswordDialogBinding, but each bind
      // searches only below its own root, so the two lookups do not collide.
      id = R.id.optional_label;
      TextView optionalLabel = ViewBindings.findChildViewById(rootView, id);
      if (optionalLabel == null) {
        break missingId;
      }

      id = R.id.psc_input;
      EditText pscInput = ViewBindings.findChildViewById(rootView, id);
      if (pscInput == null) {
        break missingId;
      }

      return new InputPscDialogBinding((LinearLayout) rootView, optionalLabel, pscInput);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

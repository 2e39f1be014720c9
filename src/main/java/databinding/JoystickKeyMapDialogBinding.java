/*
 * Binds the joystick key map dialog, whose LinearLayout root holds a close button and an included
 * content view. bind finds the close button, then finds the content view and hands it to
 * JoystickKeyMapContentBinding.bind. One call therefore yields a binding for the whole tree, with
 * the inner views reachable as content.tabLayout and content.viewPager.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.R;
import com.google.android.material.button.MaterialButton;

public final class JoystickKeyMapDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton closeButton;

  /**
   * This nested binding's getRoot is the view found under R.id.content.
   */
  @NonNull
  public final JoystickKeyMapContentBinding content;

  private JoystickKeyMapDialogBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton closeButton,
      @NonNull JoystickKeyMapContentBinding content) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.content = content;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static JoystickKeyMapDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static JoystickKeyMapDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.joystick_key_map_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static JoystickKeyMapDialogBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.close_button;
      MaterialButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.content;
      // The content view is looked up as a plain View, because its type only matters to the nested
      // bind.
      View content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }
      // The nested bind checks the content's own children and casts it to LinearLayout. A missing
      // tab_layout throws from there, naming that id, not from this method's block.
      JoystickKeyMapContentBinding binding_content = JoystickKeyMapContentBinding.bind(content);

      return new JoystickKeyMapDialogBinding((LinearLayout) rootView, closeButton, binding_content);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

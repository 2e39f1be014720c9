/*
 * Maps the l_session_status layout onto typed fields: a LinearLayout root, two nested
 * LinearLayouts, one ImageButton and two TextViews. inflate creates the views and passes the root
 * to bind. bind resolves the five children by id in order and throws a NullPointerException naming
 * the first absent id. Several of these ids also appear in SessionControlsBinding, but each
 * binding searches only inside its own root.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.R;

public final class SessionStatusBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout actionsLayout;

  @NonNull
  public final ImageButton muteSoundButton;

  @NonNull
  public final TextView sessionNameText;

  @NonNull
  public final TextView sessionStatusText;

  @NonNull
  public final LinearLayout statusLayout;

  /**
   * Arguments are assigned by position, not by name: bind passes the actions layout, the mute
   * button, the name text, the status text and the status layout in that order.
   */
  private SessionStatusBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout actions,
      @NonNull ImageButton muteSound, @NonNull TextView sessionName,
      @NonNull TextView sessionStatus, @NonNull LinearLayout sessionStatusLayout) {
    this.rootView = rootView;
    this.actionsLayout = actions;
    this.muteSoundButton = muteSound;
    this.sessionNameText = sessionName;
    this.sessionStatusText = sessionStatus;
    this.statusLayout = sessionStatusLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SessionStatusBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SessionStatusBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With a non-null parent the inflater can build layout parameters for the root from it, while
    // attach false keeps the return value the root itself.
    android.view.View root = inflater.inflate(R.layout.l_session_status, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SessionStatusBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.actions_layout;
      LinearLayout actionsLayout = ViewBindings.findChildViewById(rootView, id);
      if (actionsLayout == null) {
        break missingId;
      }

      // If actions_layout was found but this button is not, id now holds mute_sound_button and the
      // message names it.
      id = R.id.mute_sound_button;
      ImageButton muteSoundButton = ViewBindings.findChildViewById(rootView, id);
      if (muteSoundButton == null) {
        break missingId;
      }

      id = R.id.session_name_text;
      TextView sessionNameText = ViewBindings.findChildViewById(rootView, id);
      if (sessionNameText == null) {
        break missingId;
      }

      id = R.id.session_status_text;
      TextView sessionStatusText = ViewBindings.findChildViewById(rootView, id);
      if (sessionStatusText == null) {
        break missingId;
      }

      id = R.id.status_layout;
      LinearLayout statusLayout = ViewBindings.findChildViewById(rootView, id);
      if (statusLayout == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout, the type getRoot returns.
      return new SessionStatusBinding((LinearLayout) rootView, actionsLayout, muteSoundButton,
          sessionNameText, sessionStatusText, statusLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Holds typed references to the l_session_controls layout: a LinearLayout root with seven child
 * views, namely two LinearLayouts, three ImageButtons and two TextViews. inflate builds the tree
 * and hands the root to bind. bind resolves the seven views by id in a fixed order and throws on
 * the first one that is missing. The private constructor only stores what bind found, so callers
 * get a binding through inflate or bind and never with partly filled fields.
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

public final class SessionControlsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout actionsLayout;

  @NonNull
  public final ImageButton hangupButton;

  @NonNull
  public final ImageButton muteAudioButton;

  @NonNull
  public final ImageButton muteMicButton;

  @NonNull
  public final TextView sessionNameText;

  @NonNull
  public final TextView sessionStatusText;

  @NonNull
  public final LinearLayout statusLayout;

  /**
   * Parameter names differ from field names; values are matched by position, so the argument order
   * in bind must follow this list.
   */
  private SessionControlsBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout actions, @NonNull ImageButton hangupCall,
      @NonNull ImageButton muteAudio, @NonNull ImageButton muteMic,
      @NonNull TextView sessionName, @NonNull TextView sessionStatus,
      @NonNull LinearLayout sessionStatusLayout) {
    this.rootView = rootView;
    this.actionsLayout = actions;
    this.hangupButton = hangupCall;
    this.muteAudioButton = muteAudio;
    this.muteMicButton = muteMic;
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
  public static SessionControlsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SessionControlsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to addView so the returned view is the layout root itself, which bind then
    // casts to LinearLayout.
    android.view.View root = inflater.inflate(R.layout.l_session_controls, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SessionControlsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Lookups run in declaration order, so when several views are missing the exception names the
    // earliest one; for example, if both mute_audio_button and status_layout are absent, the
    // message reports mute_audio_button.
    missingId: {
      id = R.id.actions_layout;
      LinearLayout actionsLayout = ViewBindings.findChildViewById(rootView, id);
      if (actionsLayout == null) {
        break missingId;
      }

      id = R.id.hangup_button;
      ImageButton hangupButton = ViewBindings.findChildViewById(rootView, id);
      if (hangupButton == null) {
        break missingId;
      }

      id = R.id.mute_audio_button;
      ImageButton muteAudioButton = ViewBindings.findChildViewById(rootView, id);
      if (muteAudioButton == null) {
        break missingId;
      }

      id = R.id.mute_mic_button;
      ImageButton muteMicButton = ViewBindings.findChildViewById(rootView, id);
      if (muteMicButton == null) {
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

      // Reached only after all seven lookups returned non-null, which is what lets every field be
      // declared @NonNull.
      return new SessionControlsBinding((LinearLayout) rootView, actionsLayout, hangupButton,
          muteAudioButton, muteMicButton, sessionNameText, sessionStatusText, statusLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

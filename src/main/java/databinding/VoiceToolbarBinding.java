/*
 * Binds the voice_toolbar layout, which holds both an expanded_layout and a collapsed_layout. bind
 * looks up ten views by ID under a LinearLayout root: two ImageButtons, three MaterialButtons, two
 * nested LinearLayouts, two elapsed-time TextViews and a speaker ImageView. It keeps them in
 * public final fields. inflate builds the layout and passes its root to bind. All ten must exist,
 * or bind throws NullPointerException naming the first one missing.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.R;
import com.google.android.material.button.MaterialButton;

public final class VoiceToolbarBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton alternateButton;

  @NonNull
  public final ImageButton button;

  @NonNull
  public final MaterialButton closeButton;

  @NonNull
  public final MaterialButton collapseButton;

  /**
   * collapsedLayout and expandedLayout are both bound at once. This class sets no visibility on
   * either.
   */
  @NonNull
  public final LinearLayout collapsedLayout;

  /**
   * A separate TextView from elapsedText. The binding does not link them, so text set on one
   * leaves the other unchanged.
   */
  @NonNull
  public final TextView compactElapsedText;

  @NonNull
  public final TextView elapsedText;

  @NonNull
  public final MaterialButton expandButton;

  @NonNull
  public final LinearLayout expandedLayout;

  @NonNull
  public final ImageView speakerIcon;

  private VoiceToolbarBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton alternateButton,
      @NonNull ImageButton button,
      @NonNull MaterialButton closeButton,
      @NonNull MaterialButton collapseButton,
      @NonNull LinearLayout collapsedLayout,
      @NonNull TextView compactElapsedText,
      @NonNull TextView elapsedText,
      @NonNull MaterialButton expandButton,
      @NonNull LinearLayout expandedLayout,
      @NonNull ImageView speakerIcon) {
    this.rootView = rootView;
    this.alternateButton = alternateButton;
    this.button = button;
    this.closeButton = closeButton;
    this.collapseButton = collapseButton;
    this.collapsedLayout = collapsedLayout;
    this.compactElapsedText = compactElapsedText;
    this.elapsedText = elapsedText;
    this.expandButton = expandButton;
    this.expandedLayout = expandedLayout;
    this.speakerIcon = speakerIcon;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VoiceToolbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VoiceToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies only layout params during inflation. The root is added below when
    // attachToParent is true, and then parent must be non-null.
    View root = inflater.inflate(R.layout.voice_toolbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VoiceToolbarBinding bind(@NonNull View rootView) {
    int id;
    // Lookups go in field order, alternate_button first and speaker_icon last. Setting id before
    // each lookup is what lets the exception name the failing view. For example, if only
    // expanded_layout is missing, eight lookups succeed and the message names expanded_layout.
    missingId: {
      id = R.id.alternate_button;
      ImageButton alternateButton = ViewBindings.findChildViewById(rootView, id);
      if (alternateButton == null) {
        break missingId;
      }

      // Here button is an ImageButton. The generic lookup casts on assignment, so a different
      // widget type under this ID would throw ClassCastException.
      id = R.id.button;
      ImageButton button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.close_button;
      MaterialButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.collapse_button;
      MaterialButton collapseButton = ViewBindings.findChildViewById(rootView, id);
      if (collapseButton == null) {
        break missingId;
      }

      id = R.id.collapsed_layout;
      LinearLayout collapsedLayout = ViewBindings.findChildViewById(rootView, id);
      if (collapsedLayout == null) {
        break missingId;
      }

      id = R.id.compact_elapsed_text;
      TextView compactElapsedText = ViewBindings.findChildViewById(rootView, id);
      if (compactElapsedText == null) {
        break missingId;
      }

      id = R.id.elapsed_text;
      TextView elapsedText = ViewBindings.findChildViewById(rootView, id);
      if (elapsedText == null) {
        break missingId;
      }

      id = R.id.expand_button;
      MaterialButton expandButton = ViewBindings.findChildViewById(rootView, id);
      if (expandButton == null) {
        break missingId;
      }

      id = R.id.expanded_layout;
      LinearLayout expandedLayout = ViewBindings.findChildViewById(rootView, id);
      if (expandedLayout == null) {
        break missingId;
      }

      id = R.id.speaker_icon;
      ImageView speakerIcon = ViewBindings.findChildViewById(rootView, id);
      if (speakerIcon == null) {
        break missingId;
      }

      // Arguments must follow the constructor's parameter order. Swapping two same-typed views,
      // such as the three MaterialButtons, would compile and bind the wrong view to a field.
      return new VoiceToolbarBinding((LinearLayout) rootView, alternateButton, button, closeButton, collapseButton, collapsedLayout, compactElapsedText, elapsedText, expandButton, expandedLayout, speakerIcon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

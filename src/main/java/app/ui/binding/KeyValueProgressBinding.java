/*
 * Binds the key_value_progress layout, rooted in a LinearLayoutCompat, to a key text, a value text
 * and a progress FrameLayout. bind requires those three children and throws with the first missing
 * id; the constructor then fills the remaining fields from them. labelText and tvLabel refer to
 * keyView, valueText and tvValue refer to valueView, and progress refers to progressLayout, so
 * each group of fields names one view. content is the one field found separately, with
 * findViewById on the root after bind's checks have passed.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.galsario.remote.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import android.widget.LinearLayout;

public final class KeyValueProgressBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final TextView labelText;

  @NonNull
  public final TextView valueText;

  @NonNull
  public final LinearLayout content;

  @NonNull
  public final FrameLayout progress;

  @NonNull
  public final TextView tvLabel;

  @NonNull
  public final TextView tvValue;

  @NonNull
  public final TextView keyView;

  @NonNull
  public final FrameLayout progressLayout;

  @NonNull
  public final TextView valueView;

  private KeyValueProgressBinding(@NonNull LinearLayoutCompat rootView, @NonNull TextView keyView,
      @NonNull FrameLayout progressLayout, @NonNull TextView valueView) {
    this.rootView = rootView;
    this.keyView = keyView;
    this.progressLayout = progressLayout;
    this.valueView = valueView;
    // This lookup lies outside bind's missing-view checks, so binding does not fail when the
    // layout has no view with the content id.
    this.content = this.rootView.findViewById(R.id.content);
    this.progress = this.progressLayout;
    // These aliases are assigned after the primary fields so they copy references already set;
    // they add no views of their own.
    this.tvLabel = this.keyView;
    this.tvValue = this.valueView;
    this.labelText = this.keyView;
    this.valueText = this.valueView;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static KeyValueProgressBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static KeyValueProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.key_value_progress, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static KeyValueProgressBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.key;
      TextView keyView = ViewBindings.findChildViewById(rootView, id);
      if (keyView == null) {
        break missingId;
      }

      id = R.id.progress;
      FrameLayout progressLayout = ViewBindings.findChildViewById(rootView, id);
      if (progressLayout == null) {
        break missingId;
      }

      id = R.id.value;
      TextView valueView = ViewBindings.findChildViewById(rootView, id);
      if (valueView == null) {
        break missingId;
      }

      // The checks run in the order key, progress, value, and the constructor takes the three
      // views in that same order after the root.
      return new KeyValueProgressBinding((LinearLayoutCompat) rootView, keyView, progressLayout,
          valueView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Wraps the hosts_time_limit layout: a NestedScrollView root with an editable time_limit_edit
 * field, a time_limit_hints text and a unit text. inflate builds the tree, bind finds the three
 * views in that order and throws on the first missing one, and the private constructor stores
 * them.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.R;

public final class TimeLimitBinding2 implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final EditText timeLimitEdit;

  @NonNull
  public final TextView timeLimitHints;

  @NonNull
  public final TextView unit;

  private TimeLimitBinding2(@NonNull NestedScrollView rootView, @NonNull EditText timeLimitEdit,
      @NonNull TextView timeLimitHints, @NonNull TextView unit) {
    this.rootView = rootView;
    this.timeLimitEdit = timeLimitEdit;
    this.timeLimitHints = timeLimitHints;
    this.unit = unit;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static TimeLimitBinding2 inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TimeLimitBinding2 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attaching during inflation keeps the returned view the scroll view itself, which bind
    // casts and searches.
    View root = inflater.inflate(R.layout.hosts_time_limit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TimeLimitBinding2 bind(@NonNull View rootView) {
    // Looks up each required child view in turn; the first missing id is reported.
    int id;
    // A failed lookup leaves id at that view and jumps past the return; with unit missing, the two
    // earlier views are found but the message names unit.
    missingId: {
      id = R.id.time_limit_edit;
      // findChildViewById's result is cast to the assigned type, so a time_limit_edit view that is
      // not an EditText throws ClassCastException here rather than giving null.
      EditText timeLimitEdit = ViewBindings.findChildViewById(rootView, id);
      if (timeLimitEdit == null) {
        break missingId;
      }

      id = R.id.time_limit_hints;
      TextView timeLimitHints = ViewBindings.findChildViewById(rootView, id);
      if (timeLimitHints == null) {
        break missingId;
      }

      id = R.id.unit;
      TextView unit = ViewBindings.findChildViewById(rootView, id);
      if (unit == null) {
        break missingId;
      }

      // The root must be a NestedScrollView, or this cast throws.
      return new TimeLimitBinding2((NestedScrollView) rootView, timeLimitEdit, timeLimitHints,
          unit);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

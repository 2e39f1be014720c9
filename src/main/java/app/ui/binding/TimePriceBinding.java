/*
 * Wraps the hosts_time_price layout: a NestedScrollView root with a time_limit_hints text, an
 * editable time_price_change_edit field and a unit text. It looks up the same time_limit_hints and
 * unit ids as TimeLimitBinding2 but in a different layout with a different edit field, and bind
 * checks the three views in that order.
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

public final class TimePriceBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final TextView timeLimitHints;

  @NonNull
  public final EditText timePriceChangeEdit;

  @NonNull
  public final TextView unit;

  private TimePriceBinding(@NonNull NestedScrollView rootView, @NonNull TextView timeLimitHints,
      @NonNull EditText timePriceChangeEdit, @NonNull TextView unit) {
    this.rootView = rootView;
    this.timeLimitHints = timeLimitHints;
    this.timePriceChangeEdit = timePriceChangeEdit;
    this.unit = unit;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static TimePriceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TimePriceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated unattached so the returned object is the layout root; attachToParent
    // then decides whether it is added to parent.
    View root = inflater.inflate(R.layout.hosts_time_price, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TimePriceBinding bind(@NonNull View rootView) {
    // Looks up each required child view in turn; the first missing id is reported.
    int id;
    // Each null lookup breaks here with id left at that view; if time_price_change_edit is
    // missing, unit is never looked up and the message names the edit field.
    missingId: {
      id = R.id.time_limit_hints;
      TextView timeLimitHints = ViewBindings.findChildViewById(rootView, id);
      if (timeLimitHints == null) {
        break missingId;
      }

      // The generic result is cast to EditText on assignment, so a view of another type under this
      // id throws ClassCastException, not the missing-view exception.
      id = R.id.time_price_change_edit;
      EditText timePriceChangeEdit = ViewBindings.findChildViewById(rootView, id);
      if (timePriceChangeEdit == null) {
        break missingId;
      }

      id = R.id.unit;
      TextView unit = ViewBindings.findChildViewById(rootView, id);
      if (unit == null) {
        break missingId;
      }

      // The root must be a NestedScrollView, or the cast throws.
      return new TimePriceBinding((NestedScrollView) rootView, timeLimitHints, timePriceChangeEdit,
          unit);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Wraps the group_filter_content layout: inflate builds the view tree, bind finds its inner
 * layout, name text, divider and radio button, and the private constructor stores them with the
 * LinearLayout root. Each lookup must succeed before the next runs, so a binding only exists when
 * all four views are present.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.R;

public final class FilterGroupBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * name is set in the constructor to the same TextView as filterGroupName, so both fields reach
   * one view and changing the text through either changes what the other shows.
   */
  @NonNull
  public final TextView name;

  @NonNull
  public final LinearLayout filterGroupLayout;

  @NonNull
  public final TextView filterGroupName;

  @NonNull
  public final View groupFilterDivider;

  @NonNull
  public final RadioButton groupFilterRadioButton;

  private FilterGroupBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout filterGroupLayout, @NonNull TextView filterGroupName,
      @NonNull View groupFilterDivider, @NonNull RadioButton groupFilterRadioButton) {
    this.rootView = rootView;
    this.filterGroupLayout = filterGroupLayout;
    this.filterGroupName = filterGroupName;
    this.groupFilterDivider = groupFilterDivider;
    this.groupFilterRadioButton = groupFilterRadioButton;
    this.name = this.filterGroupName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FilterGroupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FilterGroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching keeps the returned view the layout root, which bind then
    // searches and casts to LinearLayout.
    View root = inflater.inflate(R.layout.group_filter_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FilterGroupBinding bind(@NonNull View rootView) {
    // Looks up each required child view in turn; the first missing id is reported.
    int id;
    // A null lookup jumps past the return to the code after this block, with id left at the
    // missing view; for example, a layout lacking the divider yields a message naming
    // group_filter_divider.
    missingId: {
      id = R.id.filter_group_layout;
      LinearLayout filterGroupLayout = ViewBindings.findChildViewById(rootView, id);
      if (filterGroupLayout == null) {
        break missingId;
      }

      id = R.id.filter_group_name;
      TextView filterGroupName = ViewBindings.findChildViewById(rootView, id);
      if (filterGroupName == null) {
        break missingId;
      }

      id = R.id.group_filter_divider;
      View groupFilterDivider = ViewBindings.findChildViewById(rootView, id);
      if (groupFilterDivider == null) {
        break missingId;
      }

      id = R.id.group_filter_radio_button;
      RadioButton groupFilterRadioButton = ViewBindings.findChildViewById(rootView, id);
      if (groupFilterRadioButton == null) {
        break missingId;
      }

      // A root that is not a LinearLayout throws ClassCastException here.
      return new FilterGroupBinding((LinearLayout) rootView, filterGroupLayout, filterGroupName,
          groupFilterDivider, groupFilterRadioButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

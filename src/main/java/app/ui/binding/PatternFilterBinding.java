/*
 * Binds the pattern_filter layout, a LinearLayout with expand and collapse controls and one
 * pattern row made of a checkbox, a radio button, a name and a divider. bind requires seven views
 * in order and throws, naming the first absent one. The constructor then adds title as a second
 * name for patternName, so code may read the same TextView through either field. It also fetches
 * titleIcon by ID without checking it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.R;
import android.widget.ImageView;

public final class PatternFilterBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView title;

    @NonNull
    public final ImageView titleIcon;

    @NonNull
    public final TextView collapseAllGroups;

    @NonNull
    public final TextView expandAllGroups;

    @NonNull
    public final LinearLayout patternLayout;

    @NonNull
    public final CheckBox patternCheckbox;

    @NonNull
    public final View patternDivider;

    @NonNull
    public final TextView patternName;

    @NonNull
    public final RadioButton patternRadioButton;

    /**
     * The root parameter is the descendant with ID root, stored as patternLayout. It is a
     * different view from rootView, which is the whole inflated layout.
     */
    private PatternFilterBinding(@NonNull LinearLayout rootView, @NonNull TextView collapseAllGroups, @NonNull TextView expandAllGroups, @NonNull LinearLayout root, @NonNull CheckBox viewPatternCheckbox, @NonNull View viewPatternDivider, @NonNull TextView viewPatternName, @NonNull RadioButton viewPatternRadioButton) {
        this.rootView = rootView;
        this.collapseAllGroups = collapseAllGroups;
        this.expandAllGroups = expandAllGroups;
        this.patternLayout = root;
        this.patternCheckbox = viewPatternCheckbox;
        this.patternDivider = viewPatternDivider;
        this.patternName = viewPatternName;
        this.patternRadioButton = viewPatternRadioButton;
        // This line must follow the patternName assignment, since it copies that field; afterwards
        // title and patternName are the same object.
        this.title = this.patternName;
        // Unlike the seven verified views, titleIcon is found with findViewById and is not checked
        // by bind.
        this.titleIcon = this.rootView.findViewById(R.id.title_icon);
    }

    @NonNull
    public static PatternFilterBinding bind(@NonNull View rootView) {
        // Check order fixes which ID is reported. If both expand_all_groups and view_pattern_name
        // are absent, expand_all_groups is named because the search ends there.
        int id = R.id.collapse_all_groups;
        TextView collapseAllGroups = ViewBindings.findChildViewById(rootView, id);
        if (collapseAllGroups != null) {
            id = R.id.expand_all_groups;
            TextView expandAllGroups = ViewBindings.findChildViewById(rootView, id);
            if (expandAllGroups != null) {
                // findChildViewById searches only below rootView. Even if the root element itself
                // carried this ID it would not match, so a descendant must carry it.
                id = R.id.root;
                LinearLayout root = ViewBindings.findChildViewById(rootView, id);
                if (root != null) {
                    id = R.id.view_pattern_checkbox;
                    CheckBox patternCheckbox = ViewBindings.findChildViewById(rootView, id);
                    if (patternCheckbox != null) {
                        id = R.id.view_pattern_divider;
                        View patternDivider = ViewBindings.findChildViewById(rootView, id);
                        if (patternDivider != null) {
                            id = R.id.view_pattern_name;
                            TextView patternName = ViewBindings.findChildViewById(rootView, id);
                            if (patternName != null) {
                                id = R.id.view_pattern_radio_button;
                                RadioButton patternRadioButton = ViewBindings.findChildViewById(rootView, id);
                                if (patternRadioButton != null) {
                                    // The cast throws ClassCastException unless the inflated root
                                    // is a LinearLayout.
                                    return new PatternFilterBinding((LinearLayout)rootView, collapseAllGroups, expandAllGroups, root, patternCheckbox, patternDivider, patternName, patternRadioButton);
                                }
                            }
                        }
                    }
                }
            }
        }
        // id keeps the last ID assigned, which is the one whose lookup returned null.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static PatternFilterBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent and no attaching, the root comes back standalone.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PatternFilterBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The root is inflated detached with the parent's layout params and added only when
        // requested. attachToParent set to true requires a non-null parent.
        View root = inflater.inflate(R.layout.pattern_filter, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }

        return bind(root);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return this.rootView;
    }
}

/*
 * Binds the view_pattern_item layout, a LinearLayout with name text, a radio button, a checkbox, a
 * checked text view and a divider, to typed fields. inflate builds the tree and passes the root to
 * bind. bind resolves six child ids in a fixed order and builds the holder only when all are
 * found; otherwise it throws with the name of the first missing id. The id named root belongs to
 * an inner LinearLayout stored in contentRoot, distinct from the outer view that getRoot returns.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.R;

public final class ViewPatternItemBinding implements ViewBinding {

    /**
     * The child found under the id root; getRoot returns the outer view instead.
     */
    @NonNull
    public final LinearLayout contentRoot;

    @NonNull
    private final LinearLayout root;

    @NonNull
    public final CheckedTextView showDomain;

    @NonNull
    public final CheckBox viewPatternCheckbox;

    /**
     * Typed as plain View, so any widget carrying the view_pattern_divider id satisfies the
     * lookup.
     */
    @NonNull
    public final View viewPatternDivider;

    @NonNull
    public final TextView viewPatternName;

    @NonNull
    public final RadioButton viewPatternRadioButton;

    /**
     * The parameter named root is the inner child and goes to contentRoot, while rootView goes to
     * root. Swapping them would make getRoot return the inner layout.
     */
    private ViewPatternItemBinding(@NonNull LinearLayout rootView,
            @NonNull LinearLayout root, @NonNull CheckedTextView showDomain,
            @NonNull CheckBox viewPatternCheckbox, @NonNull View viewPatternDivider,
            @NonNull TextView viewPatternName, @NonNull RadioButton viewPatternRadioButton) {
        this.root = rootView;
        this.contentRoot = root;
        this.showDomain = showDomain;
        this.viewPatternCheckbox = viewPatternCheckbox;
        this.viewPatternDivider = viewPatternDivider;
        this.viewPatternName = viewPatternName;
        this.viewPatternRadioButton = viewPatternRadioButton;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return this.root;
    }

    /**
     * The order is root, show_domain, view_pattern_checkbox, view_pattern_divider,
     * view_pattern_name, view_pattern_radio_button. If show_domain and view_pattern_name are both
     * missing, only show_domain is named. The outer LinearLayout cast runs only after all six
     * lookups succeed.
     */
    @NonNull
    public static ViewPatternItemBinding bind(@NonNull View rootView) {
        String resourceName;
        final int id = R.id.root;
        // findChildViewById searches the children of rootView, so the id root must sit on a
        // descendant; an id on the outer view itself would not be found here.
        LinearLayout root = ViewBindings.findChildViewById(rootView, id);
        if (root != null) {
            final int id2 = R.id.show_domain;
            CheckedTextView showDomain = ViewBindings.findChildViewById(rootView, id2);
            if (showDomain != null) {
                final int id3 = R.id.view_pattern_checkbox;
                CheckBox viewPatternCheckbox = ViewBindings.findChildViewById(rootView, id3);
                if (viewPatternCheckbox != null) {
                    final int id4 = R.id.view_pattern_divider;
                    View viewPatternDivider = ViewBindings.findChildViewById(rootView, id4);
                    if (viewPatternDivider != null) {
                        final int id5 = R.id.view_pattern_name;
                        TextView viewPatternName = ViewBindings.findChildViewById(rootView, id5);
                        if (viewPatternName != null) {
                            final int id6 = R.id.view_pattern_radio_button;
                            RadioButton viewPatternRadioButton = ViewBindings.findChildViewById(rootView, id6);
                            if (viewPatternRadioButton != null) {
                                return new ViewPatternItemBinding((LinearLayout) rootView, root,
                                        showDomain, viewPatternCheckbox, viewPatternDivider,
                                        viewPatternName, viewPatternRadioButton);
                            }
                            resourceName = rootView.getResources().getResourceName(id6);
                        } else {
                            resourceName = rootView.getResources().getResourceName(id5);
                        }
                    } else {
                        resourceName = rootView.getResources().getResourceName(id4);
                    }
                } else {
                    resourceName = rootView.getResources().getResourceName(id3);
                }
            } else {
                resourceName = rootView.getResources().getResourceName(id2);
            }
        } else {
            resourceName = rootView.getResources().getResourceName(id);
        }
        // resourceName comes from exactly one failed branch, so the message names a single id even
        // when several are absent.
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @NonNull
    public static ViewPatternItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The parent passed to inflate only supplies layout params. The root is attached by addView
     * when attachToParent is true, which then needs a non-null parent.
     */
    @NonNull
    public static ViewPatternItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.view_pattern_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}

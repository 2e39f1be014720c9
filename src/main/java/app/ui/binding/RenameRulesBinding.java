/*
 * Binds a rename form made of two linear layouts, a text-input layout and four text views that
 * pair rule text with a rule icon. inflate builds the tree and delegates to bind. bind resolves
 * seven required views in a fixed order and throws on the first absent one, naming it. The result
 * exposes each view as a final field, with the root available through getRoot.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;
import com.galsario.remote.R;

public final class RenameRulesBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout lengthLayout;

    @NonNull
    public final LinearLayout patternLayout;

    /**
     * This field is bound from R.id.rename_edittext, but it is typed as the TextInputLayout
     * wrapper rather than an edit text.
     */
    @NonNull
    public final TextInputLayout renameLayout;

    @NonNull
    public final TextView signRule1;

    @NonNull
    public final TextView signRule1Icon;

    @NonNull
    public final TextView signRule2;

    @NonNull
    public final TextView signRule2Icon;

    private RenameRulesBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout lengthLayout,
            @NonNull LinearLayout patternLayout, @NonNull TextInputLayout renameEdittext,
            @NonNull TextView signRule1, @NonNull TextView signRule1Icon,
            @NonNull TextView signRule2, @NonNull TextView signRule2Icon) {
        this.rootView = rootView;
        this.lengthLayout = lengthLayout;
        this.patternLayout = patternLayout;
        this.renameLayout = renameEdittext;
        this.signRule1 = signRule1;
        this.signRule1Icon = signRule1Icon;
        this.signRule2 = signRule2;
        this.signRule2Icon = signRule2Icon;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static RenameRulesBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static RenameRulesBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The view is inflated with attach set to false and attachToParent is applied by hand, so
        // the root still gets the parent's layout params. A true attachToParent with a null parent
        // fails at addView.
        View root = inflater.inflate(R.layout.rename_rules, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RenameRulesBinding bind(@NonNull View rootView) {
        // Each lookup keeps its id so that a missing view can be named in the exception.
        int id;
        // Order matters only for the message. With both sign_rule1 and sign_rule2 missing, id
        // holds R.id.sign_rule1 when the block breaks, and that is the name reported.
        missingId: {
            id = R.id.length_layout;
            LinearLayout lengthLayout = ViewBindings.findChildViewById(rootView, id);
            if (lengthLayout == null) {
                break missingId;
            }

            id = R.id.pattern_layout;
            LinearLayout patternLayout = ViewBindings.findChildViewById(rootView, id);
            if (patternLayout == null) {
                break missingId;
            }

            // The generic lookup casts implicitly to TextInputLayout at this assignment. If the
            // view under this id has another type, the assignment throws ClassCastException.
            id = R.id.rename_edittext;
            TextInputLayout renameLayout = ViewBindings.findChildViewById(rootView, id);
            if (renameLayout == null) {
                break missingId;
            }

            id = R.id.sign_rule1;
            TextView signRule1 = ViewBindings.findChildViewById(rootView, id);
            if (signRule1 == null) {
                break missingId;
            }

            id = R.id.sign_rule1_icon;
            TextView signRule1Icon = ViewBindings.findChildViewById(rootView, id);
            if (signRule1Icon == null) {
                break missingId;
            }

            id = R.id.sign_rule2;
            TextView signRule2 = ViewBindings.findChildViewById(rootView, id);
            if (signRule2 == null) {
                break missingId;
            }

            id = R.id.sign_rule2_icon;
            TextView signRule2Icon = ViewBindings.findChildViewById(rootView, id);
            if (signRule2Icon == null) {
                break missingId;
            }

            // rootView must itself be a LinearLayout. Otherwise the cast fails even when every
            // descendant was found.
            return new RenameRulesBinding((LinearLayout) rootView, lengthLayout, patternLayout,
                    renameLayout, signRule1, signRule1Icon, signRule2, signRule2Icon);
        }
        // This point is reached only through a break, so id is the lookup that returned null.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

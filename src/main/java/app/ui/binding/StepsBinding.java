/*
 * Binds the steps layout, a LinearLayout root holding four TextViews and a divider view, to typed
 * fields. inflate builds the view tree, and bind resolves the five children by ID in a fixed
 * order, throwing with the name of the first absent ID. The private constructor then stores them
 * in fields that never change.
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

import com.galsario.remote.R;

public final class StepsBinding implements ViewBinding {
    @NonNull
    private final LinearLayout root;

    @NonNull
    public final TextView stepOneNumber;

    @NonNull
    public final TextView stepOneText;

    @NonNull
    public final TextView stepTwoNumber;

    @NonNull
    public final TextView stepTwoText;

    /**
     * Typed as plain View, so bind accepts any widget type for view_divider, while the four other
     * lookups need a TextView.
     */
    @NonNull
    public final View divider;

    /**
     * Parameters keep names based on the layout IDs while the fields use longer ones. The mapping
     * is purely positional, and the four TextView arguments can be swapped without a compile
     * error.
     */
    private StepsBinding(@NonNull LinearLayout rootView, @NonNull TextView tvStep1Number,
            @NonNull TextView tvStep1Text, @NonNull TextView tvStep2Number,
            @NonNull TextView tvStep2Text, @NonNull View viewDivider) {
        this.root = rootView;
        this.stepOneNumber = tvStep1Number;
        this.stepOneText = tvStep1Text;
        this.stepTwoNumber = tvStep2Number;
        this.stepTwoText = tvStep2Text;
        this.divider = viewDivider;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static StepsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static StepsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // parent is passed only for layout parameters; attachment happens just below, and it needs
        // parent to be non-null.
        View root = inflater.inflate(R.layout.steps, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static StepsBinding bind(@NonNull View rootView) {
        // The last looked-up ID is kept so a missing view can be reported by name.
        int id;
        missingId: {
            // Worked case: if tv_step2_text is absent, three lookups succeed, id is set to
            // tv_step2_text on the fourth, and the exception names it. tv_step1_number is tried
            // first, so a root that is not a ViewGroup reports that one.
            id = R.id.tv_step1_number;
            TextView tvStep1Number = ViewBindings.findChildViewById(rootView, id);
            if (tvStep1Number == null) {
                break missingId;
            }

            id = R.id.tv_step1_text;
            TextView tvStep1Text = ViewBindings.findChildViewById(rootView, id);
            if (tvStep1Text == null) {
                break missingId;
            }

            id = R.id.tv_step2_number;
            TextView tvStep2Number = ViewBindings.findChildViewById(rootView, id);
            if (tvStep2Number == null) {
                break missingId;
            }

            id = R.id.tv_step2_text;
            TextView tvStep2Text = ViewBindings.findChildViewById(rootView, id);
            if (tvStep2Text == null) {
                break missingId;
            }

            id = R.id.view_divider;
            View viewDivider = ViewBindings.findChildViewById(rootView, id);
            if (viewDivider == null) {
                break missingId;
            }

            return new StepsBinding((LinearLayout) rootView, tvStep1Number, tvStep1Text,
                    tvStep2Number, tvStep2Text, viewDivider);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

/*
 * Gives typed access to the enroll_dialog layout's views. inflate creates the tree and passes its
 * root to bind, which checks six required views in order and throws on the first one missing. The
 * constructor exposes two of those views under second names: checkBox and dontAskCheckBox are the
 * same object, as are confirmButton and enrollButton. It also looks up settingsButton without any
 * presence check.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.R;
import com.google.android.material.button.MaterialButton;

public final class EnrollDialogBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final CheckBox checkBox;

    @NonNull
    public final Button confirmButton;

    @NonNull
    public final MaterialButton settingsButton;

    @NonNull
    public final Button enrollButton;

    @NonNull
    public final Button skipButton;

    @NonNull
    public final CheckBox dontAskCheckBox;

    @NonNull
    public final ImageView icon;

    @NonNull
    public final TextView message;

    @NonNull
    public final TextView title;

    private EnrollDialogBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnEnroll, @NonNull Button btnSkip, @NonNull CheckBox cbDontAsk, @NonNull ImageView icon, @NonNull TextView message, @NonNull TextView title) {
        this.rootView = rootView;
        this.enrollButton = btnEnroll;
        this.skipButton = btnSkip;
        this.dontAskCheckBox = cbDontAsk;
        this.icon = icon;
        this.message = message;
        this.title = title;
        // These aliases copy fields that are already assigned, so they must stay below those
        // assignments. Reading the final field before it is set would yield null.
        this.checkBox = this.dontAskCheckBox;
        this.confirmButton = this.enrollButton;
        // findViewById searches the root and its descendants. Its result is not checked, unlike
        // the six views that bind verifies.
        this.settingsButton = this.rootView.findViewById(R.id.settings_button);
    }

    @NonNull
    public static EnrollDialogBinding bind(@NonNull View rootView) {
        // The order of these checks decides which ID the exception reports. With both btn_skip and
        // icon missing, btn_skip is named because the search stops there.
        int id = R.id.btn_enroll;
        Button enrollButton = ViewBindings.findChildViewById(rootView, id);
        if (enrollButton != null) {
            id = R.id.btn_skip;
            Button skipButton = ViewBindings.findChildViewById(rootView, id);
            if (skipButton != null) {
                id = R.id.cb_dont_ask;
                CheckBox dontAskCheckBox = ViewBindings.findChildViewById(rootView, id);
                if (dontAskCheckBox != null) {
                    id = R.id.icon;
                    ImageView icon = ViewBindings.findChildViewById(rootView, id);
                    if (icon != null) {
                        id = R.id.message;
                        TextView message = ViewBindings.findChildViewById(rootView, id);
                        if (message != null) {
                            id = R.id.title;
                            TextView title = ViewBindings.findChildViewById(rootView, id);
                            if (title != null) {
                                // The cast throws ClassCastException unless the layout's root is a
                                // ConstraintLayout.
                                return new EnrollDialogBinding((ConstraintLayout)rootView, enrollButton, skipButton, dontAskCheckBox, icon, message, title);
                            }
                        }
                    }
                }
            }
        }
        // Reached from any failed check, with id still set to the lookup that returned null.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static EnrollDialogBinding inflate(@NonNull LayoutInflater inflater) {
        // Without a parent, the root is inflated standalone and left detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static EnrollDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The root is inflated detached but with layout params derived from the parent. It is
        // added only when attachToParent is set, and that case requires parent to be non-null.
        View root = inflater.inflate(R.layout.enroll_dialog, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }

        return bind(root);
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return this.rootView;
    }
}

/*
 * Binds the theme layout, a ConstraintLayout with a title and three radio buttons whose IDs are
 * dark, normal and system. inflate builds the tree, and bind checks each view in that order,
 * throwing with the name of the first absent ID.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.R;

public final class ThemeBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final RadioButton darkRadio;

    @NonNull
    public final RadioButton normalRadio;

    @NonNull
    public final RadioButton systemRadio;

    @NonNull
    public final TextView title;

    /**
     * The fields add a Radio suffix that the IDs lack, so darkRadio is the view with ID dark.
     */
    private ThemeBinding(@NonNull ConstraintLayout rootView, @NonNull RadioButton dark, @NonNull RadioButton normal, @NonNull RadioButton system, @NonNull TextView title) {
        this.rootView = rootView;
        this.darkRadio = dark;
        this.normalRadio = normal;
        this.systemRadio = system;
        this.title = title;
    }

    @NonNull
    public static ThemeBinding bind(@NonNull View rootView) {
        // The checks run dark, normal, system, title. With normal and title both missing, the
        // exception names normal.
        int id = R.id.dark;
        RadioButton darkRadio = ViewBindings.findChildViewById(rootView, id);
        if (darkRadio != null) {
            id = R.id.normal;
            RadioButton normalRadio = ViewBindings.findChildViewById(rootView, id);
            if (normalRadio != null) {
                id = R.id.system;
                RadioButton systemRadio = ViewBindings.findChildViewById(rootView, id);
                if (systemRadio != null) {
                    id = R.id.title;
                    TextView title = ViewBindings.findChildViewById(rootView, id);
                    if (title != null) {
                        // The cast throws ClassCastException unless the inflated root is a
                        // ConstraintLayout.
                        return new ThemeBinding((ConstraintLayout)rootView, darkRadio, normalRadio, systemRadio, title);
                    }
                }
            }
        }
        // getResourceName turns the failing ID into its resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static ThemeBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root is inflated on its own and returned unattached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ThemeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent only shapes the root's layout params here. It receives the root only when
        // attachToParent is true, which requires a non-null parent.
        View root = inflater.inflate(R.layout.theme, parent, false);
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

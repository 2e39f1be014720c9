/*
 * Binds the login_method_item layout, a ConstraintLayout holding one ImageView and five TextViews.
 * inflate creates it standalone, while AccountListBinding calls bind directly on its nested
 * icon_layout view. A missing child here therefore also makes binding the account list throw.
 * Every view is required and none is aliased.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.R;

public final class LoginMethodItemBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView chooseIcon;

    @NonNull
    public final TextView email;

    @NonNull
    public final TextView gateway;

    @NonNull
    public final TextView icon;

    @NonNull
    public final TextView name;

    @NonNull
    public final TextView sso;

    /**
     * The choose argument is stored as chooseIcon. Field names do not always match IDs, so the ID
     * to change in the layout is the one used in bind.
     */
    private LoginMethodItemBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView choose, @NonNull TextView email, @NonNull TextView gateway, @NonNull TextView icon, @NonNull TextView name, @NonNull TextView sso) {
        this.rootView = rootView;
        this.chooseIcon = choose;
        this.email = email;
        this.gateway = gateway;
        this.icon = icon;
        this.name = name;
        this.sso = sso;
    }

    @NonNull
    public static LoginMethodItemBinding bind(@NonNull View rootView) {
        int id = R.id.choose;
        ImageView chooseIcon = ViewBindings.findChildViewById(rootView, id);
        if (chooseIcon != null) {
            id = R.id.email;
            TextView email = ViewBindings.findChildViewById(rootView, id);
            if (email != null) {
                id = R.id.gateway;
                TextView gateway = ViewBindings.findChildViewById(rootView, id);
                if (gateway != null) {
                    // Here icon is a TextView, although the icon ID in the enroll and login
                    // layouts holds an ImageView. Lookups are scoped to this root, so the shared
                    // ID resolves separately in each layout.
                    id = R.id.icon;
                    TextView icon = ViewBindings.findChildViewById(rootView, id);
                    if (icon != null) {
                        id = R.id.name;
                        TextView name = ViewBindings.findChildViewById(rootView, id);
                        if (name != null) {
                            id = R.id.sso;
                            TextView sso = ViewBindings.findChildViewById(rootView, id);
                            if (sso != null) {
                                // The cast throws ClassCastException unless the root is a
                                // ConstraintLayout. For icon_layout inside the account list, that
                                // view must be a ConstraintLayout.
                                return new LoginMethodItemBinding((ConstraintLayout)rootView, chooseIcon, email, gateway, icon, name, sso);
                            }
                        }
                    }
                }
            }
        }
        // id still holds the lookup that failed, so the message names that view's resource.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static LoginMethodItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LoginMethodItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent only supplies layout params during inflation. The root is added to it
        // afterwards if attachToParent is true, which needs a non-null parent.
        View root = inflater.inflate(R.layout.login_method_item, parent, false);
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

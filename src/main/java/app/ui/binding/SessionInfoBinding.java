/*
 * Binds the session info views inside a caller-supplied parent instead of giving them a root of
 * their own. inflate adds the layout's views straight into parent and then binds parent. getRoot
 * therefore returns that parent, and the two lookups search its descendants. There is no detached
 * inflate overload.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.galsario.remote.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * This class provides direct access to views in a layout resource file.
 */
public final class SessionInfoBinding implements ViewBinding {
    /**
     * Typed as plain View because it is whatever view was passed to bind, not a type fixed by the
     * layout.
     */
    @NonNull
    private final View rootView;

    @NonNull
    public final TextView sessionInfo;

    @NonNull
    public final RelativeLayout sessionLayout;

    private SessionInfoBinding(@NonNull View rootView, @NonNull TextView sessionInfo,
            @NonNull RelativeLayout sessionLayout) {
        this.rootView = rootView;
        this.sessionInfo = sessionInfo;
        this.sessionLayout = sessionLayout;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static SessionInfoBinding inflate(@NonNull LayoutInflater inflater,
            @NonNull ViewGroup parent) {
        // parent is mandatory, because the views are attached to it and it becomes the binding's
        // root.
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        // With a non-null root, this two-argument inflate attaches the inflated views to parent.
        inflater.inflate(R.layout.session_info, parent);
        return bind(parent);
    }

    @NonNull
    public static SessionInfoBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.session_info;
            TextView sessionInfo = ViewBindings.findChildViewById(rootView, id);
            if (sessionInfo == null) {
                break missingId;
            }

            id = R.id.session_layout;
            RelativeLayout sessionLayout = ViewBindings.findChildViewById(rootView, id);
            if (sessionLayout == null) {
                break missingId;
            }

            // No cast is needed, since rootView is stored as a View.
            return new SessionInfoBinding(rootView, sessionInfo, sessionLayout);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

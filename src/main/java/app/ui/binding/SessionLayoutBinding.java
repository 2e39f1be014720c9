/*
 * Exposes the session_layout layout through its RelativeLayout root, stored under two names. bind
 * performs no child lookups: it rejects a null root, casts it and stores it twice. inflate builds
 * the tree and passes it to bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.R;

import androidx.viewbinding.ViewBinding;

/**
 * View binding for {@link R.layout#session_layout}.
 */
public final class SessionLayoutBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout root;

    public final RelativeLayout sessionLayout;

    private SessionLayoutBinding(
            RelativeLayout rootView,
            RelativeLayout sessionLayout
    ) {
        this.root = rootView;
        this.sessionLayout = sessionLayout;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return root;
    }

    /**
     * Bind the specified root {@link View}.
     */
    @NonNull
    public static SessionLayoutBinding bind(@NonNull View root) {
        // Without this check a null root would pass the cast below, since casting null never
        // fails, and the binding would hold null in both fields.
        if (root == null) {
            throw new NullPointerException("rootView");
        }

        // Any non-null root that is not a RelativeLayout throws ClassCastException here.
        RelativeLayout sessionLayout = (RelativeLayout) root;

        return new SessionLayoutBinding(
                sessionLayout,
                sessionLayout
        );
    }

    @NonNull
    public static SessionLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflate and bind the specified root {@link View}.
     */
    @NonNull
    public static SessionLayoutBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        View inflatedView;
        inflatedView = inflater.inflate(R.layout.session_layout, parent, false);
        if (attachToParent) {
            parent.addView(inflatedView);
        }
        return bind(inflatedView);
    }
}

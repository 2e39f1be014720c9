/*
 * Binds the two_factor layout, a ConstraintLayout root with a TextInputLayout, three TextViews and
 * a CheckBox beneath it. The root is exposed twice, as root and as innerConstraint, which are one
 * object. bind looks up code_layout, casts the root for innerConstraint, then looks up the
 * remaining four children, throwing on the first absent ID. The inflate overloads inflate the
 * resource, optionally attach it, and call bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.textfield.TextInputLayout;
import com.galsario.remote.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * View binding for {@link R.layout#two_factor}.
 */
public final class TwoFactorBinding implements ViewBinding {
    private final ConstraintLayout root;

    public final TextInputLayout codeLayout;

    /**
     * Holds the root view itself, not a nested layout; compared by identity with getRoot() the two
     * match.
     */
    public final ConstraintLayout innerConstraint;

    public final TextView message;

    public final TextView portalTitle;

    public final TextView resendCode;

    public final CheckBox trustDevice;

    private TwoFactorBinding(
            ConstraintLayout rootView,
            TextInputLayout codeLayout,
            ConstraintLayout innerConstraint,
            TextView message2sv,
            TextView portalLogin2svTitle,
            TextView resendCode,
            CheckBox trustDeviceCb
    ) {
        this.root = rootView;
        this.codeLayout = codeLayout;
        this.innerConstraint = innerConstraint;
        // Parameter names follow the layout IDs (message_2sv, portal_login_2sv_title,
        // trust_device_cb) while the fields drop parts of them; trace a field to the layout
        // through the ID constant in bind.
        this.message = message2sv;
        this.portalTitle = portalLogin2svTitle;
        this.resendCode = resendCode;
        this.trustDevice = trustDeviceCb;
    }

    @Override
    public ConstraintLayout getRoot() {
        return root;
    }

    /**
     * Bind the specified root {@link View}.
     */
    public static TwoFactorBinding bind(View root) {
        final int idCodeLayout = R.id.code_layout;
        final TextInputLayout codeLayout;
        // code_layout is checked before anything else, so its absence is reported even when the
        // root has the wrong type.
        codeLayout = ViewBindings.findChildViewById(root, idCodeLayout);
        if (codeLayout == null) {
            final String resName = root.getResources().getResourceName(idCodeLayout);
            throw new NullPointerException(
                    "Missing required view with ID: "
                            .concat(resName)
            );
        }

        ConstraintLayout innerConstraint;
        // The cast sits between lookups: a root that is not a ConstraintLayout but holds
        // code_layout throws ClassCastException here, before message_2sv is checked; with no
        // code_layout it fails at the lookup above first.
        innerConstraint = (ConstraintLayout) root;

        final int idMessage = R.id.message_2sv;
        final TextView message;
        message = ViewBindings.findChildViewById(root, idMessage);
        if (message == null) {
            final String resName = root.getResources().getResourceName(idMessage);
            throw new NullPointerException(
                    "Missing required view with ID: "
                            .concat(resName)
            );
        }

        final int idPortalTitle = R.id.portal_login_2sv_title;
        final TextView portalTitle;
        portalTitle = ViewBindings.findChildViewById(root, idPortalTitle);
        if (portalTitle == null) {
            final String resName = root.getResources().getResourceName(idPortalTitle);
            throw new NullPointerException(
                    "Missing required view with ID: "
                            .concat(resName)
            );
        }

        final int idResendCode = R.id.resend_code;
        final TextView resendCode;
        resendCode = ViewBindings.findChildViewById(root, idResendCode);
        if (resendCode == null) {
            final String resName = root.getResources().getResourceName(idResendCode);
            throw new NullPointerException(
                    "Missing required view with ID: "
                            .concat(resName)
            );
        }

        final int idTrustDevice = R.id.trust_device_cb;
        final CheckBox trustDevice;
        // trust_device_cb must be a CheckBox; a view of another type under that ID fails the
        // assignment with ClassCastException.
        trustDevice = ViewBindings.findChildViewById(root, idTrustDevice);
        if (trustDevice == null) {
            final String resName = root.getResources().getResourceName(idTrustDevice);
            throw new NullPointerException(
                    "Missing required view with ID: "
                            .concat(resName)
            );
        }

        // root is cast a second time here; it is the same object as innerConstraint, so both
        // fields end up equal.
        return new TwoFactorBinding(
                (ConstraintLayout) root,
                codeLayout,
                innerConstraint,
                message,
                portalTitle,
                resendCode,
                trustDevice
        );
    }

    @NonNull
    public static TwoFactorBinding inflate(@NonNull LayoutInflater inflater) {
        // The single-argument form never attaches, so the caller decides where the root goes.
        return inflate(inflater, null, false);
    }

    /**
     * Inflate and bind the specified root {@link View}.
     */
    @NonNull
    public static TwoFactorBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        View inflatedView;
        inflatedView = inflater.inflate(R.layout.two_factor, parent, false);
        if (attachToParent) {
            parent.addView(inflatedView);
        }
        return bind(inflatedView);
    }
}

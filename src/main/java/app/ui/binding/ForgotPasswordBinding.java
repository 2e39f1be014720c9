/*
 * Binds the forgot-password layout: a scroll view around an email field and its text-input
 * wrapper, a submit button, a logo, title and body text, and a progress bar. inflate builds the
 * tree and defers to bind. bind resolves eight required descendants one after another and stops at
 * the first one that is missing. The returned object holds only final references to the views
 * found at bind time, plus the root.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.galsario.remote.R;

public final class ForgotPasswordBinding implements ViewBinding {
    @NonNull
    private final ScrollView rootView;

    @NonNull
    public final TextInputEditText emailInput;

    @NonNull
    public final TextInputLayout emailLayout;

    @NonNull
    public final Button forgotButton;

    @NonNull
    public final ConstraintLayout innerConstraint;

    @NonNull
    public final ImageView logoImage;

    @NonNull
    public final TextView forgotContent;

    @NonNull
    public final TextView forgotTitle;

    @NonNull
    public final ProgressBar progressBar;

    private ForgotPasswordBinding(@NonNull ScrollView rootView,
            @NonNull TextInputEditText email, @NonNull TextInputLayout emailLayout,
            @NonNull Button forgotBtn, @NonNull ConstraintLayout innerConstraint,
            @NonNull ImageView logoImage, @NonNull TextView portalForgotContent,
            @NonNull TextView portalForgotTitle, @NonNull ProgressBar progress) {
        this.rootView = rootView;
        this.emailInput = email;
        this.emailLayout = emailLayout;
        this.forgotButton = forgotBtn;
        this.innerConstraint = innerConstraint;
        this.logoImage = logoImage;
        this.forgotContent = portalForgotContent;
        this.forgotTitle = portalForgotTitle;
        this.progressBar = progress;
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static ForgotPasswordBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ForgotPasswordBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing the parent with attach set to false lets its layout params apply to the root.
        // addView below does the attaching and needs a non-null parent when attachToParent is
        // true.
        View root = inflater.inflate(R.layout.forgot_password, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ForgotPasswordBinding bind(@NonNull View rootView) {
        // Each lookup keeps its id so that a missing view can be named in the exception.
        int id;
        // In this labeled block, break jumps past the return to the failure path. Reaching the
        // lines after the block therefore means some lookup returned null.
        missingId: {
            // ViewBindings.findChildViewById searches below the root and returns null when the
            // root is not a ViewGroup. A root that is not a group therefore fails on this first
            // lookup, and the message names R.id.email.
            id = R.id.email;
            TextInputEditText emailInput = ViewBindings.findChildViewById(rootView, id);
            if (emailInput == null) {
                break missingId;
            }

            id = R.id.email_layout;
            TextInputLayout emailLayout = ViewBindings.findChildViewById(rootView, id);
            if (emailLayout == null) {
                break missingId;
            }

            id = R.id.forgot_btn;
            Button forgotButton = ViewBindings.findChildViewById(rootView, id);
            if (forgotButton == null) {
                break missingId;
            }

            id = R.id.inner_constraint;
            ConstraintLayout innerConstraint = ViewBindings.findChildViewById(rootView, id);
            if (innerConstraint == null) {
                break missingId;
            }

            id = R.id.logo_image;
            ImageView logoImage = ViewBindings.findChildViewById(rootView, id);
            if (logoImage == null) {
                break missingId;
            }

            id = R.id.portal_forgot_content;
            TextView forgotContent = ViewBindings.findChildViewById(rootView, id);
            if (forgotContent == null) {
                break missingId;
            }

            id = R.id.portal_forgot_title;
            TextView forgotTitle = ViewBindings.findChildViewById(rootView, id);
            if (forgotTitle == null) {
                break missingId;
            }

            // This is the last lookup. A null here leaves id at R.id.progress, so the message
            // reads "Missing required view with ID:" followed by that resource's full name.
            id = R.id.progress;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            // The root must be a ScrollView. Any other root type passes every lookup but throws
            // ClassCastException at this cast.
            return new ForgotPasswordBinding((ScrollView) rootView, emailInput, emailLayout,
                    forgotButton, innerConstraint, logoImage, forgotContent, forgotTitle,
                    progressBar);
        }
        // The failure is reported as a NullPointerException carrying the resolved resource name,
        // not the raw integer.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

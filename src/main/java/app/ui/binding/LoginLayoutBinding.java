/*
 * Binds the login_layout screen, a ScrollView root holding eighteen required child views, among
 * them the email, password and gateway inputs with their TextInputLayout wrappers, two checkboxes,
 * a button and several text views and images. The inflate overloads inflate the layout and pass
 * its root to bind. bind resolves every child by id in a fixed order and builds the binding only
 * when all are found. A layout missing any one of them is rejected with a NullPointerException
 * naming that id, so the public fields are never null once a binding exists.
 */
package app.ui.binding;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class LoginLayoutBinding implements androidx.viewbinding.ViewBinding {
    /**
     * Kept private and exposed through getRoot, which returns it typed as ScrollView rather than
     * plain View, so callers need no cast.
     */
    @androidx.annotation.NonNull
    private final ScrollView root;

    @androidx.annotation.NonNull
    public final CheckBox acceptPolicyCb;

    @androidx.annotation.NonNull
    public final TextView acceptPolicyCbTitle;

    /**
     * Each TextInputEditText here has its own TextInputLayout field, and bind looks up both by
     * their own ids rather than deriving one from the other.
     */
    @androidx.annotation.NonNull
    public final TextInputEditText emailEdit;

    @androidx.annotation.NonNull
    public final TextInputLayout emailLayout;

    @androidx.annotation.NonNull
    public final TextView forgotPwd;

    @androidx.annotation.NonNull
    public final TextInputEditText gatewayEdit;

    @androidx.annotation.NonNull
    public final TextInputLayout gatewayLayout;

    @androidx.annotation.NonNull
    public final ConstraintLayout innerConstraint;

    @androidx.annotation.NonNull
    public final ImageView ivStayLoginTip;

    @androidx.annotation.NonNull
    public final Button loginButton;

    @androidx.annotation.NonNull
    public final TextView loginMode;

    @androidx.annotation.NonNull
    public final TextView more;

    @androidx.annotation.NonNull
    public final TextInputEditText pwdEdit;

    @androidx.annotation.NonNull
    public final TextInputLayout pwdLayout;

    @androidx.annotation.NonNull
    public final TextView signup;

    @androidx.annotation.NonNull
    public final CheckBox stayLoginChkbox;

    @androidx.annotation.NonNull
    public final ImageView title;

    @androidx.annotation.NonNull
    public final TextView trial;

    /**
     * Only bind calls this constructor, after every lookup has succeeded, so each argument is a
     * found, non-null view, and the assignments just copy references.
     */
    private LoginLayoutBinding(
            @androidx.annotation.NonNull ScrollView rootView,
            @androidx.annotation.NonNull CheckBox acceptPolicyCb,
            @androidx.annotation.NonNull TextView acceptPolicyCbTitle,
            @androidx.annotation.NonNull TextInputEditText emailEdit,
            @androidx.annotation.NonNull TextInputLayout emailLayout,
            @androidx.annotation.NonNull TextView forgotPwd,
            @androidx.annotation.NonNull TextInputEditText gatewayEdit,
            @androidx.annotation.NonNull TextInputLayout gatewayLayout,
            @androidx.annotation.NonNull ConstraintLayout innerConstraint,
            @androidx.annotation.NonNull ImageView ivStayLoginTip,
            @androidx.annotation.NonNull Button loginButton,
            @androidx.annotation.NonNull TextView loginMode,
            @androidx.annotation.NonNull TextView more,
            @androidx.annotation.NonNull TextInputEditText pwdEdit,
            @androidx.annotation.NonNull TextInputLayout pwdLayout,
            @androidx.annotation.NonNull TextView signup,
            @androidx.annotation.NonNull CheckBox stayLoginChkbox,
            @androidx.annotation.NonNull ImageView title,
            @androidx.annotation.NonNull TextView trial
    ) {
        this.root = rootView;
        this.acceptPolicyCb = acceptPolicyCb;
        this.acceptPolicyCbTitle = acceptPolicyCbTitle;
        this.emailEdit = emailEdit;
        this.emailLayout = emailLayout;
        this.forgotPwd = forgotPwd;
        this.gatewayEdit = gatewayEdit;
        this.gatewayLayout = gatewayLayout;
        this.innerConstraint = innerConstraint;
        this.ivStayLoginTip = ivStayLoginTip;
        this.loginButton = loginButton;
        this.loginMode = loginMode;
        this.more = more;
        this.pwdEdit = pwdEdit;
        this.pwdLayout = pwdLayout;
        this.signup = signup;
        this.stayLoginChkbox = stayLoginChkbox;
        this.title = title;
        this.trial = trial;
    }

    @androidx.annotation.NonNull
    @java.lang.Override
    public android.widget.ScrollView getRoot() {
        return root;
    }

    @androidx.annotation.NonNull
    public static LoginLayoutBinding bind(@androidx.annotation.NonNull android.view.View rootView) {
        // On the first missing view, break out with its id so it can be reported.
        int id;
        // id is set before every lookup, so when one fails and control breaks out, the code after
        // the block reports exactly the view that was not found.
        missingId: {
            // Lookups stop at the first gap: with accept_policy_cb and its title present but
            // email_edit absent, two lookups succeed, id is left at R.id.email_edit, and that name
            // is in the error even if later views are missing too.
            id = com.galsario.remote.R.id.accept_policy_cb;
            // findChildViewById returns null when no descendant has the id, and its generic return
            // type lets the result go straight into the expected widget class without a cast here.
            android.widget.CheckBox acceptPolicyCb = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (acceptPolicyCb == null) {
                break missingId;
            }

            id = com.galsario.remote.R.id.accept_policy_cb_title;
            android.widget.TextView acceptPolicyCbTitle = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (acceptPolicyCbTitle == null) {
                break missingId;
            }

            id = com.galsario.remote.R.id.email_edit;
            com.google.android.material.textfield.TextInputEditText emailEdit = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (emailEdit == null) {
                break missingId;
            }

            id = com.galsario.remote.R.id.email_layout;
            com.google.android.material.textfield.TextInputLayout emailLayout = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (emailLayout == null) {
                break missingId;
            }

            id = com.galsario.remote.R.id.forgot_pwd;
            android.widget.TextView forgotPwd = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (forgotPwd == null) {
                break missingId;
            }

            id = com.galsario.remote.R.id.gateway_edit;
            com.google.android.material.textfield.TextInputEditText gatewayEdit = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (gatewayEdit == null) {
                break missingId;
            }

            id = com.galsario.remote.R.id.gateway_layout;
            com.google.android.material.textfield.TextInputLayout gatewayLayout = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (gatewayLayout == null) {
                break missingId;
            }

            // innerConstraint is required just like the leaf widgets, so a layout without a view
            // of this id fails binding.
            id = com.galsario.remote.R.id.inner_constraint;
            androidx.constraintlayout.widget.ConstraintLayout innerConstraint = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (innerConstraint == null) {
                break missingId;
            }

            id = com.galsario.remote.R.id.iv_stay_login_tip;
            android.widget.ImageView ivStayLoginTip = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (ivStayLoginTip == null) {
                break missingId;
            }

            id = com.galsario.remote.R.id.login_button;
            android.widget.Button loginButton = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (loginButton == null) {
                break missingId;
            }

            id = com.galsario.remote.R.id.login_mode;
            android.widget.TextView loginMode = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (loginMode == null) {
                break missingId;
            }

            id = com.galsario.remote.R.id.more;
            android.widget.TextView more = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (more == null) {
                break missingId;
            }

            id = com.galsario.remote.R.id.pwd_edit;
            com.google.android.material.textfield.TextInputEditText pwdEdit = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (pwdEdit == null) {
                break missingId;
            }

            id = com.galsario.remote.R.id.pwd_layout;
            com.google.android.material.textfield.TextInputLayout pwdLayout = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (pwdLayout == null) {
                break missingId;
            }

            id = com.galsario.remote.R.id.signup;
            android.widget.TextView signup = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (signup == null) {
                break missingId;
            }

            id = com.galsario.remote.R.id.stay_login_chkbox;
            android.widget.CheckBox stayLoginChkbox = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (stayLoginChkbox == null) {
                break missingId;
            }

            id = com.galsario.remote.R.id.title;
            android.widget.ImageView title = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            id = com.galsario.remote.R.id.trial;
            android.widget.TextView trial = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (trial == null) {
                break missingId;
            }

            // Reached only after all eighteen lookups pass, and the root is cast to ScrollView, so
            // a layout with another root type throws ClassCastException here.
            return new LoginLayoutBinding((android.widget.ScrollView) rootView, acceptPolicyCb, acceptPolicyCbTitle,
                    emailEdit, emailLayout, forgotPwd, gatewayEdit, gatewayLayout, innerConstraint, ivStayLoginTip,
                    loginButton, loginMode, more, pwdEdit, pwdLayout, signup, stayLoginChkbox, title, trial);
        }
        // The label and this local share the name missingId but live in separate namespaces, so
        // they do not clash, and getResourceName turns the numeric id into its full resource name
        // for the message.
        java.lang.String missingId = rootView.getResources().getResourceName(id);
        // Callers see a missing view as a NullPointerException whose message carries the id name,
        // not as a resource error.
        throw new java.lang.NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @androidx.annotation.NonNull
    public static LoginLayoutBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater) {
        // Inflates with no parent, so the root gets no parent-derived layout params and is not
        // attached anywhere.
        return inflate(inflater, null, false);
    }

    @androidx.annotation.NonNull
    public static LoginLayoutBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater, @androidx.annotation.Nullable android.view.ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false even when attachToParent is true: the parent only supplies layout
        // params during inflation and attaching is done by hand below, so a true flag with a null
        // parent fails at addView.
        android.view.View root = inflater.inflate(com.galsario.remote.R.layout.login_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs after any attach, so a layout missing a view may already sit in the parent
        // when the exception is thrown.
        return bind(root);
    }
}

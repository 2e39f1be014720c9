/*
 * Binds the login layout, whose eleven required views are all passed through the constructor, with
 * none aliased or looked up later. bind walks the IDs from account to touch_icon, nesting one
 * check per view. It builds the binding only when every lookup succeeds and otherwise reports the
 * first absent ID. inflate is one entry point and delegates to bind, while bind by itself can wrap
 * a tree that already exists.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.R;

public final class LoginBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView account;

    @NonNull
    public final ImageView accountIcon;

    @NonNull
    public final LinearLayout bottomLayout;

    @NonNull
    public final ImageView icon;

    @NonNull
    public final LinearLayout loggedIcon;

    @NonNull
    public final TextView loginWithPwd;

    @NonNull
    public final TextView message;

    @NonNull
    public final TextView skip;

    @NonNull
    public final TextView switchAccount;

    @NonNull
    public final TextView title;

    @NonNull
    public final AppCompatTextView touchIcon;

    /**
     * Every field is assigned from an argument that bind has already checked for null, so none of
     * them is null once bind returns.
     */
    private LoginBinding(@NonNull ConstraintLayout rootView, @NonNull TextView account, @NonNull ImageView accountIcon, @NonNull LinearLayout bottomLayout, @NonNull ImageView icon, @NonNull LinearLayout loggedIcon, @NonNull TextView loginWithPwd, @NonNull TextView message, @NonNull TextView skip, @NonNull TextView switchAccount, @NonNull TextView title, @NonNull AppCompatTextView touchIcon) {
        this.rootView = rootView;
        this.account = account;
        this.accountIcon = accountIcon;
        this.bottomLayout = bottomLayout;
        this.icon = icon;
        this.loggedIcon = loggedIcon;
        this.loginWithPwd = loginWithPwd;
        this.message = message;
        this.skip = skip;
        this.switchAccount = switchAccount;
        this.title = title;
        this.touchIcon = touchIcon;
    }

    @NonNull
    public static LoginBinding bind(@NonNull View rootView) {
        // findChildViewById searches only the root's descendants, so a view must sit below the
        // root to be found. The root's own ID is never matched.
        int id = R.id.account;
        TextView account = ViewBindings.findChildViewById(rootView, id);
        if (account != null) {
            id = R.id.account_icon;
            ImageView accountIcon = ViewBindings.findChildViewById(rootView, id);
            if (accountIcon != null) {
                id = R.id.bottom_layout;
                LinearLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
                if (bottomLayout != null) {
                    // Each generic lookup is cast to the declared local type at the assignment. A
                    // view of some other class under this ID therefore throws ClassCastException
                    // rather than producing null.
                    id = R.id.icon;
                    ImageView icon = ViewBindings.findChildViewById(rootView, id);
                    if (icon != null) {
                        id = R.id.logged_icon;
                        LinearLayout loggedIcon = ViewBindings.findChildViewById(rootView, id);
                        if (loggedIcon != null) {
                            id = R.id.login_with_pwd;
                            TextView loginWithPwd = ViewBindings.findChildViewById(rootView, id);
                            if (loginWithPwd != null) {
                                id = R.id.message;
                                TextView message = ViewBindings.findChildViewById(rootView, id);
                                if (message != null) {
                                    id = R.id.skip;
                                    TextView skip = ViewBindings.findChildViewById(rootView, id);
                                    if (skip != null) {
                                        id = R.id.switch_account;
                                        TextView switchAccount = ViewBindings.findChildViewById(rootView, id);
                                        if (switchAccount != null) {
                                            id = R.id.title;
                                            TextView title = ViewBindings.findChildViewById(rootView, id);
                                            if (title != null) {
                                                id = R.id.touch_icon;
                                                // touch_icon is the last check, so it can only be
                                                // reported once all ten earlier views have been
                                                // found.
                                                AppCompatTextView touchIcon = ViewBindings.findChildViewById(rootView, id);
                                                if (touchIcon != null) {
                                                    // The cast throws ClassCastException unless the
                                                    // inflated root is a ConstraintLayout.
                                                    return new LoginBinding((ConstraintLayout)rootView, account, accountIcon, bottomLayout, icon, loggedIcon, loginWithPwd, message, skip, switchAccount, title, touchIcon);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached from any failed check. For example, if skip is missing, id was last set to
        // R.id.skip and the message names that resource.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static LoginBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root is inflated standalone and is not attached anywhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LoginBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates detached with the parent's layout params, then adds the root manually when
        // asked to. attachToParent set to true therefore needs a non-null parent.
        View root = inflater.inflate(R.layout.login, parent, false);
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

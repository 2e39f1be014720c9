/*
 * Binds the account_switch_item layout to typed fields. Both inflate overloads build the view tree
 * and pass its root to bind. bind looks up five required children by id and throws a
 * NullPointerException naming the first one that is absent, so a binding never holds a null view.
 * The root must be a ConstraintLayout, because bind casts it.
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

public final class AccountSwitchItemBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Field names differ from the layout ids: icon holds account_switch_item_icon, ssoText holds
     * sso, and each user*Text field holds the matching user_ id.
     */
    @NonNull
    public final ImageView icon;

    @NonNull
    public final TextView ssoText;

    @NonNull
    public final TextView userAccountText;

    @NonNull
    public final TextView userGatewayText;

    @NonNull
    public final TextView userNameText;

    private AccountSwitchItemBinding(@NonNull ConstraintLayout rootView,
            @NonNull ImageView accountSwitchItemIcon, @NonNull TextView sso,
            @NonNull TextView userAccount, @NonNull TextView userGateway,
            @NonNull TextView userName) {
        this.rootView = rootView;
        this.icon = accountSwitchItemIcon;
        this.ssoText = sso;
        this.userAccountText = userAccount;
        this.userGatewayText = userGateway;
        this.userNameText = userName;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static AccountSwitchItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AccountSwitchItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing the parent without attaching still lets LayoutInflater build layout params from
        // it, and the view is added explicitly below. With attachToParent true, parent must be
        // non-null, because addView is called on it.
        View root = inflater.inflate(R.layout.account_switch_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AccountSwitchItemBinding bind(@NonNull View rootView) {
        // Each lookup records its id first, so a missing view can be reported by name.
        int id;
        // Lookups stop at the first miss. If sso and user_name are both absent, id still holds the
        // sso id when the break exits, so only sso is reported.
        missingId: {
            id = R.id.account_switch_item_icon;
            ImageView accountSwitchItemIcon = ViewBindings.findChildViewById(rootView, id);
            if (accountSwitchItemIcon == null) {
                break missingId;
            }

            id = R.id.sso;
            TextView sso = ViewBindings.findChildViewById(rootView, id);
            if (sso == null) {
                break missingId;
            }

            id = R.id.user_account;
            TextView userAccount = ViewBindings.findChildViewById(rootView, id);
            if (userAccount == null) {
                break missingId;
            }

            id = R.id.user_gateway;
            TextView userGateway = ViewBindings.findChildViewById(rootView, id);
            if (userGateway == null) {
                break missingId;
            }

            id = R.id.user_name;
            TextView userName = ViewBindings.findChildViewById(rootView, id);
            if (userName == null) {
                break missingId;
            }

            // The cast throws ClassCastException when the root is not a ConstraintLayout, even if
            // all five children were found.
            return new AccountSwitchItemBinding((ConstraintLayout) rootView,
                    accountSwitchItemIcon, sso, userAccount, userGateway, userName);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

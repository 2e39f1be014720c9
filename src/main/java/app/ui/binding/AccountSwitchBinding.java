/*
 * Wraps an inflated account_switch layout and keeps direct references to its list and its text
 * view, so callers skip repeated view lookups. Either inflate method builds the view tree and
 * hands it to bind. bind resolves each child by ID once and fails fast if one is absent. The
 * resulting fields never change afterwards.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.R;

public final class AccountSwitchBinding implements ViewBinding {
    @NonNull
    private final LinearLayout root;

    @NonNull
    public final RecyclerView accountSwitchList;

    @NonNull
    public final TextView noAccountsText;

    private AccountSwitchBinding(@NonNull LinearLayout rootView,
            @NonNull RecyclerView accountSwitchRecyclerView, @NonNull TextView noAccountsView) {
        this.root = rootView;
        this.accountSwitchList = accountSwitchRecyclerView;
        this.noAccountsText = noAccountsView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static AccountSwitchBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AccountSwitchBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent here, though it is never attached by this call, lets the inflater size
        // layout parameters for that parent. Attachment is done separately, and when
        // attachToParent is true parent must not be null.
        View root = inflater.inflate(R.layout.account_switch, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AccountSwitchBinding bind(@NonNull View rootView) {
        // The last looked-up ID is kept so a missing view can be reported by name.
        int id;
        missingId: {
            id = R.id.account_switch_recycler_view;
            RecyclerView accountSwitchList = ViewBindings.findChildViewById(rootView, id);
            if (accountSwitchList == null) {
                break missingId;
            }

            id = R.id.no_accounts_view;
            TextView noAccountsText = ViewBindings.findChildViewById(rootView, id);
            if (noAccountsText == null) {
                break missingId;
            }

            // The root cast runs only after both lookups succeed, so a missing ID is reported
            // before a root that is not a LinearLayout raises ClassCastException.
            return new AccountSwitchBinding((LinearLayout) rootView, accountSwitchList,
                    noAccountsText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

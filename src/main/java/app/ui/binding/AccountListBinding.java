/*
 * Gives typed access to the views of the account_list layout. inflate builds the view tree and
 * passes its root to bind. bind finds each required view in a fixed order and either builds the
 * binding or throws, naming the first ID it could not find. The nested icon_layout view is wrapped
 * by LoginMethodItemBinding.bind, so that view's own children are checked as well. The constructor
 * then adds two lookups that bind does not verify.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.R;
import com.google.android.material.button.MaterialButton;

public final class AccountListBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final AccountHeaderBinding header;

    @NonNull
    public final MaterialButton otherAccountButton;

    @NonNull
    public final RecyclerView accountList;

    @NonNull
    public final ImageView addIcon;

    @NonNull
    public final ConstraintLayout addLayout;

    @NonNull
    public final LoginMethodItemBinding iconLayout;

    @NonNull
    public final View line;

    @NonNull
    public final TextView title;

    /**
     * Only the views that bind has verified arrive as arguments. header and otherAccountButton are
     * found here with findViewById, which can also match the root itself, and bind runs no
     * presence check on them.
     */
    private AccountListBinding(@NonNull LinearLayout rootView, @NonNull RecyclerView accountList, @NonNull ImageView addIcon, @NonNull ConstraintLayout addLayout, @NonNull LoginMethodItemBinding iconLayout, @NonNull View line, @NonNull TextView title) {
        this.rootView = rootView;
        this.accountList = accountList;
        this.addIcon = addIcon;
        this.addLayout = addLayout;
        this.iconLayout = iconLayout;
        this.line = line;
        this.title = title;
        // The view found under R.id.header goes to AccountHeaderBinding.bind as is, with no null
        // check at this point.
        this.header = AccountHeaderBinding.bind(this.rootView.findViewById(R.id.header));
        this.otherAccountButton = this.rootView.findViewById(R.id.other_account_button);
    }

    @NonNull
    public static AccountListBinding bind(@NonNull View rootView) {
        // id is reassigned before every lookup, so when a check fails it still holds the ID that
        // was not found. For example, if add_layout is absent, the exception names add_layout and
        // the later views are never searched.
        int id = R.id.account_list;
        RecyclerView accountList = ViewBindings.findChildViewById(rootView, id);
        if (accountList != null) {
            id = R.id.add_icon;
            ImageView addIcon = ViewBindings.findChildViewById(rootView, id);
            if (addIcon != null) {
                id = R.id.add_layout;
                ConstraintLayout addLayout = ViewBindings.findChildViewById(rootView, id);
                if (addLayout != null) {
                    id = R.id.icon_layout;
                    // This view is looked up as a plain View because only its nested binding is
                    // kept. LoginMethodItemBinding.bind casts it to ConstraintLayout and throws if
                    // any of its own children is missing.
                    View iconLayout = ViewBindings.findChildViewById(rootView, id);
                    if (iconLayout != null) {
                        LoginMethodItemBinding iconLayoutBinding = LoginMethodItemBinding.bind(iconLayout);
                        id = R.id.line;
                        View line = ViewBindings.findChildViewById(rootView, id);
                        if (line != null) {
                            id = R.id.title;
                            TextView title = ViewBindings.findChildViewById(rootView, id);
                            if (title != null) {
                                // The cast throws ClassCastException unless the inflated root is a
                                // LinearLayout.
                                return new AccountListBinding((LinearLayout)rootView, accountList, addIcon, addLayout, iconLayoutBinding, line, title);
                            }
                        }
                    }
                }
            }
        }
        // getResourceName turns the failing numeric ID into its qualified resource name, so the
        // message identifies the view by name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static AccountListBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root is inflated on its own and stays detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AccountListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing the parent with attach set to false lets the inflater build the root's layout
        // params from the parent while keeping it detached. The root is then added by hand, so
        // attachToParent set to true needs a non-null parent.
        View root = inflater.inflate(R.layout.account_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }

        return bind(root);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return this.rootView;
    }
}

/*
 * Shows the user's accounts in a switch list and prepares an account for use. onBindViewHolder
 * fills each row from the list given to setAccounts, and a tap passes the row's item to the
 * OnAccountClickListener. switchAccount works on the same list: it turns the item at a position
 * into a non-trial AccountItem, stores a record for it through the UserViewModel, and resets that
 * account's UserPrefs.
 */
package com.galsario.remote.adapters.RecyclerViewAdapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galsario.remote.AccountItem;
import com.galsario.remote.R;
import com.galsario.remote.bean.UserAccountItem;
import com.galsario.remote.database.AccountRecord;
import com.galsario.remote.database.viewmodel.UserViewModel;
import com.galsario.remote.preference.UserPrefs;
import com.galsario.remote.utils.AccountUtils;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Adapter for switching between user accounts.
 */
public class AccountSwitchAdapter extends RecyclerView.Adapter<AccountViewHolder> {
    private final Logger logger = LoggerFactory.getLogger("ST-AccountSwitchViewAdapter");

    private final Context context;
    private final LayoutInflater inflater;
    /**
     * The list passed to setAccounts, held by reference. While it is null there are no rows, and
     * switchAccount must not be called.
     */
    private ArrayList<UserAccountItem> accounts;
    private final OnAccountClickListener listener;
    /**
     * Receives the AccountRecord that switchAccount builds.
     */
    private final UserViewModel userViewModel;

    public AccountSwitchAdapter(Context context, UserViewModel userViewModel, OnAccountClickListener listener) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.userViewModel = userViewModel;
        this.listener = listener;
    }

    /**
     * The position must be a valid index into the list last passed to setAccounts. A null item at
     * that position does nothing.
     */
    public void switchAccount(int position) {
        UserAccountItem item = accounts.get(position);
        if (null != item) {
            String email = item.email;
            // Copies the item through its builder with the trial flag cleared, so the key and the
            // preferences below come from the non-trial form of the account.
            AccountItem programAccountItem = item.toBuilder().trial(false).build();
            if(null != programAccountItem) {
                // The database key combines the special-account flag, the account id and the
                // normalized email through AccountUtils.buildKey.
                String accountId = AccountUtils.buildKey(programAccountItem.isSpecialAccount, programAccountItem.accountId, programAccountItem.normalizedEmail);
                // Insert the account into the database by its id, then reset its preferences.
                userViewModel.insert(new AccountRecord(accountId));
            }

            // Preferences are scoped to the account built above.
            UserPrefs userPref = new UserPrefs(getContext(), programAccountItem);
            userPref.resetToDefaults();
        }
    }

    public Context getContext() {
        return context;
    }

    @Override
    public void onBindViewHolder(@NonNull AccountViewHolder holder, int position) {
        final UserAccountItem item = accounts.get(position);
        if (null != item) {
            String email = item.email;
            String name = item.displayName;

            holder.nameView.setText(email);

            if (TextUtils.isEmpty(name)) {
                holder.emailView.setText(email.substring(0, email.lastIndexOf("@")));
            }
            else {
                holder.emailView.setText(name);
            }

            holder.badgeView.setVisibility(item.type == UserAccountItem.TYPE_OTHER ? View.VISIBLE : View.GONE);
        }

        holder.itemView.setTag(item);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.onAccountClick(item);
                }
            }
        });
    }

    @NonNull
    @Override
    public AccountViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new AccountViewHolder(inflater.inflate(R.layout.account_switch_item, viewGroup, false));
    }

    /**
     * Replaces the list reference and redraws all rows.
     */
    public void setAccounts(ArrayList<UserAccountItem> allTagList) {
        accounts = allTagList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return accounts == null ? 0 : accounts.size();
    }

    public interface OnAccountClickListener {
        void onAccountClick(UserAccountItem item);
    }
}

/*
 * Fills a list of account rows for a dialog from a list of UserAccountItem set through
 * setAccounts. Each row shows a title, an optional secondary line, one or two initials and an
 * optional badge. Tapping a row sends that row's item to the OnAccountClickListener given at
 * construction. The adapter inflates rows from account_dialog_item and reads their views through
 * AccountDialogHolder.
 */
package com.galsario.remote.adapters.RecyclerViewAdapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galsario.remote.bean.UserAccountItem;
import com.galsario.remote.R;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AccountDialogAdapter extends RecyclerView.Adapter<AccountDialogHolder> {
    private final Logger logger = LoggerFactory.getLogger("ST-AccountSwitchDialogAdapter");

    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Holds the caller's list itself, not a copy. It stays null until setAccounts is called, and
     * getItemCount turns that into zero rows.
     */
    private ArrayList<UserAccountItem> accounts;
    /**
     * May be null; taps on rows are then ignored.
     */
    private final OnAccountClickListener listener;

    public AccountDialogAdapter(Context context, OnAccountClickListener listener) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public void onBindViewHolder(@NonNull AccountDialogHolder accountDialogHolder, int i) {
        // The item may be null. The row then keeps whatever text an earlier binding left on it,
        // but it still gets a null tag and a click that passes null to the listener.
        final UserAccountItem item = accounts.get(i);
        if (null != item) {
            String email = item.email;
            String name = item.displayName;

            accountDialogHolder.nameView.setText(email);

            // With no display name, the email becomes the title, the secondary line is hidden and
            // the initial is the email's first character. The email must therefore be non-empty on
            // this path.
            if (TextUtils.isEmpty(name)) {
                accountDialogHolder.subtitleView.setText(email);
                accountDialogHolder.nameView.setVisibility(View.GONE);
                accountDialogHolder.initialsView.setText(String.valueOf(email.charAt(0)));
            }
            else {
                accountDialogHolder.subtitleView.setText(name);
                accountDialogHolder.nameView.setText(email);
                accountDialogHolder.nameView.setVisibility(View.VISIBLE);
                // Initials from the first and second word of the name, else the first letter of the email.
                String[] nameArray = name.split(" ");
                // For "Ana Lopez" the split gives ["Ana", "Lopez"] and the initials are "AL". For
                // "Ana" or "Ana  Lopez" (double space, so the second element is empty) the email's
                // first character is used instead.
                if ((null != nameArray) && (nameArray.length > 1) && (!TextUtils.isEmpty(nameArray[1]))) {
                    char firstCharacter = name.charAt(0);
                    char secondCharacter = nameArray[1].charAt(0);
                    accountDialogHolder.initialsView.setText("" + firstCharacter + secondCharacter);
                }
                else {
                    accountDialogHolder.initialsView.setText(String.valueOf(email.charAt(0)));
                }
            }

            // The badge shows only when type is 1 (TYPE_OTHER).
            accountDialogHolder.badgeView.setVisibility(item.type == UserAccountItem.TYPE_OTHER ? View.VISIBLE : View.GONE);
        }

        // The row view carries its bound item, or null, as its tag.
        accountDialogHolder.itemView.setTag(item);

        accountDialogHolder.itemView.setOnClickListener(new View.OnClickListener() {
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
    public AccountDialogHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new AccountDialogHolder(inflater.inflate(R.layout.account_dialog_item, viewGroup, false));
    }

    /**
     * Replaces the whole list and redraws every row. Later changes made directly to the same list
     * object only show after another notify call.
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

/*
 * Looks up the four views of an account_switch_item row once, at creation, for
 * AccountSwitchAdapter to fill.
 */
package com.galsario.remote.adapters.RecyclerViewAdapters;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galsario.remote.R;

public class AccountViewHolder extends RecyclerView.ViewHolder {

    public TextView nameView;
    public TextView emailView;
    public TextView statusView;
    public TextView badgeView;

    public AccountViewHolder(View itemView) {
        super(itemView);
        initViews();
    }

    private void initViews() {
        // The names are crossed against the ids: nameView is account_email and emailView is
        // account_name. AccountSwitchAdapter writes the email into nameView and the name into
        // emailView, which matches the ids.
        nameView = itemView.findViewById(R.id.account_email);
        emailView = itemView.findViewById(R.id.account_name);
        statusView = itemView.findViewById(R.id.account_status);
        badgeView = itemView.findViewById(R.id.badge);
    }
}

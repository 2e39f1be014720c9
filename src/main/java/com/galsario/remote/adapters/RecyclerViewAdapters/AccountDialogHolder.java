/*
 * Looks up the views of an account_dialog_item row once, when the holder is created, so that
 * AccountDialogAdapter can set them on every bind without searching again.
 */
package com.galsario.remote.adapters.RecyclerViewAdapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galsario.remote.R;

public class AccountDialogHolder extends RecyclerView.ViewHolder {

    public TextView nameView;
    public TextView subtitleView;
    public TextView emailView;
    public TextView initialsView;
    public ImageView avatarView;
    public TextView badgeView;

    public AccountDialogHolder(View itemView) {
        super(itemView);
        initViews();
    }

    private void initViews() {
        // The field names differ from the layout ids: nameView is the secondary_text view and
        // subtitleView is the title view.
        nameView = itemView.findViewById(R.id.secondary_text);
        subtitleView = itemView.findViewById(R.id.title);
        emailView = itemView.findViewById(R.id.email);
        initialsView = itemView.findViewById(R.id.initials);
        avatarView= itemView.findViewById(R.id.avatar);
        badgeView = itemView.findViewById(R.id.badge);
    }
}

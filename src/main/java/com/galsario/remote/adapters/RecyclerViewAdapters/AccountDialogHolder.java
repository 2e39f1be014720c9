package com.galsario.remote.adapters.RecyclerViewAdapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galsario.remote.AppResources;

/**
 * Field names do not follow their ids: nameView binds secondary_text and subtitleView binds title.
 * A view missing from the inflated layout stays null.
 */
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
        nameView = itemView.findViewById(AppResources.Id.secondary_text);
        subtitleView = itemView.findViewById(AppResources.Id.title);
        emailView = itemView.findViewById(AppResources.Id.email);
        initialsView = itemView.findViewById(AppResources.Id.initials);
        avatarView= itemView.findViewById(AppResources.Id.avatar);
        badgeView = itemView.findViewById(AppResources.Id.badge);
    }
}

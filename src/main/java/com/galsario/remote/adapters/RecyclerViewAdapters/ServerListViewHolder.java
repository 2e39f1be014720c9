package com.galsario.remote.adapters.RecyclerViewAdapters;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galsario.remote.AppResources;

/**
 * Holds the row's views, looked up once per holder so that binding a recycled row does not search
 * the view tree again. Fields and constructor are package-private, so only adapters in this
 * package can create the holder or read its views.
 */
public class ServerListViewHolder extends RecyclerView.ViewHolder {
    final ImageView icon;
    final TextView nameText;
    final TextView statusText;
    final TextView timeText;
    final TextView sizeText;
    final ImageButton menuButton;
    final View actionContainer;
    final View rowView;
    final ImageButton editButton;
    final ImageButton removeButton;
    final ImageButton moreButton;
    final ImageButton shareButton;
    final ImageButton favoriteButton;
    final View selectedOverlay;
    final TextView hostText;
    final TextView portText;
    final TextView userText;
    final TextView lastUsedText;
    final TextView countText;
    final CheckBox selectBox;
    final ImageView avatarView;
    final ImageButton expandButton;

    /**
     * findViewById returns null when the inflated layout has no view with that id. Any field may
     * therefore be null for a layout that leaves a view out, and callers must check before use.
     */
    ServerListViewHolder(View itemView) {
        super(itemView);
        icon = itemView.findViewById(AppResources.Id.server_icon);
        nameText = itemView.findViewById(AppResources.Id.server_name);
        statusText = itemView.findViewById(AppResources.Id.server_status);
        timeText = itemView.findViewById(AppResources.Id.server_time);
        sizeText = itemView.findViewById(AppResources.Id.server_size);
        menuButton = itemView.findViewById(AppResources.Id.server_menu);
        actionContainer = itemView.findViewById(AppResources.Id.server_actions);
        rowView = itemView.findViewById(AppResources.Id.server_row);
        editButton = itemView.findViewById(AppResources.Id.action_edit);
        removeButton = itemView.findViewById(AppResources.Id.action_remove);
        moreButton = itemView.findViewById(AppResources.Id.action_more);
        shareButton = itemView.findViewById(AppResources.Id.action_share);
        favoriteButton = itemView.findViewById(AppResources.Id.action_favorite);
        selectedOverlay = itemView.findViewById(AppResources.Id.server_selected_overlay);
        hostText = itemView.findViewById(AppResources.Id.server_host);
        portText = itemView.findViewById(AppResources.Id.server_port);
        userText = itemView.findViewById(AppResources.Id.server_user);
        lastUsedText = itemView.findViewById(AppResources.Id.server_last_used);
        countText = itemView.findViewById(AppResources.Id.server_count);
        selectBox = itemView.findViewById(AppResources.Id.server_select);
        avatarView = itemView.findViewById(AppResources.Id.server_avatar);
        expandButton = itemView.findViewById(AppResources.Id.action_expand);
    }
}

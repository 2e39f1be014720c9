/*
 * Holds the twenty-two child views of a server-list row. Each one is looked up once in the
 * constructor and kept in a final field, so binding never searches the view tree again. The fields
 * and the constructor are package-private, so only classes in this package can create the holder
 * or reach its views. Unlike ItemInfoViewHolder, it sets no starting visibility or state, so the
 * bind code must set every view it uses. findViewById returns null for an id the inflated layout
 * lacks, so bind code must handle fields that may be null for some layouts.
 */
package com.galsario.remote.adapters.RecyclerViewAdapters;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galsario.remote.R;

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
     * Every lookup goes through itemView, so all ids must belong to the row layout that was
     * inflated for this holder.
     */
    ServerListViewHolder(View itemView) {
        super(itemView);
        icon = itemView.findViewById(R.id.server_icon);
        nameText = itemView.findViewById(R.id.server_name);
        statusText = itemView.findViewById(R.id.server_status);
        timeText = itemView.findViewById(R.id.server_time);
        sizeText = itemView.findViewById(R.id.server_size);
        menuButton = itemView.findViewById(R.id.server_menu);
        actionContainer = itemView.findViewById(R.id.server_actions);
        rowView = itemView.findViewById(R.id.server_row);
        editButton = itemView.findViewById(R.id.action_edit);
        removeButton = itemView.findViewById(R.id.action_remove);
        moreButton = itemView.findViewById(R.id.action_more);
        shareButton = itemView.findViewById(R.id.action_share);
        favoriteButton = itemView.findViewById(R.id.action_favorite);
        selectedOverlay = itemView.findViewById(R.id.server_selected_overlay);
        hostText = itemView.findViewById(R.id.server_host);
        portText = itemView.findViewById(R.id.server_port);
        userText = itemView.findViewById(R.id.server_user);
        lastUsedText = itemView.findViewById(R.id.server_last_used);
        countText = itemView.findViewById(R.id.server_count);
        selectBox = itemView.findViewById(R.id.server_select);
        avatarView = itemView.findViewById(R.id.server_avatar);
        expandButton = itemView.findViewById(R.id.action_expand);
    }
}

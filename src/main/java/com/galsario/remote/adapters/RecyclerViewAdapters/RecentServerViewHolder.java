/*
 * Holds the views of one recent-server row, found once through the DeviceItemBinding view binding
 * so that binding a row never searches the view tree. Field names follow each view's role in
 * RecentServerListAdapter rather than the layout ids: moreButton is the item icon, infoButton is
 * the disconnect button, domainText is the logged-in user line, and rootView is the content
 * container that takes clicks and the background color.
 */
package com.galsario.remote.adapters.RecyclerViewAdapters;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.binding.DeviceItemBinding;

public class RecentServerViewHolder extends RecyclerView.ViewHolder {

    public final ImageButton moreButton;
    public final TextView nameText;
    public final TextView passwordText;
    public final TextView deviceNameText;
    public final TextView domainText;
    public final TextView subtitleText;
    public final CheckBox checkBox;
    public final ImageButton infoButton;
    public final View rootView;

    public final TextView unreadMsgsCount;

    public final TextView lastMessageText;

    RecentServerViewHolder(View itemView) {
        super(itemView);
        DeviceItemBinding binding = DeviceItemBinding.bind(itemView);
        this.moreButton = binding.itemIcon;
        this.nameText = binding.itemTitle;
        this.passwordText = binding.sosCode;
        this.deviceNameText = binding.itemDeviceName;
        this.domainText = binding.itemLoggedInUser;
        this.subtitleText = binding.itemSessionTime;
        this.checkBox = binding.itemSelectCheckbox;
        this.infoButton = binding.disconnectBtn;
        this.rootView = binding.contentLinearContainer;
        this.unreadMsgsCount = binding.unreadMsgsCount;
        this.lastMessageText = binding.latestMessage;
    }
}

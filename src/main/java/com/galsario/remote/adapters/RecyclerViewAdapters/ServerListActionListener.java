/*
 * Callbacks that server-list views raise to their host for selection, menu and long clicks,
 * renaming, refresh, clear, and favorite toggling.
 */
package com.galsario.remote.adapters.RecyclerViewAdapters;

import android.view.View;

import com.galsario.remote.serverlist.GroupItem;
import com.galsario.remote.serverlist.ServerItem;

public interface ServerListActionListener {

    void onPositionSelected(int position);

    void onItemMenuClick(View view, GroupItem item);

    void onItemLongClick(View view, ServerItem item);

    void onNameChanged(int position, String name);

    void onRefresh();

    void onClear();

    /**
     * The position is passed as a boxed Integer, unlike the int used by onPositionSelected and
     * onNameChanged.
     */
    void onFavoriteChanged(Integer position, boolean isFavorite);
}

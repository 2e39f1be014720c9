/*
 * Handles a server row's expand arrow: it flips the item's expanded state, has the adapter
 * collapse every other item and redraw, then posts onPositionSelected for the captured flat
 * position.
 */
package com.galsario.remote.adapters.RecyclerViewAdapters;

import android.view.View;

import com.galsario.remote.serverlist.ServerItem;

class ToggleClickListener implements View.OnClickListener {

    final ServerListAdapter adapter;
    final ServerListViewHolder holder;
    final ServerItem item;
    final int index;

    ToggleClickListener(final ServerListAdapter adapter, final ServerItem item, final int index,
                        final ServerListViewHolder holder) {
        this.adapter = adapter;
        this.item = item;
        this.index = index;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        item.setExpanded(!item.isExpanded());

        adapter.collapseOthers(item, index);
        // Posting delays the callback until after the current click has been handled.
        holder.actionContainer.post(() -> {
            if (adapter.actionListener != null) {
                adapter.actionListener.onPositionSelected(index);
            }
        });
    }
}

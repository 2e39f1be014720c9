/*
 * Click handler for a server row's menu button. It toggles that row's expansion through the
 * adapter, then posts a task to the row view so the adapter's action listener receives the
 * holder's position.
 */
package com.galsario.remote.adapters.RecyclerViewAdapters;

import android.view.View;

import com.galsario.remote.serverlist.ServerItem;

class ItemSelectClickListener implements View.OnClickListener {

    final ServerListAdapter2 adapter;
    final ServerItem item;
    final ServerListViewHolder holder;

    ItemSelectClickListener(final ServerListAdapter2 adapter, final ServerItem item, final ServerListViewHolder holder) {
        this.adapter = adapter;
        this.item = item;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        adapter.selectExclusive(item);
        // report the position once the row has been laid out
            holder.rowView.post(() -> {
                if (adapter.itemClickListener != null) {
                    // Read inside the posted task, so it is RecyclerView.NO_POSITION (-1) if the
                    // row was removed in the meantime.
                    int position = holder.getAdapterPosition();
                        adapter.itemClickListener.onPositionSelected(position);
                }
            });
    }
}

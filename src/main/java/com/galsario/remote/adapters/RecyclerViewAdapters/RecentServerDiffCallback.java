/*
 * Lets DiffUtil compare RecentServer entries by delegating to the entries' own isSameItem and
 * isSameContent checks.
 */
package com.galsario.remote.adapters.RecyclerViewAdapters;

import androidx.annotation.NonNull;

import com.galsario.remote.bean.RecentServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Compares RecentServer entries for list diffing: the same item, and equal content.
 */
public class RecentServerDiffCallback extends androidx.recyclerview.widget.DiffUtil.ItemCallback<RecentServer> {

    private final Logger logger = LoggerFactory.getLogger("ST-RecentServerDiffCallback");
    /**
     * DiffUtil uses this to match an old entry with a new one. Only matched pairs are then passed
     * to areContentsTheSame.
     */
    @Override
    public boolean areItemsTheSame(@NonNull RecentServer oldItem, @NonNull RecentServer newItem) {
        return oldItem.isSameItem(newItem);
    }

    /**
     * When this returns false for a matched pair, DiffUtil reports a change, so that row is
     * rebound.
     */
    @Override
    public boolean areContentsTheSame(@NonNull RecentServer oldItem, @NonNull RecentServer newItem) {
        return oldItem.isSameContent(newItem);
    }
}

package com.galsario.remote.adapters.RecyclerViewAdapters;

import androidx.annotation.NonNull;

import com.galsario.remote.bean.RecentServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Compares RecentServer entries for list diffing: a checks whether two entries are the same item,
 * and b checks whether their content is equal.
 */
public class RecentServerDiffCallback extends androidx.recyclerview.widget.k_2.f_2<RecentServer> {

    private final Logger logger = LoggerFactory.getLogger("ST-RecentServerDiffCallback");
    @Override
    public boolean a(@NonNull RecentServer oldItem, @NonNull RecentServer newItem) {
        return oldItem.isSameItem(newItem);
    }

    @Override
    public boolean b(@NonNull RecentServer oldItem, @NonNull RecentServer newItem) {
        return oldItem.isSameContent(newItem);
    }
}

/*
 * Maps RecyclerView's flat positions to (group, child) pairs by walking the groups from the start,
 * so every lookup and getItemCount re-ask the subclass for counts. Nothing is cached, so the
 * counts must match what RecyclerView was last told, and subclasses must send notify calls
 * whenever groups, children or footers change.
 */
package com.galsario.remote.utils.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Flattens groups into one list: each group's header, then its children, then its footer when it
 * has one. Subclasses give the counts and create and bind the three kinds of rows.
 */
public abstract class ExpandableAdapter<G extends RecyclerView.ViewHolder, C extends RecyclerView.ViewHolder,
        F extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected static final int TYPE_GROUP = 0;
    protected static final int TYPE_CHILD = 1;
    protected static final int TYPE_FOOTER = 2;

    protected abstract int getGroupCount();

    protected abstract int getChildCount(int parentPosition);

    protected boolean hasFooter(int parentPosition) {
        return false;
    }

    protected abstract G onCreateGroupViewHolder(ViewGroup parent, int viewType);

    protected abstract C onCreateChildViewHolder(ViewGroup parent, int viewType);

    protected abstract F onCreateFooterViewHolder(ViewGroup parent, int viewType);

    protected abstract void onBindGroupViewHolder(G holder, int parentPosition, int flatPosition);

    protected abstract void onBindChildViewHolder(C holder, int parentPosition, int childPosition, int flatPosition);

    protected abstract void onBindFooterViewHolder(F holder, int parentPosition);

    protected abstract boolean isGroupStickyHeader(int flatPosition);

    /**
     * Two children and a footer give 4 rows; an empty group without a footer still takes 1 row for
     * its header.
     */
    private int rowsOf(int group) {
        return 1 + getChildCount(group) + (hasFooter(group) ? 1 : 0);
    }

    /** {group, child index or -1 for the header or -2 for the footer} of a flat position. */
    private int[] locate(int flatPosition) {
        int start = 0;
        for (int g = 0, n = getGroupCount(); g < n; g++) {
            final int rows = rowsOf(g);
            // With groups of 4 rows and 2 rows, positions 0 to 3 fall in group 0 (header, child 0,
            // child 1, footer) and 4 to 5 in group 1 (header, child 0).
            if (flatPosition < start + rows) {
                final int offset = flatPosition - start;
                if (offset == 0) return new int[]{g, -1};
                return offset - 1 < getChildCount(g) ? new int[]{g, offset - 1} : new int[]{g, -2};
            }
            start += rows;
        }
        // Reached for any position at or past getItemCount.
        throw new IndexOutOfBoundsException("position " + flatPosition);
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (int g = 0, n = getGroupCount(); g < n; g++) {
            count += rowsOf(g);
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // Each call walks the groups, so the cost grows with the number of groups before the
        // position.
        final int child = locate(position)[1];
        return child == -1 ? TYPE_GROUP : child == -2 ? TYPE_FOOTER : TYPE_CHILD;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_GROUP:
                return onCreateGroupViewHolder(parent, viewType);
            case TYPE_FOOTER:
                return onCreateFooterViewHolder(parent, viewType);
            default:
                // Any view type other than TYPE_GROUP and TYPE_FOOTER is built as a child row.
                return onCreateChildViewHolder(parent, viewType);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The casts hold because getItemViewType and this method locate a position the same way,
        // so the holder came from the matching create method.
        final int[] at = locate(position);
        if (at[1] == -1) {
            onBindGroupViewHolder((G) holder, at[0], position);
        } else if (at[1] == -2) {
            onBindFooterViewHolder((F) holder, at[0]);
        } else {
            onBindChildViewHolder((C) holder, at[0], at[1], position);
        }
    }
}

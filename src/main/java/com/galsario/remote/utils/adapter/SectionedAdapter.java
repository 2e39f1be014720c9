/*
 * Flattens a list of sections into RecyclerView positions, where each section takes one header
 * row, its item rows, and one footer row when hasFooterInSection says so. getItemCount adds up
 * those rows. locate walks the same counts again to turn a position into a section plus an item
 * index, and both getItemViewType and onBindViewHolder use it. Counts are read fresh on every
 * call, so the subclass's answers have to match what getItemCount last reported.
 */
package com.galsario.remote.utils.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Lists sections one after another: each section's header, its items, then its footer when it has
 * one. Subclasses give the counts and create and bind the three kinds of rows.
 */
public abstract class SectionedAdapter<H extends RecyclerView.ViewHolder, VH extends RecyclerView.ViewHolder,
        F extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * onCreateViewHolder sends any view type other than the header and footer values to
     * onCreateItemViewHolder.
     */
    protected static final int TYPE_SECTION_HEADER = -1;
    protected static final int TYPE_SECTION_FOOTER = -2;
    protected static final int TYPE_ITEM = -3;

    protected abstract int getSectionCount();

    protected abstract int getItemCountForSection(int section);

    protected abstract boolean hasFooterInSection(int section);

    protected abstract H onCreateSectionHeaderViewHolder(ViewGroup parent, int viewType);

    protected abstract F onCreateSectionFooterViewHolder(ViewGroup parent, int viewType);

    protected abstract VH onCreateItemViewHolder(ViewGroup parent, int viewType);

    protected abstract void onBindSectionHeaderViewHolder(H holder, int section, int viewType);

    protected abstract void onBindSectionFooterViewHolder(F holder, int section);

    protected abstract void onBindItemViewHolder(VH holder, int section, int position, int viewType);

    /** {section, item index or -1 for the header or -2 for the footer} of a list position. */
    private int[] locate(int position) {
        int start = 0;
        for (int s = 0, n = getSectionCount(); s < n; s++) {
            final int items = getItemCountForSection(s);
            // Rows this section occupies: the header, its items, and an optional footer. For
            // example, 3 items with a footer take 5 rows.
            final int rows = 1 + items + (hasFooterInSection(s) ? 1 : 0);
            // Example with section 0 of 2 items and no footer (positions 0 to 2) and section 1 of
            // 1 item with a footer (positions 3 to 5). Position 4 gives offset 1, so item 0 of
            // section 1. Position 5 gives offset 2, and since 1 is not below 1 it is the footer.
            if (position < start + rows) {
                final int offset = position - start;
                if (offset == 0) return new int[]{s, -1};
                return offset - 1 < items ? new int[]{s, offset - 1} : new int[]{s, -2};
            }
            start += rows;
        }
        // Reached when the position is at or past the total that getItemCount returns, including
        // when there are no sections at all.
        throw new IndexOutOfBoundsException("position " + position);
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (int s = 0, n = getSectionCount(); s < n; s++) {
            // Same per-section formula as locate; the two must agree or positions near the end
            // would fall off the last section.
            count += 1 + getItemCountForSection(s) + (hasFooterInSection(s) ? 1 : 0);
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        final int item = locate(position)[1];
        // Turns locate's -1 and -2 markers into the header and footer types; any real item index
        // becomes TYPE_ITEM.
        return item == -1 ? TYPE_SECTION_HEADER : item == -2 ? TYPE_SECTION_FOOTER : TYPE_ITEM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_SECTION_HEADER:
                return onCreateSectionHeaderViewHolder(parent, viewType);
            case TYPE_SECTION_FOOTER:
                return onCreateSectionFooterViewHolder(parent, viewType);
            default:
                return onCreateItemViewHolder(parent, viewType);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final int[] at = locate(position);
        // Runs locate a second time through getItemViewType; the footer binder is the only one not
        // given the type.
        final int viewType = getItemViewType(position);
        if (at[1] == -1) {
            onBindSectionHeaderViewHolder((H) holder, at[0], viewType);
        } else if (at[1] == -2) {
            onBindSectionFooterViewHolder((F) holder, at[0]);
        } else {
            onBindItemViewHolder((VH) holder, at[0], at[1], viewType);
        }
    }
}

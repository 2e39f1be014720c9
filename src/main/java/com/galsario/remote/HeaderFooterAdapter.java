/*
 * Base RecyclerView adapter that places at most one header row before and one footer row after the
 * subclass's data rows, and maps adapter positions to data positions. A header exists when
 * headerCount is nonzero and a footer when footerResId is nonzero; getItemCount, getItemViewType
 * and getDataPosition all apply these same two tests.
 */
package com.galsario.remote;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.recyclerview.widget.RecyclerView;

abstract public class HeaderFooterAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final static int TYPE_DATA = 0;
    public final static int TYPE_HEADER = 1;
    public final static int TYPE_FOOTER = 2;
    public final static int TYPE_RESERVED = 3;

    private int headerResId;
    private int footerResId;
    private int headerCount;


    public int getHeaderResId() {
        return headerResId;
    }

    public int getFooterResId() {
        return footerResId;
    }

    public int getHeaderCount() {
        return headerCount;
    }

    /**
     * Example with a header, a footer and 3 data rows: positions 1 to 3 map to 0 to 2, position 4
     * (the footer) gives -1, and position 0 (the header) also gives -1 from the subtraction.
     */
    public int getDataPosition(int position) {
        if (headerCount != 0) {
            position--;
        }
        // last position used for FooterView if it exists
        if (footerResId != 0 && position == getDataCount()) {
            return -1;
        } else {
            return position;
        }
    }

    public void setHeaderResId(int headerResId) {
        this.headerResId = headerResId;
    }

    public void setFooterResId(int footerResId) {
        this.footerResId = footerResId;
    }

    public void setHeaderCount(int headerCount) {
        this.headerCount = headerCount;
    }


    @Override
    public int getItemViewType(int position) {
        int type = TYPE_DATA;
        if (headerCount != 0 && position == 0) {
            type = TYPE_HEADER;
        } else if (footerResId != 0 && position == getItemCount() - 1) {
            type = TYPE_FOOTER;
        }

        return type;
    }

    @Override
    @CallSuper
    public int getItemCount() {
        int count = 0;
        count += getDataCount();
        // Any nonzero headerCount adds just one row, so a count above 1 does not add more headers.
        if (headerCount != 0) count++;
        if (footerResId != 0) count++;
        return count;
    }

    abstract public int getDataCount();

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View view) {
            super(view);
        }
    }

    public static class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View view) {
            super(view);
        }
    }
}

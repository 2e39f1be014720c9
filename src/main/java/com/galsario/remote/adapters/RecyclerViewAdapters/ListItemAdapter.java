/*
 * Shows a list of ListItemBean rows plus one extra "add new item" row at the end, all inflated
 * from item_label and bound through LabelItemHolder. setData supplies the list and whether the add
 * row is enabled, and setSelectedId marks the data row whose bean id matches. Both setters rebind
 * every row. Every row forwards clicks to the OnItemClickListener with the Integer stored as the
 * clicked root view's tag.
 */
package com.galsario.remote.adapters.RecyclerViewAdapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galsario.remote.R;
import com.galsario.remote.bean.ListItemBean;

import java.util.List;

public class ListItemAdapter extends RecyclerView.Adapter<LabelItemHolder> {
    private boolean canCreate;
    private List<ListItemBean> items;
    /**
     * Defaults to 0, so until setSelectedId is called, any bean with id 0 shows as selected.
     */
    private int selectedId;
    private LayoutInflater inflater;
    private OnItemClickListener itemClickListener;

    public static final int VIEW_TYPE_ITEM = 0;
    public static final int VIEW_TYPE_ADD = 1;

    public ListItemAdapter(Context context, OnItemClickListener itemClick) {
        inflater = LayoutInflater.from(context);
        itemClickListener = itemClick;
    }

    public List<ListItemBean> getItems() { return items; }

    public boolean isItemEnabled(int pos) {
        // Data rows are always enabled; the trailing add row is enabled only when setData was
        // given canCreate = true.
        return ( getItemViewType(pos) != VIEW_TYPE_ADD || canCreate);
    }

    public boolean isSelected(int pos) {
        return (getItemViewType(pos) == VIEW_TYPE_ITEM && items.get(pos).id == selectedId);
    }

    @Override
    public void onBindViewHolder(@NonNull LabelItemHolder holder, int position) {
        if (getItemViewType(position) == VIEW_TYPE_ADD) {
            Context ctx = holder.rootView.getContext();
            holder.bindLabel(ctx.getString(R.string.add_new_item), isItemEnabled(position), position);
        } else {
            holder.bindBean(items.get(position), isEditable(position), isSelected(position), position);
        }
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    // The tag is unboxed to int, so the holder's root view must carry an Integer
                    // tag before it can be clicked.
                    itemClickListener.onItemClick((int) v.getTag());
                }
            }
        });
    }

    @NonNull
    @Override
    public LabelItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new LabelItemHolder(inflater.inflate(R.layout.item_label, parent, false));
    }

    public void setData(List<ListItemBean> datas, boolean canCreate) {
        items = datas;
        this.canCreate = canCreate;
        notifyDataSetChanged();
    }

    public void setSelectedId(int id) {
        selectedId = id;
        notifyDataSetChanged();
    }

    public boolean isEditable(int position) {
        if (getItemViewType(position) == VIEW_TYPE_ADD)
            return false;
        // A data row is editable if it is the last data row, or if it is the first row and its
        // bean id is 0. For example, with 3 beans (add row at 3), position 2 is editable, and
        // position 0 is editable only when items.get(0).id == 0.
        return (position == 0 && items.get(0).id == 0) || position == getDataCount() - 1;
    }

    public int getDataCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemCount() {
        // One more than the data so the add row always exists; a null list still gives a count of
        // 1.
        return getDataCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The position just past the data is the add row. With 3 beans, positions 0 to 2 are items
        // and 3 is the add row.
        if (position == getDataCount())
            return  VIEW_TYPE_ADD;
        return VIEW_TYPE_ITEM;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}

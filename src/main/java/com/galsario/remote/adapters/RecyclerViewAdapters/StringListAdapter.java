/*
 * Shows a list of strings, taken from either an array or a List, as text rows, and reports taps
 * with the tapped string and its current position. Each constructor sets exactly one of the two
 * sources and leaves the other null. getItem and getItemCount check the array first and then the
 * list.
 */
package com.galsario.remote.adapters.RecyclerViewAdapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galsario.remote.R;

import java.util.List;

public class StringListAdapter extends RecyclerView.Adapter<StringListAdapter.TextItemHolder> {

    private final ItemClickListener listener;
    private final String[] array;
    private final List<String> items;

    /**
     * The array is kept as given. A null array together with the null list gives zero rows.
     */
    public StringListAdapter(String[] array, ItemClickListener listener) {
        this.array = array;
        this.items = null;
        this.listener = listener;
    }

    public StringListAdapter(List<String> items, ItemClickListener listener) {
        this.items = items;
        this.array = null;
        this.listener = listener;
    }

    /**
     * Returns null only when both sources are null, and getItemCount then reports zero rows, so
     * binding never reaches that case.
     */
    private String getItem(int position) {
        if(array!=null){
            return array[position];
        }

        if(items!=null){
            return items.get(position);
        }

        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull final TextItemHolder holder, int position) {
        final String item = getItem(position);
        holder.textView.setText(item);
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if( listener!=null ) {
                    // The position is read when the tap happens, not at bind time, so it follows
                    // later moves. If the holder has been removed, it is RecyclerView.NO_POSITION
                    // (-1). The string itself was captured at bind time.
                    int index = holder.getAdapterPosition();
                    listener.onItemClick(item, index);
                }
            }
        });
    }

    @NonNull
    @Override
    public TextItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View itemView = layoutInflater.inflate(R.layout.text_list_item,parent,false);
        return new TextItemHolder(itemView);
    }

    @Override
    public int getItemCount() {
        if(array!=null){
            return array.length;
        }
        if(items!=null){
            return items.size();
        }
        return 0;
    }

    public static class TextItemHolder extends RecyclerView.ViewHolder {
        public TextView textView;
        public TextItemHolder(@NonNull View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.item_text);
        }
    }

    public interface ItemClickListener{
        void onItemClick(String label, int index);
    }
}

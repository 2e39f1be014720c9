/*
 * Lists strings in a RecyclerView and reports a tapped string to an optional callback. The list is
 * held by reference, not copied, so changes the caller makes show up only after a notify call on
 * this adapter. Each bind gives the text view a click listener that captures that row's string.
 */
package com.galsario.remote.adapters.RecyclerViewAdapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galsario.remote.R;

import java.util.List;

public class StringListAdapter2 extends RecyclerView.Adapter<StringListAdapter2.TextViewHolder> {

    public interface OnStringClickListener {
        void onItemClick(String item);
    }

    /**
     * This is the caller's own list; no method here replaces or copies it.
     */
    private List<String> items;
    private Context context;
    private OnStringClickListener listener;

    public StringListAdapter2(List<String> items, Context context, OnStringClickListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull TextViewHolder holder, int position) {
        String item = items.get(position);
        holder.textView.setText(item);
        // The listener captures the string itself, not the position, so a tap reports the text
        // that was bound even if the list has changed since.
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(item);
                }
            }
        });
    }

    @NonNull
    @Override
    public TextViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the context given to the constructor instead of the parent's context.
        View view = LayoutInflater.from(context).inflate(R.layout.string_list_item,parent,false);
        return new TextViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows instead of failing.
        return items == null ? 0 : items.size();
    }

    /**
     * This is a non-static inner class, so each holder keeps a reference to its adapter.
     */
    public class TextViewHolder extends RecyclerView.ViewHolder{

        public TextView textView;

        public TextViewHolder(@NonNull View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.string_item_text);
        }
    }
}

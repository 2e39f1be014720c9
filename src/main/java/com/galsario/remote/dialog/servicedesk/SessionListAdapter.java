/*
 * Accumulates support-session log lines from pages passed to setItems into one list and shows each
 * as a two-line row: the title, then the formatted timestamp and content. The list only grows.
 * Messages whose id is already held are dropped, and each setItems call merges, re-sorts the whole
 * list and redraws every row. Row clicks report the adapter position to the listener given at
 * construction.
 */
package com.galsario.remote.dialog.servicedesk;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galsario.remote.servicedesk.ChatMessage;
import com.galsario.remote.utils.DateFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The log lines of a support session, oldest first; a line already shown (same id) is skipped.
 */
public class SessionListAdapter extends RecyclerView.Adapter<SessionListAdapter.LogViewHolder> {
    public interface OnSessionClickListener {
        void onItemClick(int position);
    }

    private final Context context;
    private final OnSessionClickListener listener;
    /**
     * Every message merged so far, in sorted order. getItem, getDataCount and binding all index
     * into it.
     */
    private final List<ChatMessage> items = new ArrayList<>();

    public SessionListAdapter(Context context, OnSessionClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public ChatMessage getItem(int position) {
        return items.get(position);
    }

    public int getDataCount() {
        return items.size();
    }

    /**
     * direction is not read: order comes only from the sort below. Each message is checked against
     * the list as it was before this call, so two messages with the same id in one page are both
     * added.
     */
    public void setItems(List<ChatMessage> messages, int direction) {
        final List<ChatMessage> fresh = new ArrayList<>();
        for (ChatMessage m : messages) {
            if (!contains(m)) {
                fresh.add(m);
            }
        }
        items.addAll(fresh);
        // Oldest first whatever the page's direction: by time, then by id.
        Collections.sort(items, (a, b) -> {
            // Timestamps compare by their String.valueOf text, character by character. For numbers
            // of different digit counts this differs from numeric order, e.g. 999 sorts after 1000
            // because '9' > '1'. Ties fall back to id.
            final int byTime = String.valueOf(a.timestamp).compareTo(String.valueOf(b.timestamp));
            return byTime != 0 ? byTime : Long.compare(a.id, b.id);
        });
        // A full refresh is needed because sorting can move existing rows to any position.
        notifyDataSetChanged();
    }

    /**
     * A linear scan by id, so merging n messages into m held ones costs up to n×m comparisons.
     */
    private boolean contains(ChatMessage message) {
        for (ChatMessage m : items) {
            if (m.id == message.id) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public LogViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new LogViewHolder(LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull LogViewHolder holder, int position) {
        final ChatMessage m = items.get(position);
        holder.title.setText(m.title);
        // A null content shows as empty text after the two spaces.
        holder.content.setText(DateFormatter.format(m.timestamp) + "  " + (m.content == null ? "" : m.content));
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                // The position is read at click time, so it stays correct after later changes have
                // moved the row. It is RecyclerView.NO_POSITION (-1) when the row is no longer
                // bound.
                listener.onItemClick(holder.getBindingAdapterPosition());
            }
        });
    }

    static class LogViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView content;

        LogViewHolder(@NonNull View itemView) {
            super(itemView);
            // text1 and text2 are the ids used by the platform's simple_list_item_2 layout.
            title = itemView.findViewById(android.R.id.text1);
            content = itemView.findViewById(android.R.id.text2);
        }
    }
}

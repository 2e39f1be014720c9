/*
 * Lists sessions in a RecyclerView, each row with a title and a disconnect button. The adapter
 * keeps its own copy of the items passed to setItems, and findPosition maps a session key to its
 * row so a caller can pass that index to removeItem. Row taps and disconnect taps are forwarded to
 * the SessionItemListener that is set at tap time.
 */
package com.galsario.remote.adapters.RecyclerViewAdapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.binding.DisconnectItemBinding;

import java.util.ArrayList;
import java.util.List;

public class SessionListAdapter extends RecyclerView.Adapter<SessionListAdapter.SessionViewHolder> {
    private List<SessionItem> items;
    private Context context;
    private SessionItemListener listener;

    public SessionListAdapter(Context mContext) {
        this.context = mContext;
        items = new ArrayList<>();
    }

    public void setListener(SessionItemListener listener) {
        this.listener = listener;
    }

    /**
     * Scans in order and returns the first row whose key matches, or null when none does. key must
     * not be null, and items with a null key never match. For example, keys [a, b, b] with key b
     * give 1.
     */
    public Integer findPosition(String key) {
        Integer pos = null;
        for (int i = 0; i < items.size(); i++) {
            SessionItem item = items.get(i);
            if (key.equals(item.key)) {
                pos = i;
                break;
            }
        }
        return pos;
    }

    /**
     * The entries are copied, so later changes to the caller's list do not reach the adapter until
     * setItems is called again.
     */
    public void setItems(List<SessionItem> list) {
        items.clear();
        if (list != null && !list.isEmpty()) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * position must be a current index. Only that row is reported as removed, so RecyclerView can
     * animate the removal instead of rebinding every row.
     */
    public void removeItem(int position) {
        items.remove(position);
        notifyItemRemoved(position);
    }

    public static class SessionViewHolder extends RecyclerView.ViewHolder {
        private final DisconnectItemBinding binding;

        public SessionViewHolder(@NonNull DisconnectItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        public void bind(SessionItem item) {
            binding.tvName.setText(item.title);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final SessionViewHolder holder, int position) {
        final SessionItem item = items.get(position);
        holder.bind(item);
        // Both handlers capture the item bound here and read the listener at tap time. Without a
        // listener, taps do nothing.
        holder.itemView.setOnClickListener(view->{
            if (listener != null) {
                listener.onItemClick(item);
            }
        });
        holder.binding.btDisconnect.setOnClickListener(view->{
            if (listener != null) {
                listener.onDisconnect(item);
            }
        });
    }

    @NonNull
    @Override
    public SessionViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        DisconnectItemBinding binding = DisconnectItemBinding.inflate(LayoutInflater.from(context), viewGroup, false);
        return new SessionViewHolder(binding);
    }

    /**
     * Row value: title is the text the row shows, key is what findPosition matches, and id is
     * carried along but never read by this adapter.
     */
    public static class SessionItem {
        public final String title;
        public final String key;
        public final long id;

        public SessionItem(String title, String key, long id) {
            this.title = title;
            this.key = key;
            this.id = id;
        }

    }

    public interface SessionItemListener {
        void onItemClick(SessionItem item);
        void onDisconnect(SessionItem item);
    }
}

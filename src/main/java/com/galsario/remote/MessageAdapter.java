/*
 * Shows a chat-style list of messages in a RecyclerView, kept in timestamp order by
 * Message2.compareTo. The message type's ordinal serves as the view type, so getItemViewType and
 * onCreateViewHolder rely on the same MessageType order to pick the local or remote layout.
 * addItem and removeItem re-sort the list and redraw it, while clearItems can put off the redraw.
 * Binding fills the title in a different way for each type.
 */
package com.galsario.remote;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;


public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MessageViewHolder> {
    private List<Message2> items;

    public MessageAdapter() {
        this(null);
    }

    /**
     * A null list is replaced by an empty ArrayList, so items is never null afterwards; a given
     * list is used as is, so the caller's later changes to it affect this adapter.
     */
    public MessageAdapter(List<Message2> items) {
        this.items = items;
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
    }

    /**
     * Appends and then sorts the full list, so callers may add in any order; equal timestamps
     * compare as 0 and Collections.sort is stable, so those messages keep their insertion order.
     */
    public void addItem(Message2 item) {
        items.add(item);
        Collections.sort(items);
        notifyDataSetChanged();
    }

    public void removeItem(Message2 item) {
        items.remove(item);
        Collections.sort(items);
        notifyDataSetChanged();
    }

    /**
     * With immediate false the list is emptied but the view is not told, leaving the redraw to a
     * later call.
     */
    public void clearItems(boolean immediate) {
        items.clear();
        if (immediate) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view;
        // viewType is the ordinal from getItemViewType, so 0 maps to LOCAL and 1 to REMOTE; a
        // value outside the enum throws ArrayIndexOutOfBoundsException.
        Message2.MessageType type = Message2.MessageType.values()[viewType];
        switch (type) {
            case LOCAL:
                view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.message_local, parent, false);
                break;
            case REMOTE:
            default:
                view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.message_remote, parent, false);
                break;
        }
        return new MessageViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        Message2 item = items.get(position);
        return item.type.ordinal();
    }

    @Override
    public void onBindViewHolder(final MessageViewHolder holder, int position) {
        final Message2 message = items.get(position);
        // Remote titles show author and timestamp, so author host with timestamp 42 gives "host -
        // 42"; local titles show only "42".
        switch (message.type) {
            case REMOTE:
                holder.titleView.setText(String.format(Locale.US, "%s - %d", message.author, message.timestamp));
                break;
            case LOCAL:
                holder.titleView.setText(Long.toString(message.timestamp));
                break;
            default:
                break;
        }
        holder.contentView.setText(message.content);
        // A null icon clears whatever image the view already holds.
        if (message.icon != null) {
            holder.iconView.setImageDrawable(message.icon);
        } else {
            holder.iconView.setImageDrawable(null);
        }
        // The tag lets handlers get back the Message2 bound to this row.
        holder.itemView.setTag(message);
    }

    public static class MessageViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView titleView;
        public TextView contentView;

        public MessageViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.messageIcon);
            titleView = itemView.findViewById(R.id.messageTitle);
            contentView = itemView.findViewById(R.id.messageContent);
        }
    }

    /**
     * Data holder with public fields set by callers; ordering looks only at timestamp, so
     * compareTo returning 0 does not mean two messages are equal.
     */
    public static class Message2 implements Comparable<Message2> {
        enum MessageType {
            LOCAL,
            REMOTE
        }

        @NonNull
        public MessageType type;
        @NonNull
        public String author;
        @NonNull
        public long timestamp;
        @Nullable
        public Drawable icon;
        @NonNull
        public String content;

        /**
         * Returns the sign of the long difference instead of casting it to int, which could drop
         * high bits; e.g. 5 minus 3 gives 2, returned as 1.
         */
        @Override
        public int compareTo(@NonNull Message2 m) {
            long diff = this.timestamp - m.timestamp;
            if (diff > 0) return 1;
            else if (diff < 0) return -1;
            return 0;
        }

        @Override
        public String toString() {

            StringBuilder rule = new StringBuilder("<");
            rule.append("@0x");
            rule.append(Integer.toHexString(hashCode()));
            rule.append(" type:" + type);
            rule.append(" author:" + author);
            rule.append(" timestamp:" + timestamp);
            // The icon is shown as its hash in hex, or null when there is none, not as the
            // drawable itself.
            rule.append(" icon:0x" + ((icon != null) ? Integer.toHexString(icon.hashCode()) : null));
            rule.append(" content:<" + content + ">");
            return rule.toString();
        }
    }
}

/*
 * Shows service messages in a list, with a title, content, a date or pinned label, an unread dot,
 * and a highlight for priority-1 messages that are not pinned. Each row stores its position as a
 * tag and shares the adapter itself as the click listener. onClick reads that tag back to find the
 * message and passes it to the optional OnMessageClickListener. setMessages replaces the whole
 * list and rebinds every row.
 */
package com.galsario.remote.adapters.RecyclerViewAdapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galsario.remote.R;
import com.galsario.remote.service.message.ServiceMessage;

import app.ui.binding.NotificationItemBinding;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MessageViewHolder> implements View.OnClickListener {

    public interface OnMessageClickListener {
        void onItemClick(int pos, ServiceMessage item);
    }

    private final Context context;
    private final List<ServiceMessage> messages;
    private OnMessageClickListener listener;
    /**
     * Formats dates as year/month/day in the device's default locale. A pinned message shows a
     * label instead of a date.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
    private final Logger logger = LoggerFactory.getLogger("ST-MC");


    public MessageAdapter(Context context) {
        this.context = context;
        // The adapter owns this list; setMessages copies into it and never replaces it.
        messages = new ArrayList<>();
    }

    public static class MessageViewHolder extends RecyclerView.ViewHolder {
        private NotificationItemBinding binding;

        public MessageViewHolder(NotificationItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    @NonNull
    @Override
    public MessageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        NotificationItemBinding binding = NotificationItemBinding.inflate(LayoutInflater.from(parent.getContext()),
                parent, false);

        return new MessageViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(@NonNull MessageViewHolder holder, int position) {
        ServiceMessage item = messages.get(position);

        boolean isPinned = item.isPinned();

        holder.binding.title.setText(item.getTitle());
        holder.binding.content.setText(item.getContent());
        // getTime is given to Date, which reads it as milliseconds since the epoch.
        holder.binding.time.setText(isPinned ? context.getString(R.string.message_pinned_label) : dateFormat.format(new Date(item.getTime())));

        // onClick reads this position back. This works because setMessages rebinds every row,
        // which refreshes the tags.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(this);

        // The dot is shown only for unread messages. INVISIBLE is used instead of GONE, so the dot
        // still takes up space.
        holder.binding.point.setVisibility(item.isRead() ? View.INVISIBLE : View.VISIBLE);

        // Only priority 1 triggers the highlight, and pinned messages are never highlighted, even
        // at priority 1. The background and dot drawable are chosen together from this flag.
        boolean isShowTitleHighlight = (1 == item.getPriority() && !isPinned);
        int bgColor = isShowTitleHighlight ? R.color.message_highlight_bg : R.color.message_normal_bg;
        int pointDrawable = isShowTitleHighlight ? R.drawable.message_point_highlight : R.drawable.message_point_normal;
        holder.binding.getRoot().setBackgroundColor(context.getResources().getColor(bgColor));
        holder.binding.point.setBackgroundResource(pointDrawable);
    }

    public void setOnMessageClickListener(OnMessageClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return messages == null ? 0 : messages.size();
    }

    public void setMessages(List<ServiceMessage> messages) {
        logger.trace("");
        // A null argument leaves the list empty instead of failing.
        this.messages.clear();
        if (messages != null) {
            this.messages.addAll(messages);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        logger.trace("");
        int pos = (int) v.getTag();
        ServiceMessage item = messages.get(pos);
        // With no listener set, a tap does nothing besides logging.
        if (listener != null) {
            listener.onItemClick(pos, item);
        }
    }
}

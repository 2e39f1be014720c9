/*
 * Shows the pages of one ServiceMessage as a carousel of cards, each with a title, text, and an
 * optional icon loaded with Glide. When there are several pages the item count is the page count
 * times LOOP_FACTOR. Every adapter position is reduced modulo the page count to pick a page, so
 * the same pages repeat as the list scrolls. The close button calls onActionClick and a tap on the
 * card calls onMessageClick with that page, through the listener from setListener.
 */
package com.galsario.remote.adapters.RecyclerViewAdapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.binding.MessageBinding;

import com.bumptech.glide.Glide;
import com.galsario.remote.service.message.ServiceMessage;

public class MessageCarouselAdapter extends RecyclerView.Adapter<MessageCarouselAdapter.MessageViewHolder> {

    private final Context context;
    private final ServiceMessage messages;
    private MessageClickListener listener;
    /**
     * The number of times the page sequence is repeated when there is more than one page.
     */
    private final int LOOP_FACTOR = 500;

    public MessageCarouselAdapter(Context context, @NonNull ServiceMessage message) {
        this.messages = message;
        this.context  = context;
    }

    public int getMessageCount()
    {
        return messages.getPages().size();
    }
    public ServiceMessage.Page getMessage(int i)
    {
        // Accepts any adapter position and wraps it onto a page. The page list must not be empty,
        // or the modulo divides by zero.
        return messages.getPages().get(i % messages.getPages().size());
    }
    @Override
    public void onBindViewHolder(@NonNull MessageViewHolder holder, int position) {
        // For example, with 3 pages, adapter position 7 shows page 7 % 3 = 1.
        int pos = position % messages.getPages().size();
        ServiceMessage.Page msg = messages.getPages().get(pos);

        holder.binding.msgTitle.setText(msg.title);
        holder.binding.msgTxt.setText(msg.text);
        boolean hasIcon = ! TextUtils.isEmpty(msg.iconUrl);
        // GONE rather than INVISIBLE so a card without an icon does not reserve space for it.
        holder.binding.msgIcon.setVisibility(hasIcon ? View.VISIBLE : View.GONE);
        if (hasIcon) {
            Glide.with(holder.binding.msgIcon.getContext())
                    .load(msg.iconUrl)
                    .into(holder.binding.msgIcon);
        }
        holder.binding.msgClose.setOnClickListener(view -> {
            if (listener != null) {
                listener.onActionClick();
            }
        });
        holder.itemView.setOnClickListener(view -> {
            if (listener != null) {
                // msg is captured at bind time, so the click reports the page this holder was last
                // bound to.
                listener.onMessageClick(msg);
            }
        });
    }

    @NonNull
    @Override
    public MessageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        MessageBinding binding = MessageBinding.inflate(layoutInflater, parent, false);
        return new MessageViewHolder(binding);
    }

    public void setListener(MessageClickListener listener) {
        this.listener = listener;
    }
    @Override
    public int getItemCount() {
        // Zero or one page is not repeated, so a single message never scrolls into copies of
        // itself; 3 pages give 3 * 500 = 1500 items.
        if (messages.getPages().size() <= 1) {
            return messages.getPages().size();
        } else {
            return messages.getPages().size() * LOOP_FACTOR;
        }
    }

    public static class MessageViewHolder extends RecyclerView.ViewHolder {
        private MessageBinding binding;

        public MessageViewHolder(@NonNull MessageBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    public interface MessageClickListener {
        void onMessageClick(ServiceMessage.Page message);
        void onActionClick();
    }
}

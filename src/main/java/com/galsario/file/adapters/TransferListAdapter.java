/*
 * Shows file transfer entries as rows in a RecyclerView. setItems replaces the list, using a full
 * refresh when either side is empty and otherwise a DiffUtil diff in which path decides identity
 * and equals decides content. onBindViewHolder builds each row from small helpers: bindName,
 * bindSize and bindStatus for the text lines, thumbnails keyed by source hash, and a progress
 * widget with a status icon and tooltip. The click handlers look up the row's current position
 * when the click happens. TransferListener hears every bind, checkbox change and progress-widget
 * tap, and FileItemListener hears row taps and long presses.
 */
package com.galsario.file.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.galsario.file.FileItemListener;
import com.galsario.file.FileTransferItem;
import com.galsario.file.utils.FileFormatUtils;
import com.galsario.remote.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.galsario.remote.R;
import databinding.ItemTransferBinding;

public class TransferListAdapter extends RecyclerView.Adapter<TransferListAdapter.ItemViewHolder> {
    private final Context context;
    private final Logger LOG = LoggerFactory.getLogger("ST-file");

    private final FileItemListener actionListener;
    private TransferListener transferListener;
    /**
     * Not final, because a diffed setItems swaps in a new list object. Code holding an earlier
     * list from getItems then no longer sees the adapter's contents.
     */
    private List<FileTransferItem> items;
    private boolean selectMode;
    /**
     * Thumbnail bytes keyed by the transfer source's hash. Entries are only ever added or
     * overwritten.
     */
    private final HashMap<Integer, byte[]> thumbnails = new HashMap<>();

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        private final ItemTransferBinding binding;

        public ItemViewHolder(@NonNull ItemTransferBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    /**
     * Two entries are the same item when their paths are equal, and unchanged when equals holds.
     * An entry whose path stays but which is not equal to its old copy is dispatched as a change
     * rather than a removal plus an insert.
     */
    private class DiffCallback extends DiffUtil.Callback {
        private final List<FileTransferItem> oldList;
        private final List<FileTransferItem> newList;

        public DiffCallback(List<FileTransferItem> oldList, List<FileTransferItem> newList) {
            this.oldList = oldList;
            this.newList = newList;
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            return oldList.get(oldItemPosition).equals(newList.get(newItemPosition));
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            return (oldList.get(oldItemPosition).path.equals(newList.get(newItemPosition).path));
        }

        @Override
        public int getNewListSize() {
            return newList.size();
        }

        @Override
        public int getOldListSize() {
            return oldList.size();
        }
    }


    public TransferListAdapter(Context context, FileItemListener actionListener) {
        this.context = context;
        this.items = new ArrayList<>();
        this.actionListener = actionListener;
    }

    /**
     * Swaps only the start-side compound drawable for a folder or file icon and keeps the other
     * three. Files show the transfer_root string plus "/" plus the name, for example
     * "<root>/a.txt", while directories show just the name.
     */
    private void bindName(FileTransferItem item, TextView textView) {
        Drawable[] drawables = textView.getCompoundDrawables();
        if (item.isDirectory()) {
            Drawable icon = ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_transfer_folder, null);
            drawables[0] = icon;
            textView.setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], drawables[2], drawables[3]);
        } else {
            Drawable icon = ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_transfer_file, null);
            drawables[0] = icon;
            textView.setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], drawables[2], drawables[3]);
        }

        if (item.isDirectory()) {
            textView.setText(item.getFileName());
        } else {
            StringBuilder fullPath = new StringBuilder();
            fullPath.append(context.getString(R.string.transfer_root));
            fullPath.append("/").append(item.getFileName());

            textView.setText(fullPath);
        }
    }

    /**
     * States are checked in order (init, started, paused), so the first true one wins. Any other
     * state gets empty text and a hidden dot. A started transfer shows its speed and remaining
     * time.
     */
    private void bindStatus(FileTransferItem item, TextView textView, View dot) {
        String desc;
        if (item.isInit()) {
            desc = context.getString(R.string.transfer_status_init);
            dot.setVisibility(View.VISIBLE);
        } else if (item.isStarted()) {
            String speed = formatSpeed(item.getSpeed());
            String duration = formatDuration(item.getRemainingTime());
            desc = context.getString(R.string.transfer_status_progress, speed, duration);
            dot.setVisibility(View.VISIBLE);
        } else if (item.isPaused()) {
            desc = context.getString(R.string.transfer_status_paused);
            dot.setVisibility(View.VISIBLE);
        } else {
            desc = "";
            dot.setVisibility(View.GONE);
        }

        textView.setText(desc);
    }

    /**
     * Resets the text colour first, because a recycled view may still carry the error colour from
     * an earlier item. Success shows the total size with a success icon. Error shows an error icon
     * and message in the error colour. Anything else shows done/total bytes and clears the
     * drawables.
     */
    private void bindSize(FileTransferItem item, TextView textView) {
        StringBuilder sb = new StringBuilder("");

        int color = context.getResources().getColor(R.color.transfer_text);
        textView.setTextColor(color);

        if (item.isSuccess()) {
            sb.append(FileFormatUtils.formatSize(context, item.getFileSize()));

            Drawable[] drawables = textView.getCompoundDrawablesRelative();
            Drawable icon = ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_transfer_success, null);
            drawables[0] = icon;
            textView.setCompoundDrawablesRelativeWithIntrinsicBounds(drawables[0], drawables[1], drawables[2], drawables[3]);
        } else if (item.isError()) {
            Drawable[] drawables = textView.getCompoundDrawablesRelative();
            Drawable icon = ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_transfer_error, null);
            drawables[0] = icon;
            textView.setCompoundDrawablesRelativeWithIntrinsicBounds(drawables[0], drawables[1], drawables[2], drawables[3]);

            int errorType = item.state.data.getErrorCode();
            // Code 2 with a non-empty message shows that message text. Otherwise the code is
            // mapped to a string, and unmapped codes leave the text empty.
            if (errorType == 2 && !StringUtils.isEmpty(item.state.data.errorMessage)) {
                sb.append(item.state.data.errorMessage);
            } else {
                int res = getErrorMessageId(errorType);
                if (res != 0) {
                    String message = textView.getResources().getString(res);
                    sb.append(message);
                }
            }
            color = context.getResources().getColor(R.color.transfer_error_text);
            textView.setTextColor(color);
        } else {
            sb.append(FileFormatUtils.formatSize(context, item.getCompletedBytes()))
                    .append("/").append(FileFormatUtils.formatSize(context, item.getFileSize()));

            textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
        textView.setText(sb.toString());
    }

    /**
     * Returns 0 for codes outside 2 to 7, and bindSize then appends nothing.
     */
    private static int getErrorMessageId(int errorType) {
        int message = 0;
        switch (errorType) {
            case 2:
                message = R.string.transfer_error_read;
                break;
            case 3:
                message = R.string.transfer_error_write;
                break;
            case 4:
                message = R.string.transfer_error_permission;
                break;
            case 5:
                message = R.string.transfer_error_no_space;
                break;
            case 6:
                message = R.string.transfer_error_timeout;
                break;
            case 7:
                message = R.string.transfer_error_general;
                break;
            default:
                break;
        }

        return message;
    }

    /**
     * The input is treated as KB/s, and each tier divides by 1000. For example, 2500 gives
     * "2.5MB/s" and 1500000 gives "1.5GB/s". Exactly 1000 stays "1000.0KB/s" because the tests are
     * strict.
     */
    private String formatSpeed(float speed) {
        String display;
        if (speed > 1000 * 1000) {
            display = String.format(Locale.getDefault(), "%.1fGB/s", speed / 1000 / 1000);
        } else if (speed > 1000) {
            display = String.format(Locale.getDefault(), "%.1fMB/s", speed / 1000);
        } else {
            display = String.format(Locale.getDefault(), "%.1fKB/s", speed);
        }

        return display;
    }

    /**
     * Uses integer division throughout. For example, 7500 seconds gives 125 minutes and 2 hours,
     * so the hours string with 2. 90000 seconds gives 25 hours, which is over a day, while exactly
     * 86400 gives 24 hours and still uses the hours string. Under a minute, the raw seconds are
     * shown.
     */
    private String formatDuration(long duration) {
        //sec
        int minutes = (int) (duration / 60);
        int hours = minutes / 60;

        String result;
        if (hours > 24) {
            result = context.getString(R.string.time_over_day);

        } else if (hours > 0) {
            result = context.getString(R.string.time_hours, hours);

        } else if (minutes > 0) {
            result = context.getString(R.string.time_minutes, minutes);

        } else {
            result = context.getString(R.string.time_seconds, duration);
        }

        return result;
    }

    private int getThumbnailIcon(FileTransferItem item) {
        return item.isDirectory() ? R.drawable.ic_thumbnail_folder : R.drawable.ic_thumbnail_file;
    }

    private int getIconPlaceholder(FileTransferItem item) {
        return item.isDirectory() ? R.drawable.ic_placeholder_folder : R.drawable.ic_placeholder_file;
    }

    /**
     * Error is checked before the running states. Any state not listed falls back to the paused
     * icon.
     */
    private int getStatusIcon(FileTransferItem item) {
        int iconResId;

        if (item.isError()) {
            iconResId = R.drawable.ic_status_error;
        } else if (item.isStarted()) {
            iconResId = R.drawable.ic_status_started;
        } else if (item.isInit()) {
            iconResId = R.drawable.ic_status_init;
        } else if (item.isPaused()) {
            iconResId = R.drawable.ic_status_paused;
        } else {
            iconResId = R.drawable.ic_status_paused;
        }

        return iconResId;
    }

    /**
     * Returns a percentage from 0 upward. For example, 512 of 2048 bytes gives 25.0. Casting to
     * float before dividing avoids integer division truncating to 0. A size of zero or less counts
     * as 100.
     */
    private float getProgress(FileTransferItem item) {
        float progress;
        long fileSize = item.getFileSize();
        if (fileSize <= 0) {
            progress = 100;
        } else {
            progress = item.getCompletedBytes() / (float) fileSize * 100;
        }

        return progress;
    }

    /**
     * 0 means no tooltip, and onBindViewHolder then clears any tooltip.
     */
    private int getTooltipResId(FileTransferItem item) {
        int tooltipResId;
        if (item.isError()) {
            tooltipResId = R.string.tooltip_error;
        } else if (item.isStarted()) {
            tooltipResId = R.string.tooltip_progress;
        } else if (item.isInit()) {
            tooltipResId = R.string.tooltip_progress;
        } else if (item.isPaused()) {
            tooltipResId = R.string.tooltip_paused;
        } else {
            tooltipResId = 0;
        }

        return tooltipResId;
    }

    /**
     * A null map is ignored, and existing keys are overwritten. Nothing is redrawn here, so new
     * thumbnails appear on the next bind.
     */
    public void addThumbnails(Map<Integer, byte[]> thumbnailMap) {
        if (thumbnailMap != null) {
            thumbnails.putAll(thumbnailMap);
        }
    }

    public FileTransferItem getItem(int position) {
        return items.get(position);
    }

    public List<FileTransferItem> getItems() {
        return items;
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        FileTransferItem item = items.get(position);

        boolean isDirectory = item.isDirectory();

        // The placeholder is set on every bind, so a recycled view never keeps the previous item's
        // icon.
        holder.binding.transferIcon.setImageResource(getIconPlaceholder(item));
        // thumbnail view
        int fileIndex = item.state.data.source.hash;
        // Only files with stored bytes get a loaded thumbnail. Otherwise any pending Glide request
        // on the view is cleared first, so a late load for a recycled row cannot overwrite the
        // static icon.
        if (!isDirectory && !thumbnails.isEmpty() && thumbnails.containsKey(fileIndex)) {
            byte[] data = thumbnails.get(fileIndex);
            Glide.with(holder.itemView).load(data).into(holder.binding.transferThumbnail);
        } else {
            Glide.with(holder.itemView).clear(holder.binding.transferThumbnail);
            holder.binding.transferThumbnail.setImageResource(getThumbnailIcon(item));
        }

        // file name
        holder.binding.transferName.setText(item.name());

        // checkbox
        holder.binding.transferCheckbox.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        // Detaches the old listener before setChecked, so restoring this item's state does not
        // fire a listener meant for the holder's previous item.
        holder.binding.transferCheckbox.setOnCheckedChangeListener(null);
        holder.binding.transferCheckbox.setChecked(item.isSelected());

        // Finished transfers show their timestamp in place of the progress widget.
        if (item.isSuccess()) {
            holder.binding.transferProgress.setVisibility(View.GONE);

            holder.binding.transferTime.setVisibility(View.VISIBLE);
            String szTime = FileFormatUtils.formatTime(item.getTimestamp());
            holder.binding.transferTime.setText(szTime);
        } else {
            holder.binding.transferProgress.setVisibility(View.VISIBLE);
            holder.binding.transferProgress.setValue(getProgress(item));

            holder.binding.transferTime.setVisibility(View.GONE);
            holder.binding.transferProgress.setIcon(getStatusIcon(item));

            // Tooltips need View.setTooltipText, which exists from API 26 on. Older devices get no
            // tooltip.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int tooltipResId = getTooltipResId(item);
                if (tooltipResId != 0) {
                    Resources resources = holder.binding.transferProgress.getResources();
                    String tooltip = resources.getString(tooltipResId);
                    holder.binding.transferProgress.setTooltipText(tooltip);
                } else {
                    holder.binding.transferProgress.setTooltipText(null);
                }
            }
        }

        // Item name/path
        bindName(item, holder.binding.transferPath);

        // Item size/error text
        bindSize(item, holder.binding.transferSize);

        // status text
        bindStatus(item, holder.binding.transferStatus, holder.binding.transferStatusDot);

        // item action
        holder.binding.transferProgress.setOnClickListener(v -> {
            // The position is read at click time rather than captured at bind, so after diffed
            // moves the tap acts on the row's current item. NO_POSITION, for example once its item
            // is removed, ignores the tap.
            int adapterPosition = holder.getBindingAdapterPosition();
            if (adapterPosition == RecyclerView.NO_POSITION) {
                return;
            }
            FileTransferItem currentItem = getItem(adapterPosition);
            // transferListener has no null check here or in the bind and checkbox callbacks, so
            // setTransferListener must run before rows are bound.
            transferListener.onItemAction(currentItem);
        });

        // selection
        holder.binding.transferCheckbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            int adapterPosition = holder.getBindingAdapterPosition();
            if (adapterPosition == RecyclerView.NO_POSITION) {
                return;
            }
            FileTransferItem currentItem = getItem(adapterPosition);

            // Updates the item's own selected flag, then reports the whole list so the listener
            // can recount selections.
            currentItem.setSelected(isChecked);
            transferListener.onItemsChanged(items);
        });
        // Runs on every bind, so the listener hears about the list even when nothing was toggled.
        transferListener.onItemsChanged(items);

        holder.binding.getRoot().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int adapterPosition = holder.getBindingAdapterPosition();
                if (actionListener != null && adapterPosition != RecyclerView.NO_POSITION) {
                    FileTransferItem currentItem = getItem(adapterPosition);
                    actionListener.onItemAction(view, currentItem);
                }
            }
        });

        // Returns true even without a listener, which consumes the press so the tap handler above
        // does not also fire.
        holder.binding.getRoot().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                int adapterPosition = holder.getBindingAdapterPosition();
                if (actionListener != null && adapterPosition != RecyclerView.NO_POSITION) {
                    actionListener.onItemClick(view, adapterPosition);
                }
                return true;
            }
        });
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LOG.trace("");
        ItemTransferBinding binding = ItemTransferBinding.inflate(LayoutInflater.from(context), parent, false);
        return new ItemViewHolder(binding);
    }

    /**
     * Listener for item selection changes and item actions
     */
    public interface TransferListener {
        void onItemsChanged(List<FileTransferItem> items);

        void onItemAction(FileTransferItem item);
    }

    public void setTransferListener(TransferListener listener) {
        this.transferListener = listener;
    }

    /**
     * Does not redraw, so checkbox visibility changes only as rows are next bound.
     */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    /**
     * Changes only the item flags without notifying, so visible checkboxes update only when rows
     * are rebound.
     */
    public void selectAll(boolean selected) {
        for (FileTransferItem item : items) {
            item.setSelected(selected);
        }
    }

    /**
     * A null or empty list, or a first fill into an empty adapter, gets a full refresh. Otherwise
     * the change is diffed. The adapter keeps a copy, so the caller's list is never changed.
     */
    public void setItems(List<FileTransferItem> newItems) {
        if (newItems == null || newItems.isEmpty()) {
            items.clear();
            notifyDataSetChanged();
            return;
        }

        if (items.isEmpty()) {
            items.addAll(newItems);
            notifyDataSetChanged();
        } else {
            // The diff is computed against the old list before the swap. items is replaced before
            // dispatchUpdatesTo, because dispatching triggers rebinds that must read the new
            // entries.
            DiffUtil.Callback diffCallback = new DiffCallback(this.items, newItems);
            DiffUtil.DiffResult result = DiffUtil.calculateDiff(diffCallback);
            items = new ArrayList<>(newItems);
            result.dispatchUpdatesTo(this);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}

/*
 * Shows a list of file rows in a RecyclerView, followed by one extra footer row at the last
 * position. Callers hand over the full list through setItems. refreshVisibleItems then copies it
 * into visibleItems, passing it through a HiddenFilter when hidden files are turned off, sorts it
 * with the current FileComparator and redraws everything. onBindViewHolder fills each row from
 * visibleItems, and each bind and checkbox change reports to the SelectionListener, so that
 * listener must be set before rows are bound. Clicks on rows, menu buttons and checkboxes all
 * reach the single ItemClickListener, while long presses go to the FileItemListener. setShowHidden
 * and setSortComparator act only at the next refresh, and setFilterText and setSelectionMode only
 * at the next bind.
 */
package com.galsario.file.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.galsario.file.FileItemListener;
import com.galsario.file.datalist.FileItem;
import com.galsario.file.datalist.ItemFilter;
import com.galsario.file.utils.FileComparator;
import com.galsario.file.utils.FileFormatUtils;
import com.galsario.remote.filemanager.FileClient;
import com.galsario.remote.session.filemanger.fileutils.FileInfo;
import com.galsario.remote.utils.HighlightUtils;
import com.galsario.remote.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.galsario.remote.R;
import databinding.ItemFileBinding;

public class FileListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    private final Logger LOG = LoggerFactory.getLogger("ST-FileTransfer");
    private final Context context;
    /**
     * Full, unfiltered list. With the deprecated constructor this is the caller's own list object,
     * so a later setItems clears and refills the caller's list.
     */
    private final List<FileItem> allItems;
    /**
     * Filtered and sorted view of allItems that adapter positions index into. Any position at or
     * past its size is the footer.
     */
    private final List<FileItem> visibleItems = new ArrayList<>();

    private SelectionListener selectionListener;
    private ItemClickListener clickListener;
    private String filterText;
    private boolean selectionMode = false;
    private boolean showHidden = true;

    private FileComparator sortComparator;
    /**
     * Icon image bytes keyed by icon index and matched against FileInfo.iconIndex at bind time.
     * Nothing in this class removes entries, so icons accumulate across setItems calls.
     */
    private final HashMap<Integer, byte[]> fileIcons = new HashMap<>();

    private final static int TYPE_ITEM = 0;
    private final static int TYPE_FOOTER = 1;

    private final LayoutInflater inflater;
    private final FileItemListener actionListener;

    @Deprecated
    public FileListAdapter(Context context, List<FileItem> list, FileItemListener actionListener) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // A null list is replaced by a new empty list, so allItems is never null.
        this.allItems = (list == null) ? new ArrayList<>() : list;
        sortComparator = new FileComparator();
        this.actionListener = actionListener;
    }

    public FileListAdapter(Context context, FileItemListener actionListener) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.allItems = new ArrayList<>();
        sortComparator = new FileComparator();
        this.actionListener = actionListener;
    }

    private FileComparator getSortComparator() {
        return sortComparator;
    }

    private boolean isSelectionMode() {
        return selectionMode;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_ITEM) {
            final FileViewHolder viewHolder = (FileViewHolder) holder;
            // Clears the recycled holder's listener before setChecked further down, so restoring
            // this item's checked state does not fire a listener that was built for whatever item
            // the holder showed before.
            viewHolder.checkBox.setOnCheckedChangeListener(null);
            FileItem element = visibleItems.get(position);
            FileInfo file = element.getFileInfo();

            boolean isParent = file.isParent;
            boolean isDir = element.isDirectory();
            boolean useCustomIcon = element.useCustomIcon();

            // Directories hide the size line, while files show their formatted byte size.
            if (isDir) {
                viewHolder.sizeView.setVisibility(View.GONE);
            } else {
                String szSize = FileFormatUtils.formatSize(context, file.size);
                viewHolder.sizeView.setText(szSize);
                viewHolder.sizeView.setVisibility(View.VISIBLE);
            }

            String szTime = FileFormatUtils.formatDate(file.lastModified);
            viewHolder.dateView.setText(szTime);

            viewHolder.itemView.setTag(element);
            viewHolder.menuButton.setTag(element);

            // Icon bytes registered through addFileIcons take priority and are loaded with Glide.
            // Otherwise one of four drawables is picked by the custom-icon flag and directory
            // flag, for example a custom folder gets ic_folder_custom.
            if (!fileIcons.isEmpty() && fileIcons.containsKey(file.iconIndex)) {
                byte[] data = fileIcons.get(file.iconIndex);
                Glide.with(viewHolder.itemView).load(data).into(viewHolder.thumbnailView);
            } else {
                if (useCustomIcon) {
                    viewHolder.thumbnailView.setImageResource(isDir ? R.drawable.ic_folder_custom : R.drawable.ic_file_custom);
                } else {
                    viewHolder.thumbnailView.setImageResource(isDir ? R.drawable.ic_folder : R.drawable.ic_file);
                }
            }

            // With no filter text the plain name is shown. Otherwise the filter text is
            // highlighted inside the name.
            if (StringUtils.isEmpty(filterText)) {
                viewHolder.nameView.setText(file.name);
            } else {
                HighlightUtils.highlight(viewHolder.nameView, file.name, filterText, 0, true, false);
            }

            // The checkbox appears only in selection mode. The menu button is hidden in selection
            // mode and on the parent entry, and the date is hidden on the parent entry.
            viewHolder.checkBox.setVisibility((isSelectionMode()) ? View.VISIBLE : View.GONE);
            viewHolder.checkBox.setOnClickListener(this);
            viewHolder.itemView.setOnClickListener(this);
            viewHolder.menuButton.setOnClickListener(this);

            viewHolder.menuButton.setVisibility(!isSelectionMode() && !isParent ? View.VISIBLE : View.GONE);
            viewHolder.dateView.setVisibility(isParent ? View.GONE : View.VISIBLE);
            // The tag lets the listener and the click handlers read the item this view was last
            // bound to, rather than one captured from an earlier bind.
            viewHolder.checkBox.setTag(element);
            viewHolder.checkBox.setChecked(element.isChecked());
            // Stores the new checked state on the item, then reports that single change before
            // reporting the whole visible list.
            viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    FileItem item = (FileItem) compoundButton.getTag();
                    LOG.trace("{} checked:{}", item.getFileInfo().name, isChecked);
                    item.setChecked(isChecked);
                    selectionListener.onItemSelected(item, isChecked);
                    selectionListener.onItemsChanged(visibleItems);
                }
            });

            // Runs on every row bind, so the listener hears about the visible list even when no
            // checkbox changed. It is called without a null check, so setSelectionListener must
            // come first.
            selectionListener.onItemsChanged(visibleItems);

            // Ticks the row's checkbox, which fires the checked listener above and marks the item
            // selected, then passes the bound position to the action listener. Returning true
            // consumes the press, so no ordinary click follows.
            viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (actionListener != null) {
                        viewHolder.checkBox.setChecked(true);
                        actionListener.onItemClick(view, position);
                    }
                    return true;
                }
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {

            View view = inflater.inflate(R.layout.file_list_item, parent, false);
            return new FileViewHolder(view);
        } else {
            ItemFileBinding binding = ItemFileBinding.inflate(inflater, parent, false);
            return new RecyclerView.ViewHolder(binding.getRoot()) {
            };
        }
    }

    /**
     * A null list is ignored, and an icon with an index already present replaces the old bytes. No
     * redraw is triggered, so new icons appear as rows are next bound.
     */
    public void addFileIcons(List<FileClient.FileIcon> icons) {
        if (icons == null) return;

        for (FileClient.FileIcon icon : icons) {
            fileIcons.put(icon.index, icon.data);
        }
    }

    /**
     * Returns null when no icon has been added for this index.
     */
    public byte[] getFileIcon(int index) {
        return fileIcons.get(index);
    }

    /**
     * Count of real file rows, excluding the footer that getItemCount adds.
     */
    public int getVisibleCount() {
        return visibleItems.size();
    }

    @Override
    public int getItemCount() {
        // show footer
        return visibleItems.size() + 1;
    }

    /**
     * Filter step chained through the ItemFilter constructor, whose match test is the item's
     * hidden flag.
     */
    public static class HiddenFilter extends ItemFilter<FileItem> {

        public HiddenFilter(ItemFilter<FileItem> next) {
            super(next);
        }

        @Override
        protected boolean matches(@NonNull FileItem item) {
            return item.getFileInfo().hidden;
        }
    }

    /**
     * Item selection listener right after item selection change update completed
     */
    public interface SelectionListener {
        void onItemsChanged(List<FileItem> items);

        void onItemSelected(FileItem item, boolean checked);
    }

    // Click listener for the item views, menu buttons and checkboxes of the adapter
    public interface ItemClickListener {
        void onFileClick(View view);
    }

    // Register SelectionListener to listen file item selected status change
    public void setSelectionListener(SelectionListener listener) {
        this.selectionListener = listener;
    }

    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setFilterText(String filterText) {
        this.filterText = filterText;
    }

    public void setSelectionMode(boolean enabled) {
        selectionMode = enabled;
    }

    /**
     * Returns true only when the value actually flips, for example from true to false. It does not
     * refresh, so the caller runs refreshVisibleItems when it gets true.
     */
    public boolean setShowHidden(boolean show) {
        boolean changed = false;

        if (showHidden != show) {
            showHidden = show;
            changed = true;
        }

        return changed;
    }

    public void setSortComparator(FileComparator comparator) {
        sortComparator = comparator;
    }

    /**
     * Touches only visible items, so items removed by the filter keep their state. The full rebind
     * restores each checkbox with its listener cleared first, so no per-item selection callbacks
     * fire, though every bind still reports the list.
     */
    public void selectAll(boolean checked) {
        for (FileItem item : visibleItems) {
            item.setChecked(checked);
        }
        notifyDataSetChanged();

    }

    /**
     * Copies the entries into allItems rather than keeping the given list, then rebuilds the
     * visible list. A null list leaves the adapter empty.
     */
    public void setItems(List<FileItem> list) {
        allItems.clear();
        if (list != null) {
            allItems.addAll(list);
        }

        refreshVisibleItems();
    }

    @Override
    public void onClick(View view) {
        // Shared by every row, menu button and checkbox view. clickListener is used without a null
        // check, so it must be set before any click.
        clickListener.onFileClick(view);
    }

    /**
     * The filter chain starts as null and gets a HiddenFilter only when hidden files are off. If
     * that filter returns null or an empty list, nothing is visible.
     */
    public void refreshVisibleItems() {
        List<FileItem> filteredList = new ArrayList<>();

        ItemFilter<FileItem> filter = null;
        // Filter for hidden
        if (!showHidden) {
            filter = new HiddenFilter(filter);
        }

        if (filter != null) {
            List<FileItem> collected = filter.apply(allItems);
            if (collected != null && !collected.isEmpty()) {
                filteredList.addAll(collected);
            }
        } else {
            filteredList.addAll(allItems);
        }

        visibleItems.clear();
        visibleItems.addAll(filteredList);

        FileComparator comparator = getSortComparator();
        // Sorting runs after filtering and before the redraw, so bound positions follow the
        // comparator's order.
        Collections.sort(visibleItems, comparator);

        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Equivalent to position < count. With 3 items, positions 0 to 2 are rows and 3 is the
        // footer. With 0 items, position 0 is the footer.
        if (position <= getVisibleCount() - 1) {
            return TYPE_ITEM;
        } else {
            return TYPE_FOOTER;
        }
    }
}

/*
 * Shows VaultItem entries with single selection and highlights a search keyword inside each text
 * field. setItems copies the given beans into the adapter's own list, clears the selection, and
 * tells the SelectionListener NO_POSITION. Tapping a different row selects it, reports its
 * position to the listener, and rebinds the previously selected row so it loses its highlight.
 * getSelectedItem returns the item at the stored selected position. setKeyword only stores the
 * keyword, so it takes effect when rows are next bound.
 */
package com.galsario.remote.adapters.RecyclerViewAdapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import vaultbinding.VaultItemBinding;

import com.galsario.remote.utils.HighlightUtils;
import com.galsario.remote.utils.StringUtils;
import com.galsario.remote.vault.VaultItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class VaultItemAdapter extends RecyclerView.Adapter<VaultItemAdapter.VaultViewHolder> {

    private final Context context;
    private List<VaultItem> items;
    private String keyword;
    /**
     * NO_POSITION means nothing is selected; otherwise it is an index into items.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;

    private SelectionListener listener;

    public VaultItemAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<>();
    }

    public VaultItem getSelectedItem() {
        // Returns null when nothing is selected.
        return selectedPosition != RecyclerView.NO_POSITION ? items.get(selectedPosition) : null;
    }

    @Override
    public void onBindViewHolder(@NonNull final VaultViewHolder holder, final int position) {

        holder.bind(items.get(position), keyword);
        // Set on every bind because recycled holders may still show another row's selection.
        holder.binding.card.setSelected(position == selectedPosition);

        // position is captured at bind time. Tapping the already selected row does nothing, so a
        // row cannot be deselected by tapping it.
        holder.itemView.setOnClickListener(v -> {
            int oldIndex = selectedPosition;
            if (oldIndex != position) {
                selectedPosition = position;
                // The tapped row is marked directly, without notifyItemChanged; only the old row
                // is rebound.
                holder.binding.card.setSelected(true);
                if (listener != null) {
                    listener.onSelected(position);
                }
                // refresh the previously selected item
                if (oldIndex != RecyclerView.NO_POSITION) {
                    notifyItemChanged(oldIndex);
                }
            }
        });

    }

    @NonNull
    @Override
    public VaultViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VaultViewHolder(VaultItemBinding.inflate(
                LayoutInflater.from(context), parent, false));
    }

    /**
     * Does not notify, so visible rows keep their old highlighting until the caller refreshes
     * them.
     */
    public void setKeyword(String key) {
        this.keyword = key;
    }
    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    /**
     * Copies the beans into the adapter's own list, so later changes to the caller's list are not
     * seen. A null argument just empties the list.
     */
    public void setItems(@NonNull List<VaultItem> beans) {
        items.clear();
        if (beans != null) {
            items.addAll(beans);
        }

        // The old selected index would point into the replaced list, so the selection is cleared
        // and reported as NO_POSITION.
        selectedPosition = RecyclerView.NO_POSITION;
        if (listener != null)
            listener.onSelected(RecyclerView.NO_POSITION);
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class VaultViewHolder extends RecyclerView.ViewHolder {
        private final VaultItemBinding binding;

        public VaultViewHolder(@NonNull VaultItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;

        }

        private void highlightText(TextView tv, String text, String key) {
            // An empty field keeps its stale text here, but bind has already set it to GONE.
            if (StringUtils.isEmpty(text)) {
                return;
            }

            // Case-insensitive containment test using Locale.US: the key "SRV" matches the text
            // "web-srv01". Fields without a match, or any field when the key is empty, get plain
            // text.
            if (!StringUtils.isEmpty(key) && text.toLowerCase(Locale.US).contains(key.toLowerCase(Locale.US))) {
                HighlightUtils.highlight(tv, text, key, 0, true, false);
            } else {
                tv.setText(text);
            }
        }
        private void setVisibilityByText(View v, String text) {
            v.setVisibility(StringUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        }

        public void bind(VaultItem item, String keyword) {

            // Visibility is set first so that empty fields are hidden before the highlighting step
            // skips them.
            setVisibilityByText(binding.title, item.getTitle());
            setVisibilityByText(binding.username, item.getUsername());
            setVisibilityByText(binding.computerName, item.getComputerName());
            setVisibilityByText(binding.host, item.getHost());
            setVisibilityByText(binding.osDomain, item.getOsDomain());

            highlightText(binding.title, item.getTitle(), keyword);
            highlightText(binding.username, item.getUsername(), keyword);
            highlightText(binding.computerName, item.getComputerName(), keyword);
            highlightText(binding.host, item.getHost(), keyword);
            highlightText(binding.osDomain, item.getOsDomain(), keyword);
        }
    }

    public interface SelectionListener {
        void onSelected(int selectedPos);
    }
}

/*
 * Shows options in a RecyclerView, each as an icon and a label, with enabled entries drawn black
 * and disabled ones gray. The list given to the constructor or to setOptions is held by reference,
 * so clearOptions empties that same list for its owner too.
 */
package com.galsario.remote;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class OptionListAdapter extends RecyclerView.Adapter<OptionListAdapter.OptionViewHolder> {
    private List<Option> options;

    public OptionListAdapter(List<Option> items) {
        options = items;
    }

    @Override
    public void onBindViewHolder(OptionViewHolder holder, int position) {
        final Option option = options.get(position);
        holder.iconView.setImageResource(option.iconRes);
        // setEnabled changes only the icon view's state; the gray look comes from the explicit
        // tint and text color below.
        holder.iconView.setEnabled(option.enabled);
        holder.labelView.setText(option.label);
        holder.itemView.setTag(option);
        // mutate() gives this icon its own drawable state, so the tint does not spread to other
        // views that load the same resource; it has to follow setImageResource, which replaces the
        // drawable.
        holder.iconView.getDrawable().mutate().setTint(option.enabled ? Color.BLACK : Color.GRAY);
        holder.labelView.setTextColor(option.enabled ? Color.BLACK : Color.GRAY);
    }

    @Override
    public OptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new OptionViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                R.layout.option_list_item, parent, false));
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    /**
     * Swaps in the caller's list without copying it and redraws every row.
     */
    public void setOptions(List<Option> items) {
        this.options = items;
        notifyDataSetChanged();
    }

    /**
     * Does nothing when no list is set; with immediate false the clear is not announced to the
     * view.
     */
    public void clearOptions(boolean immediate) {
        if (options != null) {
            options.clear();
            if (immediate) {
                notifyDataSetChanged();
            }
        }
    }

    public static class OptionViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView labelView;

        public OptionViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.optionIcon);
            labelView = itemView.findViewById(R.id.optionName);
        }
    }

    /**
     * Row data; enabled decides the colors in onBindViewHolder, and toString leaves it out.
     */
    public static class Option {
        public int iconRes;
        @NonNull
        public String label;
        public boolean enabled;

        public Option(int iconRes, String label, boolean enabled) {
            this.iconRes = iconRes;
            this.label = label;
            this.enabled = enabled;
        }

        @Override
        public String toString() {

            @SuppressWarnings("StringBufferReplaceableByString") StringBuilder rule = new StringBuilder("<");
            rule.append("@0x");
            rule.append(Integer.toHexString(hashCode()));
            rule.append(" icon:" + iconRes);
            rule.append(" name:<" + label + ">");
            return rule.toString();
        }
    }
}

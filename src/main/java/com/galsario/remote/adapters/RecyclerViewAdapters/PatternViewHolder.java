/*
 * Caches the child views of one view-pattern row, looked up once when the holder is built. Rows
 * come from two layouts, and findViewById returns null for an id missing from the inflated one, so
 * some fields can be null. ViewPatternAdapter reads these fields directly when it binds a row.
 */
package com.galsario.remote.adapters.RecyclerViewAdapters;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galsario.remote.R;

public class PatternViewHolder extends RecyclerView.ViewHolder {

    public View rowView;
    public TextView titleView;
    public CheckBox checkBox;
    public RadioButton radioButton;
    public View groupIndicator;
    public TextView collapseAllView;
    public TextView expandAllView;
    public CheckedTextView showDomainView;

    public PatternViewHolder(View itemView) {
        super(itemView);
        findViews();
    }

    /**
     * Enables or disables the title, check box and radio together, so the inflated layout must
     * contain all three of them.
     */
    public void setEnabled(boolean enabled) {
        titleView.setEnabled(enabled);
        checkBox.setEnabled(enabled);
        radioButton.setEnabled(enabled);
    }

    /**
     * Each field is set from the item view's ids, and left null when the layout has no such id.
     */
    public void findViews() {
        titleView = (TextView) itemView.findViewById(R.id.pattern_title);
        checkBox = (CheckBox) itemView.findViewById(R.id.pattern_check);
        radioButton = (RadioButton) itemView.findViewById(R.id.pattern_radio);
        groupIndicator = itemView.findViewById(R.id.pattern_group_indicator);
        collapseAllView = (TextView) itemView.findViewById(R.id.collapse_all);
        expandAllView = (TextView) itemView.findViewById(R.id.expand_all);
        // showDomainView may be null, which is why the adapter checks it before hiding it.
        showDomainView = (CheckedTextView) itemView.findViewById(R.id.show_domain);
        rowView = itemView.findViewById(R.id.pattern_row);
    }
}

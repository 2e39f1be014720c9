/*
 * Binds one label row: its text, an optional divider line, an enabled state and a selected state.
 * Both public entry points go through one private bind. bindLabel is for plain labels that may be
 * disabled and are never selected, and bindBean is for ListItemBean rows that are always enabled
 * and may show a line or be selected.
 */
package com.galsario.remote.adapters.RecyclerViewAdapters;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galsario.remote.R;
import com.galsario.remote.bean.ListItemBean;
import com.galsario.remote.utils.StringUtils;

public class LabelItemHolder extends RecyclerView.ViewHolder {
    public TextView textView;
    public View lineView;
    public View selectedView;
    public View rootView;

    public LabelItemHolder(@NonNull View itemView) {
        super(itemView);

        textView = itemView.findViewById(R.id.title);
        lineView = itemView.findViewById(R.id.line);
        selectedView = itemView.findViewById(R.id.selected_indicator);
        rootView = itemView;
    }

    /**
     * Every bind sets each state, so a recycled row keeps nothing from its earlier item.
     */
    private void bind(String label, boolean showLine, boolean enable, boolean selected, int position) {
        textView.setText(label);
        // The root view carries the row position as an Integer tag.
        rootView.setTag(Integer.valueOf(position));

        lineView.setVisibility(showLine? View.VISIBLE : View.GONE);

        rootView.setEnabled(enable);
        rootView.setClickable(enable);
        textView.setEnabled(enable);

        // Sets the selected state on the indicator, which drives any selected-state drawable or
        // color it uses.
        selectedView.setSelected(selected);
    }

    public void bindLabel(String label, boolean enable, int position) {
        bind(label, false, enable, false, position);
    }

    public void bindBean(ListItemBean tempBean, boolean showLine, boolean selected, int position) {
        // A null or empty name is shown as an empty string.
        String name = StringUtils.isEmpty(tempBean.getName()) ? "" : tempBean.getName();
        bind(name, showLine, true, selected, position);
    }
}

/*
 * Binds PreferenceItem rows into a caller-supplied layout, finding views by standard Android ids,
 * so the title, summary or icon view may each be absent. The adapter also serves as the list's
 * click listener. A click first updates the selection in single-choice mode, then passes the
 * item's key and value to the listener.
 */
package com.galsario.remote.preference;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.galsario.remote.bean.PreferenceItem;

import java.util.List;
import java.util.Objects;

/**
 * Rows of preference items (title in android.R.id.text1, summary in android.R.id.text2, icon in
 * android.R.id.icon); a click reports the item's key and value. In single-choice mode the row
 * whose value is selected is checked.
 */
public class PreferenceListAdapter extends ArrayAdapter<PreferenceItem> implements AdapterView.OnItemClickListener {

    public interface OnItemChangeListener {
        void onItemChanged(String key, Object value);
    }

    private final int resource;
    private OnItemChangeListener listener;
    private boolean singleChoice;
    /**
     * Compared with each item's value using Objects.equals, so a null selection matches an item
     * whose value is null.
     */
    private Object selectedValue;

    public PreferenceListAdapter(Context context, int resource, List<PreferenceItem> items) {
        super(context, resource, items);
        this.resource = resource;
    }

    public void setListener(OnItemChangeListener listener) {
        this.listener = listener;
    }

    public void setSingleChoice(boolean singleChoice) {
        this.singleChoice = singleChoice;
        notifyDataSetChanged();
    }

    public void setSelectedValue(Object value) {
        selectedValue = value;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // A recycled row is rebound fully below, including summary visibility and checked state,
        // so nothing from an earlier position carries over.
        View view = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(resource, parent, false);
        PreferenceItem item = getItem(position);
        TextView title = view.findViewById(android.R.id.text1);
        // A title resource of 0 clears the text rather than keeping a recycled row's title.
        if (title != null) title.setText(item.titleRes != 0 ? getContext().getText(item.titleRes) : null);
        TextView summary = view.findViewById(android.R.id.text2);
        if (summary != null) {
            summary.setVisibility(item.summaryRes != 0 ? View.VISIBLE : View.GONE);
            if (item.summaryRes != 0) summary.setText(item.summaryRes);
        }
        ImageView icon = view.findViewById(android.R.id.icon);
        if (icon != null) icon.setImageResource(item.iconRes);
        // Only a Checkable root view shows the selection. Outside single-choice mode every row is
        // unchecked.
        if (view instanceof Checkable) {
            ((Checkable) view).setChecked(singleChoice && Objects.equals(item.value, selectedValue));
        }
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PreferenceItem item = getItem(position);
        // The selection is updated before the listener runs, so the adapter already holds the new
        // value when the listener is called.
        if (singleChoice) setSelectedValue(item.value);
        if (listener != null) listener.onItemChanged(item.key, item.value);
    }
}

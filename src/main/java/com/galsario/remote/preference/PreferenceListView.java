/*
 * ListView that shows preference items through a PreferenceListAdapter, which also acts as its
 * item click listener. The row layout defaults to preference_list_item. setListItemRes only
 * affects later setItems calls, because setItems reads it when building the adapter.
 */
package com.galsario.remote.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.galsario.remote.bean.PreferenceItem;

import com.galsario.remote.R;

import java.util.List;

public class PreferenceListView extends ListView {
    private int listItemRes = R.layout.preference_list_item;

    public PreferenceListView(Context context) {
        super(context);
    }

    public PreferenceListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PreferenceListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Each call creates a new adapter, replacing the items and listener of any earlier call.
     */
    public void setItems(List<PreferenceItem> items, PreferenceListAdapter.OnItemChangeListener listener) {
        PreferenceListAdapter adapter = new PreferenceListAdapter(getContext(), listItemRes, items);
        setAdapter(adapter);
        setOnItemClickListener(adapter);
        adapter.setListener(listener);
    }

    public void setListItemRes(int listItemRes) {
        this.listItemRes = listItemRes;
    }
}

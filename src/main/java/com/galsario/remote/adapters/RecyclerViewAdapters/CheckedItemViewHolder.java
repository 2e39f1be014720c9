/*
 * Holds the checkable text row of a group list and fills it from one group entry, checking it when
 * that entry matches the selected id.
 */
package com.galsario.remote.adapters.RecyclerViewAdapters;

import android.view.View;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galsario.remote.R;
import com.galsario.remote.serverlist.ServerGroups;

public class CheckedItemViewHolder extends RecyclerView.ViewHolder {

    public CheckedTextView checkedText;

    public CheckedItemViewHolder(@NonNull View itemView) {
        super(itemView);
        checkedText = (CheckedTextView)itemView.findViewById(R.id.group_checked_text);
    }

    public void bind(ServerGroups.ServerGroup item,int selectedId){
        checkedText.setText(item.name);
        // The tag carries the id that the adapter reads back on click; a group with a null id is
        // stored as 0.
        checkedText.setTag(item.id == null ? 0 : item.id);
        // Because && binds tighter than ||, the row is checked when its id equals selectedId, or
        // when its id is null and selectedId is 0.
        checkedText.setChecked(item.id != null && item.id == selectedId || (item.id == null && selectedId == 0));
        checkedText.setEnabled(item.enabled);
    }


}

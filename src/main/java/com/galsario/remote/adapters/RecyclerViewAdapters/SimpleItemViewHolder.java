/*
 * Holds the container, title and icon of a plain row, looked up once in the constructor, with no
 * starting state set.
 */
package com.galsario.remote.adapters.RecyclerViewAdapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galsario.remote.R;

public class SimpleItemViewHolder extends RecyclerView.ViewHolder {

    public View container;
    public TextView titleText;
    public ImageView iconImage;
    public SimpleItemViewHolder(View itemView) {
        super(itemView);
        bindViews();
    }

    /**
     * Unlike RadioItemViewHolder, this is private, so it runs only once, from the constructor.
     */
    private void bindViews(){
        container = itemView.findViewById(R.id.simple_item_container);
        titleText = itemView.findViewById(R.id.simple_item_title);
        iconImage = itemView.findViewById(R.id.simple_item_icon);
    }
}

/*
 * Holds the container, title, radio button and divider of a radio-choice row, looked up once when
 * the holder is created, so bind code can set them directly.
 */
package com.galsario.remote.adapters.RecyclerViewAdapters;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galsario.remote.R;

public class RadioItemViewHolder extends RecyclerView.ViewHolder {

    public View container;
    public TextView titleText;
    public RadioButton radioButton;
    public View divider;

    public RadioItemViewHolder(View itemView) {
        super(itemView);
        bindViews();
    }

    /**
     * This method is public, so it can be called again to repeat the lookups; it sets no text or
     * visibility.
     */
    public void bindViews(){
        container = itemView.findViewById(R.id.radio_item_container);
        titleText = itemView.findViewById(R.id.radio_item_title);
        divider = itemView.findViewById(R.id.radio_item_divider);
        radioButton = itemView.findViewById(R.id.radio_item_button);
    }

}

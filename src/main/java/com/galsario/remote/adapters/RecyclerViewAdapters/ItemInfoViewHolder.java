/*
 * Holds the views of a generic info row and offers two chainable setters that switch the count,
 * hint and action views based on a number. The count, action and hint views start hidden. setCount
 * sets the hint text and shows the action button only when the number is not positive. setHasItems
 * controls visibility and always hides the action button. Because both setters change the action
 * button, the one called last decides whether it shows.
 */
package com.galsario.remote.adapters.RecyclerViewAdapters;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galsario.remote.R;

public class ItemInfoViewHolder extends RecyclerView.ViewHolder {
    public View container;
    public TextView titleText;
    public TextView summaryText;
    public TextView subtitleText;
    public ImageView iconImage;
    public TextView countText;
    public TextView hintText;
    public ImageButton actionButton;
    public CheckBox selectBox;
    public ImageButton moreButton;
    public ItemInfoViewHolder(View itemView) {
        super(itemView);
        bindViews();
    }

    /**
     * Looks up every child view once, so bind code can reach them without further searches. The
     * calls that follow fix the starting state to hidden for count, action and hint.
     */
    private void bindViews(){
        container = itemView.findViewById(R.id.info_item_container);
        titleText = itemView.findViewById(R.id.info_item_title);
        summaryText = itemView.findViewById(R.id.info_item_summary);
        subtitleText = itemView.findViewById(R.id.info_item_subtitle);
        iconImage = itemView.findViewById(R.id.info_item_icon);
        countText = itemView.findViewById(R.id.info_item_count);
        hintText = itemView.findViewById(R.id.info_item_hint);
        actionButton = itemView.findViewById(R.id.info_item_action);
        selectBox = itemView.findViewById(R.id.info_item_select);
        moreButton = itemView.findViewById(R.id.info_item_more);
        countText.setVisibility(View.GONE);
        actionButton.setVisibility(View.GONE);
        hintText.setVisibility(View.GONE);
    }

    /**
     * The hint text is set even though this method does not make the hint visible; it only shows
     * after setHasItems with a positive size. For example, setCount(0) disables the count and
     * shows the action button, while setCount(3) enables the count and hides the button.
     */
    public ItemInfoViewHolder setCount(int num){
        if (num > 0) {
            countText.setEnabled(true);
            hintText.setText(itemView.getContext().getResources().getString(R.string.item_count, num));
            actionButton.setVisibility(View.GONE);
        } else {
            countText.setEnabled(false);
            hintText.setText(itemView.getContext().getResources().getString(R.string.item_count, num));
            actionButton.setVisibility(View.VISIBLE);
        }
        return this;
    }

    /**
     * Sizes of zero or below hide the count and hint. The action button is hidden in both
     * branches, so calling this after setCount(0) hides the button that setCount had shown.
     */
    public ItemInfoViewHolder setHasItems(int cpSize){
        if (cpSize > 0) {
            countText.setVisibility(View.VISIBLE);
            countText.setEnabled(true);
            hintText.setVisibility(View.VISIBLE);
            actionButton.setVisibility(View.GONE);
        } else {
            countText.setVisibility(View.GONE);
            countText.setEnabled(false);
            hintText.setVisibility(View.GONE);
            actionButton.setVisibility(View.GONE);
        }
        return this;
    }

}

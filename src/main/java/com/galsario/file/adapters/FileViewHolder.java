/*
 * Holds the six child views of one file row, looked up by id once when the holder is created, so
 * that each bind reuses them instead of searching the view tree again.
 */
package com.galsario.file.adapters;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galsario.remote.R;

public class FileViewHolder extends RecyclerView.ViewHolder {

    public ImageView thumbnailView;
    public TextView nameView;
    public CheckBox checkBox;
    public ImageView menuButton;
    public TextView sizeView;
    public TextView dateView;

    public FileViewHolder(View itemView) {
        super(itemView);
        initViews();
    }

    /**
     * Each id must exist in the inflated layout, because findViewById returns null for an id it
     * cannot find, and that field would then stay null.
     */
    private void initViews() {
        thumbnailView = itemView.findViewById(R.id.file_thumbnail);
        nameView = itemView.findViewById(R.id.file_name);
        checkBox = itemView.findViewById(R.id.file_checkbox);
        menuButton = itemView.findViewById(R.id.file_menu);
        sizeView = itemView.findViewById(R.id.file_size);
        dateView = itemView.findViewById(R.id.file_date);
    }
}

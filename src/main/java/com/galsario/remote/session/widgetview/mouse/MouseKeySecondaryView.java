/*
 * Mirrors the primary key view but inflates the secondary layout and binds it with
 * MouseKeyAltBinding. inflate with this as root returns this view, so the WRAP_CONTENT params
 * apply to it. The binding is taken from the key_container child.
 */
package com.galsario.remote.session.widgetview.mouse;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galsario.remote.R;

import databinding.MouseKeyAltBinding;

public class MouseKeySecondaryView extends MouseKeyView {
    private final MouseKeyAltBinding binding;

    public MouseKeySecondaryView(Context context) {
        super(context);

        View v = LayoutInflater.from(context).inflate(R.layout.mouse_key_secondary, this);

        v.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));

        binding = MouseKeyAltBinding.bind(v.findViewById(R.id.key_container));
    }

    @Override
    public ImageView getImageView() {
        return binding.keyImage;
    }

    public void disableClick() {
        binding.keyImage.setClickable(false);
    }

    @Override
    public void setKeyClickable(boolean clickable) {
        binding.keyImage.setClickable(clickable);
    }
}

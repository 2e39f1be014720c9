/*
 * Wraps the primary mouse key layout in a MouseKeyView and exposes its key image. Because inflate
 * gets this as its root, it attaches the layout and returns this view, so the WRAP_CONTENT params
 * land on the view itself. The binding is then made from the key_container child.
 */
package com.galsario.remote.session.widgetview.mouse;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galsario.remote.R;

import databinding.MouseKeyBinding;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MouseKeyPrimaryView extends MouseKeyView {
    private final Logger LOGGER = LoggerFactory.getLogger("ST-Trackpad");
    private final MouseKeyBinding binding;

    public MouseKeyPrimaryView(Context context) {
        super(context);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View v = layoutInflater.inflate(R.layout.mouse_key_primary, this);

        v.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        binding = MouseKeyBinding.bind(v.findViewById(R.id.key_container));
    }

    /**
     * Same effect as setKeyClickable(false).
     */
    public void disableClick() {
        binding.keyImage.setClickable(false);
    }

    @Override
    public ImageView getImageView() {
        return binding.keyImage;
    }

    @Override
    public void setKeyClickable(boolean clickable) {
        binding.keyImage.setClickable(clickable);
    }
}

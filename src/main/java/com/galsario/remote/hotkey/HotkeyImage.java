/*
 * An ImageView subclass with the two-argument constructor used when a layout file inflates it; it
 * adds no behaviour of its own.
 */
package com.galsario.remote.hotkey;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class HotkeyImage extends ImageView {

	public HotkeyImage(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

}

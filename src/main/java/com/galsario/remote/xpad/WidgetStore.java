package com.galsario.remote.xpad;

import android.content.Context;

/**
 * Looks up the drawables of widget skins and key icons, stored in a widget by drawable name (for
 * example ScrollWheelInfo.BG_BLUE).
 */
public class WidgetStore {
    private final Context context;

    public WidgetStore(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** 0 when the name is null or no drawable has it. */
    public int getDrawableId(String name) {
        if (name == null || name.isEmpty()) {
            return 0;
        }
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}

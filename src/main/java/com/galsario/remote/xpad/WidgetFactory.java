package com.galsario.remote.xpad;

import android.text.InputFilter;
import android.text.SpannableStringBuilder;

/**
 * Shared pieces of the gamepad widgets.
 */
public final class WidgetFactory {
    private WidgetFactory() {
    }

    /**
     * Filters for the editor's text fields. Widget names and titles are saved as profile XML
     * attributes, where control characters are not allowed, so they are dropped as typed.
     */
    public static InputFilter[] getInputFilters() {
        return new InputFilter[]{(source, start, end, dest, dstart, dend) -> {
            SpannableStringBuilder kept = null;
            for (int i = end - 1; i >= start; i--) {
                if (Character.isISOControl(source.charAt(i))) {
                    if (kept == null) {
                        kept = new SpannableStringBuilder(source, start, end);
                    }
                    kept.delete(i - start, i - start + 1);
                }
            }
            return kept;
        }};
    }
}

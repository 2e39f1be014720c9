/*
 * Display helpers for lists. highlight colours occurrences of a search key in a TextView with
 * ForegroundColorSpans, and scrollToPosition moves a RecyclerView so a given row shows at the top.
 */
package com.galsario.remote.utils;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Locale;

public final class HighlightUtils {
    public static final int DEFAULT_COLOR = Color.parseColor("#FF2D7FF9");

    private HighlightUtils() {
    }

    /**
     * Shows text with the matches of key coloured (0 picks the default colour). With all false
     * only the first match is coloured. An empty key shows the plain text.
     */
    public static void highlight(TextView view, String text, String key, int color, boolean ignoreCase, boolean all) {
        if (text == null) {
            view.setText(null);
            return;
        }
        if (key == null || key.isEmpty()) {
            view.setText(text);
            return;
        }
        SpannableString span = new SpannableString(text);
        // Both strings are lower-cased only to find match positions; the spans go on the original
        // text, so its own case stays on screen.
        String hay = ignoreCase ? text.toLowerCase(Locale.ROOT) : text;
        String needle = ignoreCase ? key.toLowerCase(Locale.ROOT) : key;
        int from = 0;
        int idx;
        while ((idx = hay.indexOf(needle, from)) >= 0) {
            span.setSpan(new ForegroundColorSpan(color == 0 ? DEFAULT_COLOR : color), idx, idx + needle.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (!all) {
                break;
            }
            // The search resumes after the end of each match, so matches never overlap: key "aa"
            // in "aaaa" colours 0–2 and 2–4, never 1–3.
            from = idx + needle.length();
        }
        view.setText(span);
    }

    /** Scrolls so the item is at the top. */
    public static void scrollToPosition(RecyclerView recyclerView, int position) {
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        // LinearLayoutManager and its subclasses can pin the row at offset 0, the top edge; other
        // managers fall back to plain scrolling, which only brings the row into view.
        if (lm instanceof LinearLayoutManager) {
            ((LinearLayoutManager) lm).scrollToPositionWithOffset(position, 0);
        } else {
            recyclerView.scrollToPosition(position);
        }
    }
}

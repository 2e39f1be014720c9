/*
 * Builds one equal-width button per KEYS entry in a single horizontal row. CTRL and ALT only flip
 * their activated state, which readSpecialButton reports and then clears. Every other button
 * passes its key name to the listener.
 */
package com.galsario.terminal.view.extrakeys;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

/**
 * A row of keys a soft keyboard lacks: ESC, TAB, CTRL, ALT, arrows, HOME, END, PGUP, PGDN. CTRL
 * and ALT stay held until read; the others go to the listener.
 */
public class ExtraKeysView extends LinearLayout {
    /**
     * The array order is the on-screen order. The listener receives these names, not the labels,
     * and readSpecialButton takes them too.
     */
    public static final String[] KEYS = {"ESC", "TAB", "CTRL", "ALT", "LEFT", "UP", "DOWN", "RIGHT",
            "HOME", "END", "PGUP", "PGDN"};
    /**
     * Display text for keys shown as arrows; a key absent from this map shows its name.
     */
    private static final Map<String, String> LABELS = new HashMap<>();

    static {
        LABELS.put("LEFT", "\u2190");
        LABELS.put("UP", "\u2191");
        LABELS.put("DOWN", "\u2193");
        LABELS.put("RIGHT", "\u2192");
    }

    public interface Listener {
        void onExtraKey(String key);
    }

    /**
     * Holds only CTRL and ALT, keyed by name.
     */
    private final Map<String, Button> toggles = new HashMap<>();
    private Listener listener;

    public ExtraKeysView(Context context) {
        this(context, null);
    }

    public ExtraKeysView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (final String key : KEYS) {
            Button button = new Button(context, null, android.R.attr.buttonBarButtonStyle);
            button.setText(LABELS.containsKey(key) ? LABELS.get(key) : key);
            button.setAllCaps(false);
            button.setGravity(Gravity.CENTER);
            button.setMinWidth(0);
            button.setMinimumWidth(0);
            button.setPadding(0, 0, 0, 0);
            if ("CTRL".equals(key) || "ALT".equals(key)) {
                toggles.put(key, button);
                // Each tap toggles, so a second tap releases the key before anything reads it.
                button.setOnClickListener(v -> v.setActivated(!v.isActivated()));
            } else {
                button.setOnClickListener(v -> {
                    // Taps before a listener is set are dropped.
                    if (listener != null) {
                        listener.onExtraKey(key);
                    }
                });
            }
            // Zero width with weight 1 splits the row's width equally among all buttons.
            addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
    }

    public void setExtraKeysListener(Listener listener) {
        this.listener = listener;
    }

    /** Whether CTRL or ALT is held; reading releases it. */
    public boolean readSpecialButton(String key) {
        Button button = toggles.get(key);
        // Names other than CTRL and ALT always read false.
        if (button == null || !button.isActivated()) {
            return false;
        }
        button.setActivated(false);
        return true;
    }
}

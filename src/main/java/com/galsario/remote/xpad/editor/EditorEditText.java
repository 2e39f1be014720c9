package com.galsario.remote.xpad.editor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;

import com.galsario.remote.xpad.WidgetFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Editor text field that:
 * <ul>
 *     <li>ignores drag-started events: {@link #dispatchDragEvent(DragEvent)}</li>
 *     <li>drops its focus when the back key is pressed: {@link #onKey(View, int, KeyEvent)}</li>
 * </ul>
 */
public class EditorEditText extends AppCompatEditText implements View.OnKeyListener {
    private static final Logger LOG = LoggerFactory.getLogger("ST-XPad");

    public EditorEditText(@NonNull Context context) {
        this(context, null);
    }

    public EditorEditText(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditorEditText(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // setFilters replaces the whole filter array, so any filter set earlier, such as a
        // maxLength from XML attributes, is dropped.
        setFilters(WidgetFactory.getInputFilters());
        // Registers itself so the back key reaches onKey below.
        setOnKeyListener(this);
    }

    /**
     * Returning false to ACTION_DRAG_STARTED declines the whole drag, so no later events of that
     * drag reach this field; the short-circuit also skips super for it.
     */
    @Override
    public boolean dispatchDragEvent(DragEvent event) {
        /** Ignore drag-started events */
        return event.getAction() != DragEvent.ACTION_DRAG_STARTED && super.dispatchDragEvent(event);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        /** Clear focus on back key press */
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (v.hasFocus()) {
                v.clearFocus();
            }
        }
        // The key is never consumed, so normal back handling still runs after focus is cleared.
        return false;
    }
}

package com.galsario.remote.preference.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceViewHolder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.galsario.remote.R;

/**
 * List preference that shows a text for the current value in its widget view.
 */
public class WidgetListPreference extends ListPreference {

    private static final Logger LOG = LoggerFactory.getLogger("ST-View");

    private TextView valueView;

    public WidgetListPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setWidgetLayoutResource(R.layout.preference_widget_text);
    }


    /**
     * Finds val among the entry values and shows the entry at the same index. Null or
     * unmatched input leaves the text unchanged. entries must be at least as long as entryValues and
     * valueView must be set.
     */
    private void updateValueView(String val) {
        if (val == null) {
            return;
        }
        CharSequence[] entryValues = getEntryValues();
        CharSequence[] entries = getEntries();
        boolean found = false;
        String value = "";
        for (int i = 0 ; i < entryValues.length ; i++) {
            if (val.equals(entryValues[i])) {
                value = entries[i].toString();
                found = true;
                break;
            }
        }
        if (found) {
            valueView.setText(value);
        }

    }

    @Override
    public boolean callChangeListener(Object newValue) {
        // The view is updated whatever super returns; newValue must be a String.
        boolean accepted = super.callChangeListener(newValue);
        updateValueView((String) newValue);
        return accepted;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        valueView = (TextView) holder.findViewById(R.id.widget_text);
        updateValueView(getValue());
    }


    public WidgetListPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWidgetLayoutResource(R.layout.preference_widget_text);
    }

    public WidgetListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWidgetLayoutResource(R.layout.preference_widget_text);
    }

}

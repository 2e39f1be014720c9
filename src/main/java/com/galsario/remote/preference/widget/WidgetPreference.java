/*
 * A Preference that shows a status string in a small text widget from preference_widget_text.
 * setStatus stores the string and requests a rebind. Each bind then finds the widget_text view and
 * writes the stored status into it.
 */
package com.galsario.remote.preference.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.galsario.remote.utils.ObjectUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.galsario.remote.R;

public class WidgetPreference extends Preference {
    private final Logger logger  = LoggerFactory.getLogger("ST-Main");

    private String status;
    /**
     * The view from the most recent bind, which is replaced on every bind.
     */
    private TextView statusView;

    public WidgetPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr,defStyleRes);
        setWidgetLayoutResource(R.layout.preference_widget_text);
    }


    /**
     * The status may be set before any view exists; onBindViewHolder applies it later.
     */
    private void updateStatusView() {
        if (statusView != null) {
            statusView.setText(status);
        }
    }



    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // The lookup is repeated on every bind because the holder may give a different row view
        // each time.
        statusView = (TextView) holder.findViewById(R.id.widget_text);
        updateStatusView();
    }


    public WidgetPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWidgetLayoutResource(R.layout.preference_widget_text);
    }

    public WidgetPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWidgetLayoutResource(R.layout.preference_widget_text);
    }

    public WidgetPreference(Context context) {
        super(context);
        setWidgetLayoutResource(R.layout.preference_widget_text);
    }


    public void setStatus(String status) {
        // Only a real change notifies; the view picks up the new status on the next bind.
        if (!ObjectUtils.isEqual(this.status, status)) {
            this.status = status;
            notifyDependencyChange(shouldDisableDependents());
            notifyChanged();
        }
    }


    /**
     * Null until the first bind.
     */
    public TextView getStatusView() {
        return statusView;
    }


}

package com.galsario.remote.preference.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.galsario.remote.R;
import com.galsario.remote.utils.ObjectUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;


/**
 * Preference with a status text, a progress bar and a container. Their state is kept in fields and
 * applied to the views on each bind.
 */
public class UpdatePreference extends Preference {
    private final Logger logger  = LoggerFactory.getLogger("ST-Main");

    private String status;
    private TextView statusView;

    private ProgressBar progressBar;
    private boolean progressBarVisible;
    private View container;
    private boolean containerVisible;

    public UpdatePreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr,defStyleRes);
        setWidgetLayoutResource(R.layout.update_preference_widget);
    }


    /**
     * Needs container and progressBar bound; only the status view is null-checked. Both are GONE
     * until their visible flags are set to true.
     */
    private void refreshViews() {
        if (statusView != null) {
            statusView.setText(status);
        }
        container.setVisibility(containerVisible? View.VISIBLE : View.GONE);
        progressBar.setVisibility(progressBarVisible? View.VISIBLE : View.GONE);
    }



    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // View references are refreshed on every bind, so the setters below only store state.
        statusView = (TextView) holder.findViewById(R.id.widget_text);
        progressBar = (ProgressBar) holder.findViewById(R.id.update_progress);
        container = holder.findViewById(R.id.update_container);
        refreshViews();
        TextView textView = (TextView) holder.findViewById(android.R.id.summary);
        // Summary is cast without a null check and recolored after the superclass bind.
        textView.setTextColor(getContext().getResources().getColor(R.color.preference_summary));
    }


    public UpdatePreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWidgetLayoutResource(R.layout.update_preference_widget);
    }

    public UpdatePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWidgetLayoutResource(R.layout.update_preference_widget);
    }

    public UpdatePreference(Context context) {
        super(context);
        setWidgetLayoutResource(R.layout.update_preference_widget);
    }

    public void setStatus(String status) {
        // Only a real change notifies; the views pick up the new state on the next bind.
        if (!ObjectUtils.isEqual(this.status, status)) {
            this.status = status;
            notifyDependencyChange(shouldDisableDependents());
            notifyChanged();
        }
    }

    public void setContainerVisible(boolean visible) {
        if (containerVisible != visible) {
            containerVisible = visible;
            notifyDependencyChange(shouldDisableDependents());
            notifyChanged();
        }
    }

    public void setProgressBarVisible(boolean visible) {
        if (progressBarVisible != visible) {
            progressBarVisible = visible;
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

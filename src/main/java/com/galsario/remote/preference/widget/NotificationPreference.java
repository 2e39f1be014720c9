/*
 * The four constructors set the notification_preference layout. The setters store text, color and
 * icon and call notifyChanged only when a value actually changes. onBindViewHolder then copies the
 * stored values into the notification_text and notification_icon views.
 */
package com.galsario.remote.preference.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.galsario.remote.R;
import com.galsario.remote.utils.ObjectUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Preference showing a text and an icon, both held here and pushed into the views on each bind.
 */
public class NotificationPreference extends Preference {

    private final Logger logger = LoggerFactory.getLogger("ST-Main");

    private String text;
    /**
     * Boxed so that null means the layout's own text color is kept.
     */
    private Integer textColor;
    /**
     * Null until setIconRes is called; while null, the layout's own image stays.
     */
    private Integer iconRes;

    public NotificationPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr,defStyleRes);
        // Every constructor passes the same notification_preference layout id to setLayoutResource.
        setLayoutResource(R.layout.notification_preference);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        TextView notificationTextView = (TextView) holder.findViewById(R.id.notification_text);
        // If the layout lacks either view, that view's part of the binding is skipped.
        if (notificationTextView != null) {
            notificationTextView.setText(text);
            if (textColor != null) {
                notificationTextView.setTextColor(textColor);
            }
        }
        ImageView iconView = (ImageView) holder.findViewById(R.id.notification_icon);
        if (iconView != null) {
            if (iconRes != null) {
                iconView.setImageResource(iconRes);
            }
        }
    }


    public NotificationPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayoutResource(R.layout.notification_preference);
    }

    public NotificationPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.notification_preference);
    }

    public NotificationPreference(Context context) {
        super(context);
        setLayoutResource(R.layout.notification_preference);
    }

    public void setText(String text) {
        // Unchanged values return early, skipping the notifications.
        if (!ObjectUtils.isEqual(this.text, text)) {
            this.text = text;
            notifyDependencyChange(shouldDisableDependents());
            notifyChanged();
        }
    }

    public void setTextColor(int textColor) {
        // Comparing against a boxed value means the first call always notifies, since equals with
        // a null field is false.
        if (!Integer.valueOf(textColor).equals(this.textColor)) {
            this.textColor = textColor;
            notifyDependencyChange(shouldDisableDependents());
            notifyChanged();
        }
    }

    public void setIconRes(int res) {
        // Returns early only when an icon is already set and equals res, so the first call always
        // stores and notifies.
        if (this.iconRes != null && this.iconRes==res)
            return;
        this.iconRes = res;
        notifyDependencyChange(shouldDisableDependents());
        notifyChanged();
    }
}

package com.galsario.remote.preference.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.preference.SwitchPreference;
import androidx.preference.PreferenceViewHolder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Switch preference that can route item-view clicks to an OnInterceptClickListener.
 */
public class InterceptSwitchPreference extends SwitchPreference {
    private final Logger logger = LoggerFactory.getLogger("ST-Main");
    private View itemView;
    private OnInterceptClickListener mOnInterClickListener = null;

    public InterceptSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Notifies the intercept listener with the bound item view.
     */
    public void performInterceptClick() {
        // Fires only when both isEnabled() and isSelectable() are true and a listener exists. itemView is null until
        // the first bind.
        if (isEnabled() && isSelectable()) {
            if (null != mOnInterClickListener) {
                mOnInterClickListener.onClick(itemView);
            }
        }
    }

    /**
     * A new listener is wired to the item view only on the next bind; performInterceptClick uses it
     * at once.
     */
    public void setOnInterceptClickListener(OnInterceptClickListener onInterceptClickListener) {
        if (mOnInterClickListener != onInterceptClickListener) {
            mOnInterClickListener = onInterceptClickListener;
        }
    }

    public InterceptSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public InterceptSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterceptSwitchPreference(Context context) {
        super(context);
    }

    public interface OnInterceptClickListener {
        void onClick(View view);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        itemView = holder.itemView;
        // A click handler is installed only if a listener is already set at bind time.
        if (itemView != null && mOnInterClickListener != null)
            itemView.setOnClickListener(view -> {
                OnInterceptClickListener listener = mOnInterClickListener;
                if (listener != null) {
                    listener.onClick(view);
                }
            });

        TextView textView = (TextView) holder.findViewById(android.R.id.summary);
        if (textView != null) {
            // Makes links in the summary clickable; the transparent highlight hides the
            // pressed-link background.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setHighlightColor(Color.TRANSPARENT);
        }
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
    }
}

/*
 * Shows a login prompt banner near the bottom of a supplied ViewGroup and removes it on demand.
 * show inflates and attaches the view once, then only refreshes the account text on later calls.
 * hide detaches the view and forgets it, so the next show inflates a fresh one. The login button
 * calls the optional login listener, marks login as requested on the session channel and hides the
 * banner. Cancel calls its listener and hides without touching the channel.
 */
package com.galsario.remote.session;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.galsario.remote.R;

import com.galsario.remote.session.channel.SessionChannel;
import com.galsario.remote.utils.ViewUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoginBanner {
    private static final Logger logger = LoggerFactory.getLogger("ST-View");

    private View                         bannerView;
    /**
     * Listeners are read when a button is clicked, so setting them after show still takes effect.
     */
    private View.OnClickListener         loginListener;
    private View.OnClickListener         cancelListener;
    private final SessionChannel channel;

    public LoginBanner(SessionChannel channel) {
        this.channel = channel;
    }

    @UiThread
    public void hide(@NonNull ViewGroup viewGroup) {
        logger.trace("");
        // A second hide, or a hide before any show, returns here without touching the ViewGroup.
        if (bannerView == null) {
            return;
        }

        viewGroup.removeView(bannerView);

        bannerView = null;
    }

    public LoginBanner setCancelListener(View.OnClickListener cancelListener) {
        this.cancelListener = cancelListener;
        return this;
    }

    public LoginBanner setLoginListener(View.OnClickListener loginListener) {
        this.loginListener = loginListener;
        return this;
    }

    @UiThread
    public void show(@NonNull Context context, @Nullable String account, @NonNull ViewGroup viewGroup) {
        logger.trace("account:{}", account);

        // Click handlers capture the viewGroup given on this first call, so the buttons hide the
        // banner from that group even if later show calls pass another one.
        if (bannerView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            bannerView = inflater.inflate(R.layout.login_banner, viewGroup, false);

            Button loginButton = bannerView.findViewById(R.id.LOGIN_BUTTON);
            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    logger.trace("Login");
                    if (loginListener != null) {
                        loginListener.onClick(view);
                    }
                    channel.setLoginRequested(true);
                    hide(viewGroup);
                }
            });

            Button cancelButton = bannerView.findViewById(R.id.CANCEL_BUTTON);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    logger.trace("Cancel");
                    if (cancelListener != null) {
                        cancelListener.onClick(view);
                    }
                    hide(viewGroup);
                }
            });

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The 65 dp margin is converted to pixels for the current display, keeping the banner
            // above the bottom edge, and the two rules centre it horizontally at the parent's
            // bottom.
            layoutParams.bottomMargin = ViewUtils.dpToPx(context, 65);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            viewGroup.addView(bannerView, layoutParams);
        }

        TextView accountText = bannerView.findViewById(R.id.ACCOUNT_TEXT);
        // The account text is set on every call, but the view is only made visible here and never
        // hidden, so its initial visibility comes from the layout.
        accountText.setText(account);
        if (!TextUtils.isEmpty(account)) {
            accountText.setVisibility(View.VISIBLE);
        }
    }
}

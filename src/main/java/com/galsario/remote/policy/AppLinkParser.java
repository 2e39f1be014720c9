/*
 * Checks whether an intent action is one the app accepts and wraps a non-null URI in an
 * AppLinkInfo. The subclass hooks supply the source type and the provider handler that every
 * created link carries.
 */
package com.galsario.remote.policy;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.galsario.remote.applink.AppLinkInfo;
import com.galsario.remote.applink.AppLinkProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AppLinkParser {
    private static final Logger logger = LoggerFactory.getLogger("ST-Main");

    private static String chromeViewAction = "org.chromium.arc.intent.action.VIEW";

    private final static String supportedActions[] = {
            "android.intent.action.VIEW",
            "android.intent.action.MAIN",
            "android.intent.action.RUN",
            chromeViewAction,
    };

    public static boolean isSupportedAction(@Nullable final String pAction) {

        // A null or empty action counts as supported, so an intent that carries no action still
        // passes.
        if (TextUtils.isEmpty(pAction)) {
            return true;
        }

        // Actions are compared by exact string equality, so case or spacing differences are
        // rejected.
        for (String entry : supportedActions) {
            if (entry.equals(pAction))
                return true;
        }

        return false;
    }

    public AppLinkInfo  createLink(Uri data) {
        if (data == null)
            return null;

        logger.trace("{}", data.toString());

        // For example, with DefaultAppLinkParser the link gets source type 1 and a null handler.
        AppLinkInfo info = new AppLinkInfo(getSourceType(), data, getHandler());

        return info;
    }

    public abstract int getSourceType();
    public abstract AppLinkProvider.ProviderSource getHandler();
}

package com.galsario.remote.policy;

import android.text.TextUtils;

import com.galsario.remote.applink.AppLinkInfo;
import com.galsario.remote.utils.CategoryUtils;

/**
 * Helper class for checking action types on AppLinkInfo instances.
 */
public class AppLinkChecks {

    /**
     * True when any routing target exists. The order of the checks changes only which one
     * short-circuits, not the result.
     */
    public static boolean isOpenable(final AppLinkInfo link) {
        if (link == null)
            return false;

        if (hasHostName(link)
                || isWebLink(link)
                || isFileLink(link)
                || isCustomLink(link))
            return true;

        if (link.getPrimaryUri() != null)
            return true;

        // Here the alternate URI only has to be non-null. hasAltUri also rejects an empty string.
        if (link.getAltUri() != null)
            return true;

        return false;
    }

    public static boolean isWebLink(final AppLinkInfo link) {
        if (link == null)
            return false;

        // Web, custom and file links all require source type 1.
        return link.sourceType == 1
                && !TextUtils.isEmpty(link.getWebUrl());
    }

    public static boolean hasPrimaryUrl(final AppLinkInfo link) {
        if (link == null)
            return false;

        return link.getPrimaryUri() != null;
    }

    public static boolean hasAltUri(final AppLinkInfo link) {
        if (link == null)
            return false;

        return !TextUtils.isEmpty(link.getAltUri());
    }

    /**
     * The caller must pass a non-null link. The link needs a partial value, no extra value, and
     * either a primary or a non-empty alternate URI.
     */
    public static boolean isPartialLink(final AppLinkInfo link) {
        return !TextUtils.isEmpty(link.getPartialValue())
                && TextUtils.isEmpty(link.getExtraValue())
                && (link.getPrimaryUri() != null
                    || !TextUtils.isEmpty(link.getAltUri()));
    }

    public static boolean isCustomLink(final AppLinkInfo link) {
        if (link == null)
            return false;

        return link.sourceType == 1
                && !TextUtils.isEmpty(link.getCustomValue());
    }

    public static boolean hasHostName(final AppLinkInfo link) {
        if (link == null)
            return false;

        return !TextUtils.isEmpty(link.getHostName());
    }

    public static boolean isSshLink(final AppLinkInfo link) {
        if (link == null)
            return false;

        // Matches only the exact lowercase scheme "ssh".
        return link.getScheme() != null
                && "ssh".equals(link.getScheme());
    }

    public static boolean isValidTarget(final AppLinkInfo link) {
        if (link == null || link.getTarget() == null)
            return false;

        return CategoryUtils.isValidCategory(link.getTarget());
    }

    public static boolean isFileLink(final AppLinkInfo link) {
        if (link == null)
            return false;

        // Both the path and the name must be non-empty.
        return link.sourceType == 1
                && !TextUtils.isEmpty(link.getFilePath())
                && !TextUtils.isEmpty(link.getFileName());
    }
}

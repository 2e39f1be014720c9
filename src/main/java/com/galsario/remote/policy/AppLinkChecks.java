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
    public static boolean isAcceptable(final AppLinkInfo link) {
        if (link == null)
            return false;

        if (hasUuid(link)
                || isSessionRequest(link)
                || isAddComputer(link)
                || isCustomToken(link))
            return true;

        if (link.getMacAddress() != null)
            return true;

        // Here the SOS code only has to be non-null. isSosCode also rejects an empty string.
        if (link.getSosCode() != null)
            return true;

        return false;
    }

    public static boolean isSessionRequest(final AppLinkInfo link) {
        if (link == null)
            return false;

        // Session, custom-token and add-computer links all require source type 1.
        return link.sourceType == 1
                && !TextUtils.isEmpty(link.getToken());
    }

    public static boolean isMacAddress(final AppLinkInfo link) {
        if (link == null)
            return false;

        return link.getMacAddress() != null && !hasUuid(link);
    }

    public static boolean isSosCode(final AppLinkInfo link) {
        if (link == null)
            return false;

        return !TextUtils.isEmpty(link.getSosCode());
    }

    public static boolean isCustomToken(final AppLinkInfo link) {
        if (link == null)
            return false;

        return link.sourceType == 1
                && !TextUtils.isEmpty(link.getCustomToken());
    }

    public static boolean hasUuid(final AppLinkInfo link) {
        if (link == null)
            return false;

        return !TextUtils.isEmpty(link.getUuid());
    }

    public static boolean isMacTarget(final AppLinkInfo link) {
        if (link == null)
            return false;

        // Matches only the exact lowercase session type "ssh".
        return link.getSessionType() != null
                && "ssh".equals(link.getSessionType());
    }

    public static boolean isServiceTarget(final AppLinkInfo link) {
        if (link == null || link.getTarget() == null)
            return false;

        return CategoryUtils.isSupported(link.getTarget());
    }

    public static boolean isAddComputer(final AppLinkInfo link) {
        if (link == null)
            return false;

        // Both the instruction code and the address must be non-empty.
        return link.sourceType == 1
                && !TextUtils.isEmpty(link.getInstructionCode())
                && !TextUtils.isEmpty(link.getAddress());
    }

    /**
     * Policy lets a pending link through when there is none or it names a target.
     */
    public static boolean isAllowed(final AppLinkInfo link) {
        return link == null || isAcceptable(link);
    }
}

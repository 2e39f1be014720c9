/*
 * Keeps notifications in static, process-wide state: a single current notification and a list that
 * is replaced as a whole. getAll prefers the current notification over the list. The has checks
 * and getFilteredNotifications work on that view. They drop null entries and entries whose GMT
 * "until" time has passed, and they split the rest into system alerts and other messages.
 */
package com.galsario.remote;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.galsario.fulong.json.FulongNotificationJson;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class NotificationStore {
    private static final Logger logger = LoggerFactory.getLogger("ST-Remote");

    /**
     * When non-null, this one notification hides the whole list from getAll and from every check
     * built on it.
     */
    private static FulongNotificationJson current = null;
    /**
     * Id of the message that getFilteredNotifications keeps apart and lists last among non-alerts.
     */
    public static final int PINNED_ID = 3360;
    private static List<FulongNotificationJson> notifications = new ArrayList<>();

    public static void clear() {
        current = null;
        notifications.clear();
    }

    /**
     * Returns null rather than an empty list when nothing is stored. The list branch returns the
     * stored list itself, so callers that change it change the store.
     */
    public static List<FulongNotificationJson> getAll() {
        if (current != null) {
            return Arrays.asList(current);
        } else if (!notifications.isEmpty()) {
            return notifications;
        } else {
            return null;
        }
    }

    /**
     * For alerts, returns every unexpired system notification with the highest id first. Otherwise
     * it returns at most two: the highest-id unexpired non-system message, then the PINNED_ID
     * message if present. Returns null when no unexpired entry of the requested kind exists.
     */
    public static List<FulongNotificationJson> getFilteredNotifications(boolean isAlert) {
        if (!hasKind(isAlert)) {
            return null;
        }

        List<FulongNotificationJson> notifications = getAll();
        if (notifications == null || notifications.size() == 0) {
            return null;
        }

        // Sorts getAll's list in place, so the stored list keeps descending id order afterwards.
        // For example, ids 5, 9, 3360, 7 become 3360, 9, 7, 5.
        Collections.sort(notifications, new ByIdComparator());

        List<FulongNotificationJson> result = new ArrayList<>();
        FulongNotificationJson specialMsg = null;
        if (isAlert) {
            for (FulongNotificationJson notification : notifications) {
                if (notification != null) {
                    if (!isExpired(notification)) {
                        // getKind must be non-null here, or equals throws.
                        if (notification.getKind().equals("system")) {
                            result.add(notification);
                        }
                    }
                }
            }
        } else {
            List<FulongNotificationJson> temp = new ArrayList<>();
            for (FulongNotificationJson notification : notifications) {
                if (notification != null) {
                    if (!isExpired(notification)) {
                        if (!notification.getKind().equals("system")) {
                            // The pinned message is held aside so it is never taken as the newest.
                            // For example, unexpired ids 3360, 9 and 7 give the result 9, then
                            // 3360.
                            if (notification.getId() == PINNED_ID) {
                                specialMsg = notification;
                            } else {
                                temp.add(notification);
                            }
                        }
                    }
                }
            }

            if (temp.size() > 0) {
                result.add(temp.get(0));
            }

            if (specialMsg != null) {
                result.add(specialMsg);
            }
        }

        return result;
    }

    /**
     * Parses until as "yyyy-MM-dd HH:mm:ss" in GMT. An unparseable or null value leaves validDate
     * null, which isAfter treats as not expired.
     */
    public static boolean isExpired(@NonNull FulongNotificationJson notification) {
        String expireDate = notification.getUntil();
        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        // GMT-0 is a zero offset, so until times are read the same way whatever the device time
        // zone is.
        sdf.setTimeZone(TimeZone.getTimeZone("GMT-0"));
        Date nowDate = new Date();
        Date validDate = null;

        try {
            validDate = sdf.parse(expireDate);
        } catch (ParseException e) {
            logger.error("ParseException:\n", e);
        } catch (Exception e) {
            logger.error("Exception:\n", e);
        }

        boolean expired = isAfter(nowDate, validDate);
        return expired;
    }

    @VisibleForTesting
    public static boolean isAfter(Date now, Date target) {
        boolean isExpired = false;
        if (now != null && target != null) {
            if (now.compareTo(target) > 0) {
                isExpired = true;
            }
        }
        return isExpired;
    }

    public static boolean hasAny() {
        return current != null || !notifications.isEmpty();
    }

    /**
     * True if any entry in getAll's view is non-null and unexpired.
     */
    public static boolean hasValid() {
        List<FulongNotificationJson> list = getAll();
        if (list != null) {
            for (FulongNotificationJson n : list) {
                if (n != null && !isExpired(n)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Does the same scan as hasValid for one kind only: true matches kind "system", and false
     * matches every other kind.
     */
    public static boolean hasKind(boolean system) {
        List<FulongNotificationJson> list = getAll();
        if (list != null) {
            for (FulongNotificationJson n : list) {
                if (n != null && !isExpired(n) && (system == n.getKind().equals("system"))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Null is ignored, so current can only be reset through clear().
     */
    public static void setCurrent(FulongNotificationJson current) {
        if (current == null) {
            return;
        }
        NotificationStore.current = current;
    }

    /**
     * Copies the entries into the held list, so later changes to the caller's list do not reach
     * the store. Null just empties it.
     */
    public static void setNotifications(List<FulongNotificationJson> notifications) {
        NotificationStore.notifications.clear();
        if (notifications != null) {
            NotificationStore.notifications.addAll(notifications);
        }
    }

    /**
     * Orders by id, descending: a higher id compares as smaller, so it comes first.
     */
    public static class ByIdComparator implements Comparator<FulongNotificationJson> {
        @Override
        public int compare(FulongNotificationJson first, FulongNotificationJson second) {
            int firstValue = first.getId();
            int secondValue = second.getId();
            if (secondValue < firstValue) {
                return -1;
            } else if (secondValue > firstValue) {
                return 1;
            } else {
                return 0;
            }
        }
    }
}

/*
 * Sorts ServerItem rows: setSort stores a sort key and order, compare asks compareBy for the
 * primary key, falls back to StringUtils.compare on the names, then negates when descending. The
 * getters hand the choice back in the string form setSort accepts.
 */
package com.galsario.remote.utils;

import com.galsario.remote.bean.ServerInfo;
import com.galsario.remote.serverlist.ServerItem;

import java.util.Comparator;

/**
 * Orders the computer list by the sort the user picked: name, OS, status (in session, online,
 * offline) or favorites first; ties fall back to the name. Descending reverses the whole order.
 * The sort values are those SortPopupWindow and UserPrefs store.
 */
public class ServerListComparator implements Comparator<ServerItem> {
    public static final String SORT_BY_NAME = "SORT_BY_COMPUTER_NAME";
    public static final String SORT_BY_OS = "SORT_BY_COMPUTER_OS";
    public static final String SORT_BY_STATUS = "SORT_BY_COMPUTER_STATUS";
    public static final String SORT_BY_FAVORITES = "SORT_BY_COMPUTER_FAVORITES";
    public static final String SORT_DESCENDING = "SORT_IN_Descending_ORDER";

    /**
     * A value that matches no case in compareBy, including an unknown stored string, leaves plain
     * name order.
     */
    private String sortBy = SORT_BY_NAME;
    private boolean descending;

    /**
     * Any order string other than SORT_DESCENDING, null included, means ascending.
     */
    public void setSort(String sortBy, String order) {
        this.sortBy = sortBy != null ? sortBy : SORT_BY_NAME;
        this.descending = SORT_DESCENDING.equals(order);
    }

    public String getSortType() {
        return sortBy;
    }

    public String getSortOrder() {
        return descending ? SORT_DESCENDING : null;
    }

    @Override
    public int compare(ServerItem a, ServerItem b) {
        int ret = compareBy(a, b);
        if (ret == 0) {
            ret = StringUtils.compare(name(a), name(b));
        }
        // Negating after the tie-break reverses the names too, so items with equal status list
        // from Z to A when descending.
        return descending ? -ret : ret;
    }

    private int compareBy(ServerItem a, ServerItem b) {
        switch (sortBy) {
            case SORT_BY_OS:
                return Integer.compare(type(a), type(b));
            case SORT_BY_STATUS:
                // Comparing b before a puts higher states and favorites first in ascending order:
                // states 2 and 1 give -1, so the state-2 item leads.
                return Integer.compare(b.getState(), a.getState());
            case SORT_BY_FAVORITES:
                return Boolean.compare(b.isFavorite(), a.isFavorite());
            default:
                return 0;
        }
    }

    private static String name(ServerItem item) {
        ServerInfo info = item.getServerInfo();
        // Rows without ServerInfo get a null name, which StringUtils.compare sorts ahead of every
        // named row.
        return info != null ? info.getName() : null;
    }

    private static int type(ServerItem item) {
        ServerInfo info = item.getServerInfo();
        return info != null ? info.getServerType() : 0;
    }
}

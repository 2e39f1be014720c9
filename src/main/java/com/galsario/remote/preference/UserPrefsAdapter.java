/*
 * Adapts UserPrefs to PreferenceStore's integer-id interface, building its own UserPrefs for the
 * given account. getValue maps ids 1 to 13 onto UserPrefs getters, where odd and even ids in 1 to
 * 6 select the non-SOS and SOS variants. set handles only the two folder ids.
 */
package com.galsario.remote.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.galsario.remote.AccountItem;

public class UserPrefsAdapter implements PreferenceStore {
    private final UserPrefs userPrefs;

    public UserPrefsAdapter(Context context, AccountItem accountItem) {
        this.userPrefs = new UserPrefs(context, accountItem);
    }

    @Override
    public SharedPreferences getPrefs() {
        return userPrefs.getPrefs();
    }

    @Override
    public Object getValue(int id, Object defValue) {
        // defValue is not consulted; any id outside 1 to 13 returns null.
        switch (id) {
            case 1:
                return userPrefs.getFolder(false);
            case 2:
                return userPrefs.getFolder(true);
            case 3:
                return userPrefs.getSizeValue(false);
            case 4:
                return userPrefs.getSizeValue(true);
            case 5:
                return userPrefs.isSosOptionEnabled(false);
            case 6:
                return userPrefs.isSosOptionEnabled(true);
            case 7:
                return userPrefs.getMessageVersion();
            case 8:
                // Parses the stored timeout string; the default "30" gives 30, and a non-numeric
                // stored value throws NumberFormatException.
                return Integer.valueOf(userPrefs.getTimeoutSeconds());
            case 9:
                return userPrefs.getTabIndex();
            case 10:
                return userPrefs.getClipboardPush(true);
            case 11:
                return userPrefs.getClipboardPull(true);
            case 12:
                return userPrefs.getSyncPush(true);
            case 13:
                return userPrefs.getSyncCopy(true);
            default:
                return null;
        }
    }

    @Override
    public void set(int id, Object value) {
        // value is cast to String for ids 1 and 2, so a non-String value throws
        // ClassCastException; all other ids are ignored.
        switch (id) {
            case 1:
                userPrefs.setFolder(false, (String) value);
                break;
            case 2:
                userPrefs.setFolder(true, (String) value);
                break;
            default:
                break;
        }
    }
}

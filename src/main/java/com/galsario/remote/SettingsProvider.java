/*
 * Answers numbered setting lookups from an AppPreferences instance, mixing fixed Boolean answers
 * with values read from storage. get(int) switches on the id. A few ids read stored flags or a
 * string, and id 0 creates and persists a device id on first use. Id 31 builds a new
 * RemoteConfigProvider over the same preferences on each call, and unknown ids yield null.
 * set(int, Object) writes back only id 5, and get(5) reads the same flag, so a write through id 5
 * is seen by the next read.
 */
package com.galsario.remote;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.galsario.remote.preference.AppPreferences;
import com.galsario.remote.preference.PreferenceStore;
import com.galsario.remote.preference.UserPrefsAdapter;
import com.galsario.remote.utils.SystemInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SettingsProvider implements SettingsAccessor {

    static private final Logger LOGGER = LoggerFactory.getLogger("ST-Main");

    /**
     * Backing store for every stored answer. It is shared with the RemoteConfigProvider built for
     * id 31 and is handed out directly by getSharedPreferences.
     */
    private final AppPreferences prefs;
    /**
     * Serves as the Context for device-id generation and for resolving the USB white-list
     * preference key string.
     */
    private final RemoteApp remoteApp;

    public SettingsProvider(RemoteApp context, AppPreferences prefs) {
        this.remoteApp = context;
        this.prefs = prefs;
    }


    @Override
    public SharedPreferences getSharedPreferences() {
        return prefs.getPreferences();
    }

    @Override
    @NonNull
    public PreferenceStore createPreferences(Context context, AccountItem account) {
        // Builds a new adapter on each call; nothing here caches one per account.
        return new UserPrefsAdapter(context, account);
    }

    @Override
    public Object get(final int id) {
        // Return types differ by id: id 0 gives a String, id 31 gives the ProxyInfo, and the
        // rest give Booleans. Callers must cast according to the id.
        switch (id) {
            case 0: {
                // The stored id is read first so an id saved earlier is reused. Only a null or
                // empty value triggers generation, and the new value is written back so later
                // calls return the same id.
                String deviceId = prefs.getCryptoStore().getDevUuid();
                if (TextUtils.isEmpty(deviceId)) {
                    deviceId = SystemInfo.generateDeviceId(remoteApp);
                    prefs.getCryptoStore().setDevUuid(deviceId);
                }
                return deviceId;
            }

            case 1:
                return Boolean.FALSE;

            case 2:
                return Boolean.FALSE;

            case 3:
                return prefs.getFlagS7Default();

            case 4:
                return prefs.isFlagA6();

            case 5:
                return prefs.getFlagS7();

            case 6:
                return Boolean.TRUE;

            case 7:
                return Boolean.TRUE;

            case 8:
                return Boolean.TRUE;

            case 9:
                return Boolean.TRUE;

            case 10:
                return Boolean.FALSE;

            case 11:
                return Boolean.FALSE;

            case 12:
                return Boolean.TRUE;

            case 13:
                return Boolean.TRUE;

            case 14:
                return Boolean.TRUE;

            case 15:
                return Boolean.TRUE;

            case 16:
                return Boolean.TRUE;

            case 17:
                return Boolean.FALSE;

            case 18:
                return Boolean.TRUE;

            case 19:
                return Boolean.TRUE;

            case 20:
                return Boolean.TRUE;

            case 21:
                return prefs.isFlagZ6();

            case 22:
                return prefs.isFlagT7();

            case 23:
                return Boolean.TRUE;

            case 24:
                return Boolean.TRUE;

            case 25:
                return Boolean.TRUE;

            case 26:
                return Boolean.TRUE;

            case 27:
                return Boolean.TRUE;

            case 28:
                return prefs.isFlagD6();

            case 29:
                return prefs.isFlagP7();

            case 30:
                return Boolean.TRUE;

            case 31:
                return new com.galsario.remote.session.RemoteConfigProvider(prefs).getProxyInfo();

            case 32:
                return prefs.getFlagP7Boxed();

            case 33:
                return prefs.getFlagJ7();

            case 34:
                return prefs.getFlagL7();

            case 35:
                return Boolean.TRUE;

            case 36:
                // The key text comes from resources; the result is null when nothing is stored
                // under that key.
                return prefs.getPreferences().getString(remoteApp.getString(R.string.pref_key_usb_white_list), null);

            case 37:
                return prefs.isEnableDevelopment();

            // Ids outside 0 to 37 return null, so callers must handle a missing answer.
            default:
                return null;
        }
    }

    @Override
    public void set(final int id, Object object) {
        switch (id) {
            // Only id 5 is writable, and its value must be a Boolean or the cast throws
            // ClassCastException; writes to any other id are ignored without notice.
            case 5:
                prefs.setFlagS7((Boolean) object);
                break;

            default:
                break;

        }
    }
}

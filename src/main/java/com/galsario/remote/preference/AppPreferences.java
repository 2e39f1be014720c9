/*
 * Keeps the app's settings as key/value pairs in the default SharedPreferences of the application
 * context and serves them through typed getters and setters. Several of these also serve the host,
 * chat, compatibility and file-conflict interfaces the class implements. Every getter supplies its
 * own default, so an unset key reads the same as a stored default; getFlagS7 alone tells the two
 * apart with contains(). Setters go through apply(), so readers in the same process see the new
 * value at once while the disk write happens later. Account, password, device-id and
 * proxy-credential values go to the nested encrypted store instead, and migrateLegacyPreferences
 * hands both stores to a migration helper.
 */
package com.galsario.remote.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

import com.galsario.chat.preference.ChatPreference;
import com.galsario.cmpt.preference.CmptPreference;
import com.galsario.file.preference.ConflictPolicyPreference;
import com.galsario.remote.R;
import com.galsario.remote.lookup.HostHolder;
import com.galsario.remote.security.LegacyCrypto;
import com.galsario.remote.utils.MessageUtils;
import com.galsario.remote.utils.ProxyUtils;
import com.galsario.remote.utils.SystemInfo;


import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.Key;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds the app's settings in the default SharedPreferences and keeps secret values in a separate
 * CryptoStore. Some keys are string constants here; others are read from string resources on every
 * call. A stored value is only found again while its key text stays the same.
 */
public class AppPreferences implements ConflictPolicyPreference, ChatPreference, CmptPreference, HostHolder {
    /**
     * Public key text that code outside this class can read or write directly; the literal, not
     * the field name, locates the stored value.
     */
    public static final String IME_PREDICTION_KEY = "SP_KEY_IME_PREDICTION";

    private final static String ASK_SHARE_LATER_KEY = "ASK_SHARE_LATER";

    public static final String AUTO_POPUP_KEYBOARD_KEY = "SP_KEY_AUTO_POPUP_KEYBOARD";

    private static final String TRUST_DEVICE_KEY = "SP_KEY_TRUST_DEVICE";

    private final static String ENABLE_EXPERIMENTAL_KEY = "KEY_ENABLE_EXPERIMENTAL";

    private static final String ENABLE_DEVELOPMENT_KEY = "KEY_ENABLE_DEVELOPMENT";

    public static final String ENABLE_GLOBAL_LOOKUP_KEY = "KEY_ENABLE_GLOBAL_LOOKUP";

    private static final String ENABLE_HOST_NAME_VERIFY_KEY = "KEY_ENABLE_HOST_NAME_VERIFY";

    private final static String LOGIN_MODE_KEY = "SP_KEY_LOGIN_MODE";

    private static final String LOGIN_WEB_AUTO_DISMISS_KEY = "SP_KEY_LOGIN_WEB_AUTO_DISMISS";

    private final static String ENABLE_PROXY_KEY = "KEY_ENABLE_PROXY";

    private final static String AGREE_APP_PRIVACY_KEY = "SP_KEY_AGREE_APP_PRIVACY";

    private final static String AGREE_LOGIN_PRIVACY_KEY = "SP_KEY_AGREE_LOGIN_PRIVACY";

    private final static String SYS_MSG_ID_KEY = "SP_KEY_SYS_MSG_ID";

    private final static String UPDATE_SKIP_VERSION_KEY = "SP_KEY_UPDATE_SKIP_VERSION";

    private final static String UPDATE_TIME_KEY = "SP_KEY_UPDATE_TIME";

    private final static String CUSTOM_FQDN_KEY = "SP_KEY_CUSTOM_FQDN";

    /**
     * The deprecated keys are still the entry names the nested encrypted store uses for its
     * account, password, device-id and proxy values, so their text must stay as it is.
     */
    @Deprecated
    public static final String DEV_UUID_KEY = "SP_KEY_DEV_UUID";

    @Deprecated
    public static final String CLOUD_PWD_ENHANCED_KEY = "SP_KEY_CLOUD_PWD_ENHANCED";

    @Deprecated
    public static final String ACCOUNT_KEY = "SP_KEY_ACCOUNT";

    @Deprecated
    public static final String CLOUD_TEMP_PWD_KEY = "SP_KEY_CLOUD_TEMP_PWD";

    @Deprecated
    public static final String ACCOUNT_TEMP_KEY = "SP_KEY_ACCOUNT_TEMP";

    @Deprecated
    public static final String PROXY_AUTH_USERNAME_KEY = "SP_KEY_PROXY_AUTH_USERNAME";

    @Deprecated
    public static final String PROXY_AUTH_PASSWORD_KEY = "SP_KEY_PROXY_AUTH_PASSWORD";

    private static final String STAY_LOGIN_KEY = "SP_KEY_STAY_LOGIN";

    private final static String LOGIN_FIRST_KEY = "SP_KEY_LOGIN_FIRST";

    private final static String ANYWHERE_UPSELL_SHOW_KEY = "SP_KEY_ANYWHERE_UPSELL_SHOW";

    private final static String TIMES_KEY = "TIMES";

    private final static String FIRST_RUN_KEY = "FIRSTRUN";

    public static final String SHOW_OFFLINE_KEY = "SP_KEY_SHOW_OFFLINE";

    private final static String STB_NOTIFICATION_SHOWN_KEY = "SP_KEY_STB_NOTIFICATION_SHOWN";

    private final static String ASK_RATING_KEY = "ASK_RATING";

    private final static String ASK_RATING_LATER_KEY = "ASK_RATING_LATER";

    private final static String ASK_SHARE_KEY = "ASK_SHARE";

    private final static String HAS_SHOW_PRICE_ALERT_KEY = "SP_KEY_HAS_SHOW_PRICE_ALERT";

    private static final String PACKAGE_KEY = "SP_KEY_PACKAGE_KEY";
    private static final String FLAG_N7_KEY = "SP_KEY_FLAG_N7";
    private static final String FLAG_S7_KEY = "SP_KEY_FLAG_S7";
    private static final String FLAG_A6_KEY = "SP_KEY_FLAG_A6";
    private static final String FLAG_Z6_KEY = "SP_KEY_FLAG_Z6";
    private static final String FLAG_T7_KEY = "SP_KEY_FLAG_T7";
    private static final String FLAG_D6_KEY = "SP_KEY_FLAG_D6";
    private static final String FLAG_P7_KEY = "SP_KEY_FLAG_P7";
    private static final String FLAG_P7_BOXED_KEY = "SP_KEY_FLAG_P7_BOXED";
    private static final String FLAG_J7_KEY = "SP_KEY_FLAG_J7";
    private static final String FLAG_L7_KEY = "SP_KEY_FLAG_L7";
    private static final String DEVICE_ID_KEY = "SP_KEY_DEVICE_ID";
    private static final String STREAM_QUALITY_KEY = "SP_KEY_STREAM_QUALITY";
    private static final String ACCOUNT_TYPE_KEY = "SP_KEY_ACCOUNT_TYPE";
    private static final String AUTO_CONNECT_KEY = "SP_KEY_AUTO_CONNECT";
    private static final String SESSION_NOTE_KEY = "SP_KEY_SESSION_NOTE";
    private static final String GUEST_MODE_KEY = "SP_KEY_GUEST_MODE";
    private static final String LOW_LATENCY_KEY = "SP_KEY_LOW_LATENCY";
    private static final String NETWORK_DEGRADATION_KEY = "SP_KEY_NETWORK_DEGRADATION";
    private static final String USE_HTTPS_CONN_KEY = "SP_KEY_USE_HTTPS_CONN";
    private static final String DEVICE_SWITCH_KEY = "SP_KEY_DEVICE_SWITCH";
    private static final String DEV_BACKEND_KEY = "SP_KEY_DEV_BACKEND";
    private static final String UPDATE_MODE_KEY = "SP_KEY_UPDATE_MODE";

    /**
     * One logger serves both this class and the nested store, which reports every failure to build
     * its backing preferences through it.
     */
    private static final Logger LOG = LoggerFactory.getLogger("ST-Main");

    /**
     * Default SharedPreferences of the application context; getPreferences returns this same
     * instance and the migration reads from it.
     */
    private final SharedPreferences prefs;

    /**
     * Taken from the context passed in and used on every call to resolve resource-based key text
     * and array defaults, so each such getter costs a resource lookup.
     */
    private final Resources resources;

    /**
     * Built once in the constructor and never replaced; its own backing preferences may be null.
     */
    private final CryptoStore secretStore;

    public AppPreferences(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        resources = context.getResources();
        // Building the store sets up keys inside the constructor, so creating an AppPreferences
        // can be slow and may log errors, but that step does not throw.
        secretStore = new EncryptedPreferenceStore(context);
    }

    public boolean isSupported() {
        return true;
    }

    /**
     * Interface
     */
    @Override
    public void setHost(String fqdn) {
        // Passing null makes putString drop the key, so getHost then returns null again.
        prefs.edit().putString(CUSTOM_FQDN_KEY, fqdn).apply();
    }

    @Override
    public String getHost() {
        // Null when no custom host was ever stored, so callers need their own fallback.
        return prefs.getString(CUSTOM_FQDN_KEY, null);
    }

    public void setSysMsgId(int id) {
        prefs.edit().putInt(SYS_MSG_ID_KEY, id).apply();
    }

    public int getSysMsgId() {
        // Zero until setSysMsgId stores an id.
        return prefs.getInt(SYS_MSG_ID_KEY, 0);
    }

    public void setTimes(int times) {
        prefs.edit().putInt(TIMES_KEY, times).apply();
    }

    public int getTimes() {
        // Zero until setTimes stores a count; this class never increments it itself.
        return prefs.getInt(TIMES_KEY, 0);
    }

    public void setFirstRun(Boolean run) {
        // A null Boolean is unboxed for putBoolean and throws NullPointerException, whereas
        // setStayLogin and setTrustDevice treat null as removal.
        prefs.edit().putBoolean(FIRST_RUN_KEY, run).apply();
    }

    public Boolean getFirstRun() {
        // Defaults to true, so a fresh install counts as a first run until setFirstRun(false) is
        // stored.
        return prefs.getBoolean(FIRST_RUN_KEY, true);
    }

    public void setStayLogin(Boolean login) {
        // Null removes the entry, so getStayLogin falls back to its default of true rather than
        // false.
        if (login == null) { prefs.edit().remove(STAY_LOGIN_KEY).apply(); return; }
        prefs.edit().putBoolean(STAY_LOGIN_KEY, login).apply();
    }

    public Boolean getStayLogin() {
        return prefs.getBoolean(STAY_LOGIN_KEY, true);
    }

    public void setTimeoutMillis(String value) {
        // Stored as text under a resource-named key; getTimeoutMillis parses it back, so a value
        // that is not a whole number only shows up there, as the 60000 fallback.
        prefs.edit().putString(resources.getString(R.string.pref_timeout), value).apply();
    }

    public void setUpdateSkipVersion(String version) {
        prefs.edit().putString(UPDATE_SKIP_VERSION_KEY, version).apply();
    }

    public String getUpdateSkipVersion() {
        // Empty string rather than null when no version was skipped, so callers can compare
        // without a null check.
        return prefs.getString(UPDATE_SKIP_VERSION_KEY, "");
    }

    public void setUpdateTime(long time) {
        prefs.edit().putLong(UPDATE_TIME_KEY, time).apply();
    }

    public long getUpdateTime() {
        // Zero when never recorded; the unit is whatever the caller passed to setUpdateTime.
        return prefs.getLong(UPDATE_TIME_KEY, 0);
    }

    public void setExperimentalEnabled(boolean enable) {
        prefs.edit().putBoolean(ENABLE_EXPERIMENTAL_KEY, enable).apply();
    }

    public boolean isEnableExperimental() {
        // Defaults to false, as does isEnableDevelopment, so both stay off on a fresh install.
        return prefs.getBoolean(ENABLE_EXPERIMENTAL_KEY, false);
    }

    public void setEnableDevelopment(boolean enable) {
        prefs.edit().putBoolean(ENABLE_DEVELOPMENT_KEY, enable).apply();
    }

    public boolean isEnableDevelopment() {
        return prefs.getBoolean(ENABLE_DEVELOPMENT_KEY, false);
    }

    public boolean isEnableHostNameVerify() {
        // Key text comes from a string resource; false when nothing has been stored under it.
        return prefs.getBoolean(resources.getString(R.string.pref_key_host_name_verify), false);
    }

    public void setLoginMode(int mode) {
        prefs.edit().putInt(LOGIN_MODE_KEY, mode).apply();
    }

    public int getLoginMode() {
        // Integer mode stored by setLoginMode under a constant key, 0 when unset.
        return prefs.getInt(LOGIN_MODE_KEY, 0);
    }

    public String getLoginModeString() {
        // A separate text value under a resource-named key, not the int from setLoginMode; unset
        // gives "3".
        return prefs.getString(resources.getString(R.string.pref_login_mode), "3");
    }

    public int getLoginModeColor() {
        // Parses the stored text and indexes the colour array with it: unset gives "3" and thus
        // element 3, so the array needs at least four entries. Non-numeric text throws
        // NumberFormatException and an index past the end throws ArrayIndexOutOfBoundsException,
        // with no catch here.
        int mode = Integer.parseInt(getLoginModeString());
        return resources.getIntArray(R.array.login_mode_colors)[mode];
    }

    public int getLoginModeColor(int index) {
        // The index is not checked; a negative or too-large value throws
        // ArrayIndexOutOfBoundsException.
        return resources.getIntArray(R.array.login_mode_colors)[index];
    }

    public boolean isLoginWebAutoDismiss() {
        // Defaults to true until setLoginWebAutoDismiss stores a value.
        return prefs.getBoolean(LOGIN_WEB_AUTO_DISMISS_KEY, true);
    }

    public boolean isEnableProxyDefault() {
        // Same key as isEnableProxy with the opposite default, so the two disagree only while
        // nothing has been stored.
        return prefs.getBoolean(ENABLE_PROXY_KEY, true);
    }

    /**
     * Reads ENABLE_PROXY_KEY like isEnableProxyDefault, but false when unset.
     */
    public boolean isEnableProxy() {
        return prefs.getBoolean(ENABLE_PROXY_KEY, false);
    }

    public void setEnableProxy(boolean enable) {
        // Writes ENABLE_PROXY_KEY, a different entry from the resource key written by
        // setProxyEnabled, so neither setter changes what the other wrote.
        prefs.edit().putBoolean(ENABLE_PROXY_KEY, enable).apply();
    }

    public void setRecordLogEnabled(boolean value) {
        prefs.edit().putBoolean(resources.getString(R.string.pref_record_log), value).apply();
    }


    public boolean isDebugLogEnabled() {
        return prefs.getBoolean(resources.getString(R.string.debug_log_key), false);
    }

    public boolean isRecordLogEnabled() {
        // Reads the same resource key that setRecordLogEnabled writes; false until that has run.
        return prefs.getBoolean(resources.getString(R.string.pref_record_log), false);
    }

    public boolean isHardwareDecodeEnabled() {
        return prefs.getBoolean(resources.getString(R.string.pref_hardware_decode), false);
    }

    public void setProxyEnabled(boolean value) {
        prefs.edit().putBoolean(resources.getString(R.string.pref_proxy_enabled), value).apply();
    }

    public boolean isAutoUpdateEnabled() {
        // Unlike most resource-keyed flags here, this one defaults to true.
        return prefs.getBoolean(resources.getString(R.string.pref_auto_update), true);
    }

    public int getRetryCount() {
        // Kept as text, so it is read with getString and parsed below; unset falls back to "3".
        String retryCount = prefs.getString(resources.getString(R.string.pref_retry_count), "3");
        try {
            // Empty text is swapped for "3" before parsing; "5" gives 5, while "x" throws, is
            // logged and gives 3, so bad text never escapes this method.
            return Integer.valueOf(!TextUtils.isEmpty(retryCount) ? retryCount : "3");
        } catch (Exception e) {
            LOG.error("Exception:\n", e);
            return 3;
        }
    }

    public void setRetryCount(String modeStr) {
        // Stores the text unchecked; getRetryCount does the parsing and falls back to 3 on bad
        // input.
        prefs.edit().putString(resources.getString(R.string.pref_retry_count), modeStr).apply();
    }

    public long getExpireTime() {
        String expireTime = prefs.getString(resources.getString(R.string.pref_expire_time), "0");
        try {
            // Same pattern with a long: unset or empty text gives 0, "90000" gives 90000, and
            // "12a" is logged and gives 0.
            return Long.parseLong(!TextUtils.isEmpty(expireTime) ? expireTime : "0");
        } catch (Exception e) {
            LOG.error("Exception:\n", e);
            return 0L;
        }
    }

    public void setExpireTime(String value) {
        // Text is stored unchecked; getExpireTime parses it.
        prefs.edit().putString(resources.getString(R.string.pref_expire_time), value).apply();
    }


    public boolean isHintEnabled() {
        return prefs.getBoolean(resources.getString(R.string.pref_hint_enabled), false);
    }

    public void setUserName(String value) {
        prefs.edit().putString(resources.getString(R.string.pref_user_name), value).apply();
    }

    public String getUserName() {
        // Empty string when unset, never null.
        return prefs.getString(resources.getString(R.string.pref_user_name), "");
    }

    public Boolean getShowTips() {
        return prefs.getBoolean(resources.getString(R.string.pref_show_tips), false);
    }

    public void setDisplayMode(String value) {
        prefs.edit().putString(resources.getString(R.string.pref_key_dark_mode), value).apply();
    }

    public String getDisplayMode() {
        // The default is the first entry of display_mode_values, looked up on each call, so
        // reordering that array changes what an unset setting reads as.
        return prefs.getString(resources.getString(R.string.pref_key_dark_mode), resources.getStringArray(R.array.display_mode_values)[0]);
    }

    public void setRunBackground(String value) {
        prefs.edit().putString(resources.getString(R.string.pref_run_background), value).apply();
    }

    public String getRunBackground() {
        // Default is the second entry of run_background_values, so that array must hold at least
        // two entries; getRunBackgroundChat and getRunBackgroundCmpt use the same default under
        // their own keys.
        return prefs.getString(resources.getString(R.string.pref_run_background), resources.getStringArray(R.array.run_background_values)[1]);
    }

    public Boolean getSharedPrefsMigrated() {
        // False until some other code stores true under this resource key; this class has no
        // setter for it.
        return prefs.getBoolean(resources.getString(R.string.pref_shared_prefs_migrated), false);
    }

    public int getTimeoutMillis() {
        String timeout = prefs.getString(resources.getString(R.string.pref_timeout), "60000");
        // The initial 0 is never returned: the try assigns the parsed value and the catch assigns
        // 60000.
        int timeoutMillis = 0;
        try {
            // Unset or empty text becomes "60000" and "30000" gives 30000; text such as "30s", or
            // a number too large for an int such as "99999999999", throws, is logged and gives
            // 60000.
            timeoutMillis = Integer.valueOf(!TextUtils.isEmpty(timeout) ? timeout : "60000");
        } catch (Exception e) {
            LOG.error("Exception:\n", e);
            timeoutMillis = 60000;
        }
        return timeoutMillis;
    }

    public Boolean getKeepScreenOn() {
        // isAllowLockScreen returns the negation of this value.
        return prefs.getBoolean(resources.getString(R.string.pref_keep_screen_on), false);
    }

    public void setFullScreen(Boolean value) {
        // A null argument throws NullPointerException when unboxed for putBoolean.
        prefs.edit().putBoolean(resources.getString(R.string.pref_full_screen), value).apply();
    }

    public Boolean getFullScreen() {
        // Full screen defaults to true, unlike most resource-keyed flags here.
        return prefs.getBoolean(resources.getString(R.string.pref_full_screen), true);
    }

    public Boolean getShowAccount() {
        return prefs.getBoolean(resources.getString(R.string.pref_show_account), true);
    }

    public boolean isNotificationEnabled() {
        return prefs.getBoolean(resources.getString(R.string.pref_notification_enabled), true);
    }

    public boolean isVibrateEnabled() {
        return prefs.getBoolean(resources.getString(R.string.pref_vibrate_enabled), true);
    }

    public void setHasShownPriceAlert(Boolean value) {
        prefs.edit().putBoolean(HAS_SHOW_PRICE_ALERT_KEY, value).apply();
    }

    public Boolean getHasShownPriceAlert() {
        // False until setHasShownPriceAlert(true) is stored.
        return prefs.getBoolean(HAS_SHOW_PRICE_ALERT_KEY, false);
    }

    public boolean isSoundEnabled() {
        return prefs.getBoolean(resources.getString(R.string.pref_sound_enabled), false);
    }

    public boolean isAnalyticsEnabled() {
        return prefs.getBoolean(resources.getString(R.string.pref_analytics), false);
    }

    public Boolean getShowDebugInfo() {
        return prefs.getBoolean(resources.getString(R.string.pref_show_debug_info), false);
    }

    public void setTrustDevice(Boolean value) {
        // Null removes the entry, so getTrustDevice reads its default of false again.
        if (value == null) { prefs.edit().remove(TRUST_DEVICE_KEY).apply(); return; }
        prefs.edit().putBoolean(TRUST_DEVICE_KEY, value).apply();
    }

    @NonNull
    public CryptoStore getCryptoStore() {
        // Returns the one store built in the constructor; when that store has no backing
        // preferences, its getters return null or empty text rather than throwing.
        return secretStore;
    }

    public SharedPreferences getPreferences() {
        // The raw preferences: writes made through it land in the same entries these getters read.
        return prefs;
    }

    @Deprecated
    public void migrateLegacyPreferences(@NonNull LegacyCrypto legacyCrypto) {
        // Pairs the plain preferences with the encrypted store's preferences, which are null when
        // the store could not be built.
        PreferenceMigration result = new EncryptedPreferenceMigration(getPreferences(), getCryptoStore().getPreferencesOrNull());
        // Accumulated with |=, which always evaluates its right side, so every migration step runs
        // even after an earlier one reported true.
        boolean migrated = false;

        // migrate DEV_UUID
        migrated |= result.migrateEncrypted("SP_KEY_DEV_UUID", "SP_KEY_DEV_UUID", legacyCrypto);
        // These literals repeat the text of the deprecated key constants that the nested store
        // reads, so both must change together; SP_KEY_CLOUD_EMAIL has no constant in this class.
        migrated |= result.migrateEncrypted("SP_KEY_PROXY_AUTH_PASSWORD", "SP_KEY_PROXY_AUTH_PASSWORD", legacyCrypto);
        migrated |= result.migratePlain("SP_KEY_PROXY_AUTH_USERNAME", "SP_KEY_PROXY_AUTH_USERNAME");
        migrated |= result.migratePlain("SP_KEY_CLOUD_EMAIL", "SP_KEY_CLOUD_EMAIL");

        // Logs only when at least one step returned true; a run with nothing to move stays silent.
        if (migrated) {
            LOG.info("SharedPreference migrate successful");
        }
    }

    public void setAnywhereUpsellShow(Boolean show) {
        prefs.edit().putBoolean(ANYWHERE_UPSELL_SHOW_KEY, show).apply();
    }

    public Boolean getAnywhereUpsellShow() {
        // False until setAnywhereUpsellShow(true) is stored; a null argument to that setter throws
        // on unboxing.
        return prefs.getBoolean(ANYWHERE_UPSELL_SHOW_KEY, false);
    }

    public void setAgreeAppPrivacy(boolean agree) {
        prefs.edit().putBoolean(AGREE_APP_PRIVACY_KEY, agree).apply();
    }

    public boolean isAgreeAppPrivacy() {
        // False on a fresh install, so agreement must be stored once before this reads true.
        return prefs.getBoolean(AGREE_APP_PRIVACY_KEY, false);
    }

    public void setAgreeLoginPrivacy(boolean agree) {
        prefs.edit().putBoolean(AGREE_LOGIN_PRIVACY_KEY, agree).apply();
    }

    public boolean isAgreeLoginPrivacy() {
        // Kept apart from the app-wide agreement: each has its own key and neither setter touches
        // the other.
        return prefs.getBoolean(AGREE_LOGIN_PRIVACY_KEY, false);
    }

    public void setLoginFirst(Boolean first) {
        prefs.edit().putBoolean(LOGIN_FIRST_KEY, first).apply();
    }

    public Boolean getLoginFirst() {
        // Defaults to true until setLoginFirst stores a value.
        return prefs.getBoolean(LOGIN_FIRST_KEY, true);
    }

    public void setAutoPopupKeyboard(Boolean popup) {
        prefs.edit().putBoolean(AUTO_POPUP_KEYBOARD_KEY, popup).apply();
    }

    public Boolean getAutoPopupKeyboard() {
        // Defaults to true, whereas getImePrediction defaults to false.
        return prefs.getBoolean(AUTO_POPUP_KEYBOARD_KEY, true);
    }

    public void setImePrediction(Boolean prediction) {
        prefs.edit().putBoolean(IME_PREDICTION_KEY, prediction).apply();
    }

    public Boolean getImePrediction() {
        return prefs.getBoolean(IME_PREDICTION_KEY, false);
    }

    public void setStbNotificationShown(String userID) {
        // Stores text rather than a boolean; getStbNotificationShown returns null until this has
        // run, and passing null removes the entry again.
        prefs.edit().putString(STB_NOTIFICATION_SHOWN_KEY, userID).apply();
    }

    public String getStbNotificationShown() {
        return prefs.getString(STB_NOTIFICATION_SHOWN_KEY, null);
    }

    public void setAskRating(Boolean askRating) {
        prefs.edit().putBoolean(ASK_RATING_KEY, askRating).apply();
    }

    public Boolean getAskRating() {
        // Asking for a rating defaults to true, while asking to share defaults to false.
        return prefs.getBoolean(ASK_RATING_KEY, true);
    }

    public void setAskShare(Boolean askShare) {
        prefs.edit().putBoolean(ASK_SHARE_KEY, askShare).apply();
    }

    public Boolean getAskShare() {
        return prefs.getBoolean(ASK_SHARE_KEY, false);
    }

    public int getAskRatingLater() {
        // Counter stored as an int, zero when unset; setAskRatingLater overwrites it rather than
        // adding to it.
        return prefs.getInt(ASK_RATING_LATER_KEY, 0);
    }

    public void setAskRatingLater(int cnt) {
        prefs.edit().putInt(ASK_RATING_LATER_KEY, cnt).apply();
    }

    public int getAskShareLater() {
        // Same pattern as the rating counter, under its own key.
        return prefs.getInt(ASK_SHARE_LATER_KEY, 0);
    }

    public void setAskShareLater(int cnt) {
        prefs.edit().putInt(ASK_SHARE_LATER_KEY, cnt).apply();
    }

    public Boolean getTrustDevice() {
        // False when unset or after setTrustDevice(null).
        return prefs.getBoolean(TRUST_DEVICE_KEY, false);
    }

    private static final String RUN_BACKGROUND_FILE_KEY = "SP_KEY_RUN_BACKGROUND_FILE";

    //Interface
    @Override
    public String getRunBackgroundFile() {
        // Default is the first entry of run_background_file_values, a different array from the one
        // the chat and compatibility defaults use.
        return prefs.getString(RUN_BACKGROUND_FILE_KEY, resources.getStringArray(R.array.run_background_file_values)[0]);
    }

    public void setRunBackgroundFile(String flag) {
        prefs.edit().putString(RUN_BACKGROUND_FILE_KEY, flag).apply();
    }

    private static final String RUN_BACKGROUND_CHAT_KEY = "SP_KEY_RUN_BACKGROUND_CHAT";

    //Interface
    @Override
    public String getRunBackgroundChat() {
        // Default is the second entry of run_background_values, the same fallback as
        // getRunBackground, but stored under its own key so each can differ.
        return prefs.getString(RUN_BACKGROUND_CHAT_KEY, resources.getStringArray(R.array.run_background_values)[1]);
    }

    //Interface
    @Override
    public void setRunBackgroundChat(String flag) {
        prefs.edit().putString(RUN_BACKGROUND_CHAT_KEY, flag).apply();
    }

    private static final String RUN_BACKGROUND_CMPT_KEY = "SP_KEY_RUN_BACKGROUND_CMPT";

    //Interface
    @Override
    public String getRunBackgroundCmpt() {
        // Mirrors getRunBackgroundChat under a separate key.
        return prefs.getString(RUN_BACKGROUND_CMPT_KEY, resources.getStringArray(R.array.run_background_values)[1]);
    }

    //Interface
    @Override
    public void setRunBackgroundCmpt(String flag) {
        prefs.edit().putString(RUN_BACKGROUND_CMPT_KEY, flag).apply();
    }

    public void setLoginWebAutoDismiss(boolean dismiss) {
        prefs.edit().putBoolean(LOGIN_WEB_AUTO_DISMISS_KEY, dismiss).apply();
    }

    /**
     * The stored key text differs from the field name; renaming the field is harmless, but
     * changing the literal loses the saved rule.
     */
    private static final String CONFLICT_POLICY_KEY = "SP_KEY_SAME_NAME_FILE_RULE";

    //Interface
    @Override
    public int getSameNameFileRule(Context context) {
        // Uses the resources of the passed context rather than the field, so the lookup follows
        // whatever configuration that context carries.
        String[] entryValues = context.getResources().getStringArray(R.array.same_name_file_rule_values);
        // Null when unset; equals(null) is false for every entry, so an unset rule falls through
        // to the default.
        String value = prefs.getString(CONFLICT_POLICY_KEY, null);
        // Returns the position of the stored text in the values array: with values {"a","b","c"},
        // stored "c" gives 2.
        for (int i = 0; i < entryValues.length; i++) {
            if (entryValues[i].equals(value)) {
                return i;
            }
        }
        // Unset or unknown text gives index 1, whatever that entry of the array holds.
        return 1;
    }

    public Boolean getShowPreviewLogo() {
        // Defaults to true.
        return prefs.getBoolean(resources.getString(R.string.pref_show_preview_logo), true);
    }

    public void setDeviceName(String name) {
        prefs.edit().putString(resources.getString(R.string.pref_device_name), name).apply();
    }

    public String getDeviceName() {
        // Empty text when unset.
        return prefs.getString(resources.getString(R.string.pref_device_name), "");
    }


    public String getPackageKey() {
        // Empty text when unset.
        return prefs.getString(PACKAGE_KEY, "");
    }

    /** The screen may lock during a session unless "keep screen on" is set. */
    public boolean isAllowLockScreen() {
        return !getKeepScreenOn();
    }

    public boolean isFlagN7() {
        return prefs.getBoolean(FLAG_N7_KEY, false);
    }

    /** The stored value of setting 5, or null when never set. */
    public Boolean getFlagS7() {
        // Three states: null when the key is absent, otherwise the stored value, so the false
        // passed to getBoolean is never the result. Never set gives null, setFlagS7(false) gives
        // false, and setFlagS7(null) gives null again.
        return prefs.contains(FLAG_S7_KEY) ? prefs.getBoolean(FLAG_S7_KEY, false) : null;
    }

    /** Setting 5 with its default (true) when never set. */
    public Boolean getFlagS7Default() {
        // Cannot tell an unset key from a stored true; getFlagS7 can.
        return prefs.getBoolean(FLAG_S7_KEY, true);
    }

    /** Null removes the value, so the default applies again. */
    public void setFlagS7(Boolean value) {
        if (value == null) {
            prefs.edit().remove(FLAG_S7_KEY).apply();
        } else {
            prefs.edit().putBoolean(FLAG_S7_KEY, value).apply();
        }
    }

    public boolean isFlagA6() {
        return prefs.getBoolean(FLAG_A6_KEY, false);
    }

    public boolean isFlagZ6() {
        return prefs.getBoolean(FLAG_Z6_KEY, false);
    }

    public boolean isFlagT7() {
        return prefs.getBoolean(FLAG_T7_KEY, false);
    }

    public boolean isFlagD6() {
        return prefs.getBoolean(FLAG_D6_KEY, false);
    }

    public boolean isFlagP7() {
        return prefs.getBoolean(FLAG_P7_KEY, false);
    }

    /** Setting 32: automatic gain control of the microphone. */
    public Boolean getFlagP7Boxed() {
        // Defaults to true, while isFlagP7 reads a different key defaulting to false, so the two
        // do not track each other.
        return prefs.getBoolean(FLAG_P7_BOXED_KEY, true);
    }

    /** Setting 33: view-only sessions. */
    public Boolean getFlagJ7() {
        // Boxed return, but getBoolean never yields null here, so unboxing by callers cannot
        // throw.
        return prefs.getBoolean(FLAG_J7_KEY, false);
    }

    public Boolean getFlagL7() {
        return prefs.getBoolean(FLAG_L7_KEY, false);
    }

    public boolean isSomeFlagEnabled() {
        return prefs.getBoolean(resources.getString(R.string.pref_key_some_flag), false);
    }

    /** The device id the purchase service gave this device; 0 when none. */
    public long getDeviceId() {
        // Read with getLong, so an entry stored under this key as another type throws
        // ClassCastException.
        return prefs.getLong(DEVICE_ID_KEY, 0L);
    }

    /** Index into the stream-quality names, as text ("0" when unset). */
    public String getStreamQuality() {
        // Kept as text; callers must parse it before using it as an index.
        return prefs.getString(STREAM_QUALITY_KEY, "0");
    }

    public int getAccountType() {
        // Zero when unset.
        return prefs.getInt(ACCOUNT_TYPE_KEY, 0);
    }

    public boolean isAutoConnectEnabled() {
        return prefs.getBoolean(AUTO_CONNECT_KEY, false);
    }

    public boolean isSessionNoteEnabled() {
        // Defaults to true, as do getNetworkDegradation, isUseHttpsConn and isDeviceSwitchEnabled,
        // while the auto-connect, guest, low-latency and dev-backend flags default to false.
        return prefs.getBoolean(SESSION_NOTE_KEY, true);
    }

    public boolean isGuestModeEnabled() {
        return prefs.getBoolean(GUEST_MODE_KEY, false);
    }

    public boolean getLowLatencyMode() {
        return prefs.getBoolean(LOW_LATENCY_KEY, false);
    }

    public boolean getNetworkDegradation() {
        return prefs.getBoolean(NETWORK_DEGRADATION_KEY, true);
    }

    public boolean isUseHttpsConn() {
        return prefs.getBoolean(USE_HTTPS_CONN_KEY, true);
    }

    public void setUseHttpsConn(boolean enable) {
        // Writes the key isUseHttpsConn reads; storing false overrides its default of true.
        prefs.edit().putBoolean(USE_HTTPS_CONN_KEY, enable).apply();
    }

    public boolean isCompatibleModeEnabled() {
        // Resource-keyed; false when unset.
        return prefs.getBoolean(resources.getString(R.string.pref_key_compatible_mode), false);
    }

    public boolean isDeviceSwitchEnabled() {
        return prefs.getBoolean(DEVICE_SWITCH_KEY, true);
    }

    public boolean isDevBackendEnabled() {
        return prefs.getBoolean(DEV_BACKEND_KEY, false);
    }

    public void setDevBackendEnabled(boolean enable) {
        // Writes the key isDevBackendEnabled reads.
        prefs.edit().putBoolean(DEV_BACKEND_KEY, enable).apply();
    }

    public String getPrivacyOption() {
        // Text "0" when unset, as with getStreamQuality.
        return prefs.getString(resources.getString(R.string.pref_key_privacy_option), "0");
    }

    /** The update check mode; Integer.MAX_VALUE when never chosen. */
    public int getUpdateMode() {
        return prefs.getInt(UPDATE_MODE_KEY, Integer.MAX_VALUE);
    }

    /** Minutes of the update interval at this index of the interval choices (login_mode_colors). */
    public int getIntArrayValue(int index) {
        // The index is unchecked, as in getLoginModeColor; out of range throws
        // ArrayIndexOutOfBoundsException.
        return getLoginModeColor(index);
    }

    /** The system proxy (host and port as text; null when there is none). */
    public ProxyConfig getProxyConfig() {
        // Reads the system proxy through ProxyUtils rather than any stored preference, so
        // setEnableProxy and setProxyEnabled have no effect on the result.
        final android.util.Pair<String, Integer> proxy = ProxyUtils.getProxy(null);
        // The port becomes text only when positive: 8080 gives "8080", while 0 or a negative port
        // gives null.
        return new ProxyConfig(proxy.first, proxy.second > 0 ? String.valueOf(proxy.second) : null);
    }

    /**
     * Immutable result holder; its package-private constructor means only code in this package
     * creates one.
     */
    public static final class ProxyConfig {
        private final String host;
        private final String port;

        ProxyConfig(String host, String port) {
            this.host = host;
            this.port = port;
        }

        public String getHost() {
            return host;
        }

        public String getPort() {
            return port;
        }
    }

    /**
     * Backs CryptoStore with one SharedPreferences chosen at construction: an
     * EncryptedSharedPreferences file when one can be created, otherwise whatever
     * TaskRunner.Builder builds, otherwise null. Every accessor that touches the preferences
     * checks for null first, so with no backing store the setters do nothing and the getters
     * return null or empty text.
     */
    private static final class EncryptedPreferenceStore implements CryptoStore {
        private final SharedPreferences prefs;
        /**
         * File name given to EncryptedSharedPreferences; values written under another name are not
         * seen here.
         */
        private final String secretName = "secret_shared_prefs";
        /**
         * Name passed to the fallback builder, distinct from the encrypted file name so the two
         * stores use separate names.
         */
        private final String legacyName = "secret_legacy_shared_prefs";
        /**
         * Fixed 16-byte IV for the fallback cipher; AES in CBC mode needs exactly 16 bytes, so its
         * length must not change.
         */
        private final byte[] iv = new byte[]{16, 74, 71, -80, 32, 101, -47, 72, 117, -14, 0, -29, 70, 65, -12, 74};

        @Nullable
        @Override
        public SharedPreferences getPreferencesOrNull() {
            // Null only when both ways of building the store failed.
            return prefs;
        }

        private EncryptedPreferenceStore(Context context) {
            // Stays null through any failure below, which is what triggers the fallback.
            SharedPreferences preferences = null;
            try {
                // The master key is kept in the Android Keystore and is created on first use, then
                // reused.
                MasterKey masterKey =
                        new MasterKey.Builder(context)
                                .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                                .build();

                // Entry names are encrypted with AES256_SIV, which is deterministic, so the same
                // name always maps to the same stored entry; values use AES256_GCM.
                preferences = EncryptedSharedPreferences.create(
                        context,
                        secretName,
                        masterKey,
                        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
            } catch (GeneralSecurityException gse) {
                // Catches run from specific to general and each only logs, so a failure here never
                // escapes the constructor and leads to the fallback instead.
                LOG.error("create EncryptedSharedPreferences GeneralSecurityException:\n", gse);
            } catch (IOException ioe) {
                LOG.error("create EncryptedSharedPreferences IOException:\n", ioe);
            } catch (IllegalArgumentException iae) {
                LOG.error("create EncryptedSharedPreferences IllegalArgumentException:\n", iae);
            } catch (Exception e) {
                LOG.error("create EncryptedSharedPreferences Exception:\n", e);
            }
            // Fall back to the legacy AES/CBC store when EncryptedSharedPreferences is unavailable
            if (preferences == null) {
                // Also inside a try, so any failure while deriving the key or building the
                // fallback is logged and leaves the store null.
                try {
                    // The password joins the package name with the device's Android ID and is
                    // stretched with MessageUtils.SALT over 1024 iterations into 256 bits; the
                    // same package on the same device derives the same key on each launch, and a
                    // different Android ID derives a different one.
                    PBEKeySpec pbeKeySpec = new PBEKeySpec(
                            (context.getPackageName() + SystemInfo.getAndroidId(context)).toCharArray(),
                            MessageUtils.SALT, 1024, 256);
                    SecretKeyFactory keyFactory =
                            SecretKeyFactory.getInstance("PBEWITHSHAAND256BITAES-CBC-BC");
                    Key key = keyFactory.generateSecret(pbeKeySpec);
                    // Re-wraps the derived bytes as a plain AES key so they can be used with the
                    // AES/CBC/PKCS5Padding transformation rather than a PBE cipher.
                    SecretKeySpec encryptKey = new SecretKeySpec(key.getEncoded(), "AES");
                    // The builder receives the name, key, transformation and fixed IV, and its
                    // result becomes the backing SharedPreferences.
                    preferences = new TaskRunner.Builder()
                            .setName(legacyName)
                            .setKey(encryptKey)
                            .setTransformation("AES/CBC/PKCS5Padding")
                            .setIv(new IvParameterSpec(this.iv))
                            .build(context);
                } catch (Exception e) {
                    LOG.error("Exception:\n", e);
                }
            }
            // Assigned once, after both attempts, because the field is final.
            prefs = preferences;
        }

        @Override
        public void setAccount(String account) {
            if (prefs != null) {
                // Ignored when there is no backing store; the account then reads back as null.
                prefs.edit().putString(ACCOUNT_KEY, account).apply();
            }
        }

        @Override
        public String getAccount() {
            String account = null;
            if (prefs != null) {
                // Null when unset or when there is no backing store.
                account = prefs.getString(ACCOUNT_KEY, null);
            }
            return account;
        }

        @Override
        public void setAccountTemp(String accountTemp) {
            if (prefs != null) {
                // Same null handling as setAccount, under ACCOUNT_TEMP_KEY.
                prefs.edit().putString(ACCOUNT_TEMP_KEY, accountTemp).apply();
            }
        }

        @Override
        public String getAccountTemp() {
            String accountTemp = null;
            if (prefs != null) {
                accountTemp = prefs.getString(ACCOUNT_TEMP_KEY, null);
            }
            return accountTemp;
        }

        @Override
        public void setCloudTempPassword(String cloudTempPassword) {
            if (prefs != null) {
                prefs.edit().putString(CLOUD_TEMP_PWD_KEY, cloudTempPassword).apply();
            }
        }

        @Override
        public String getCloudTempPassword() {
            String cloudTempPassword = null;
            if (prefs != null) {
                // Null both when unset and when there is no backing store, so callers cannot tell
                // the two apart.
                cloudTempPassword = prefs.getString(CLOUD_TEMP_PWD_KEY, null);
            }
            return cloudTempPassword;
        }

        @Override
        public void setCloudPwdEnhanced(String cloudPwdEnhanced) {
            if (prefs != null) {
                prefs.edit().putString(CLOUD_PWD_ENHANCED_KEY, cloudPwdEnhanced).apply();
            }
        }

        @Override
        public String getCloudPwdEnhanced() {
            String cloudPwdEnhanced = null;
            if (prefs != null) {
                cloudPwdEnhanced = prefs.getString(CLOUD_PWD_ENHANCED_KEY, null);
            }
            return cloudPwdEnhanced;
        }

        @Override
        public void setDevUuid(String devUuid) {
            if (prefs != null) {
                // DEV_UUID_KEY is also the name migrateLegacyPreferences passes, so the migration
                // and this setter use the same entry name.
                prefs.edit().putString(DEV_UUID_KEY, devUuid).apply();
            }
        }

        @Override
        public String getDevUuid() {
            String devUuid = null;
            if (prefs != null) {
                devUuid = prefs.getString(DEV_UUID_KEY, null);
            }
            return devUuid;
        }

        @Override
        public void setProxyAuthUsername(String username) {
            if (prefs != null) {
                prefs.edit().putString(PROXY_AUTH_USERNAME_KEY, username).apply();
            }
        }

        @Override
        public String getProxyAuthUsername() {
            String username = "";
            if (prefs != null) {
                // Empty text rather than null when unset or without a backing store, unlike the
                // account getters.
                username = prefs.getString(PROXY_AUTH_USERNAME_KEY, "");
            }
            return username;
        }

        @Override
        public void setProxyAuthPassword(String password) {
            if (prefs != null) {
                prefs.edit().putString(PROXY_AUTH_PASSWORD_KEY, password).apply();
            }
        }

        @Override
        public String getProxyAuthPassword() {
            // Empty text when unset, matching getProxyAuthUsername.
            String password = "";
            if (prefs != null) {
                password = prefs.getString(PROXY_AUTH_PASSWORD_KEY, "");
            }
            return password;
        }

        @Override
        public void setCredentials(String credentials) {
        }

        @Override
        public String getEmptyString() {
            return "";
        }
    }
}

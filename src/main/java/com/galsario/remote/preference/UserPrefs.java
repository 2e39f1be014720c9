/*
 * Keeps one account's app settings in an Android SharedPreferences file whose name comes from
 * hashing the account id together with the package name, so each account reads and writes its own
 * values. Almost every accessor is a thin read or write on that single file. Writes go through
 * edit().put...().apply(), and reads pass a default that is returned while the key is absent. Keys
 * are either string constants declared here or string resources resolved through the Context's
 * Resources on each call. The class also implements FileSettings for the file browser's sort and
 * hidden-file options, and resetToDefaults and clearAll restore or wipe the stored state.
 */
package com.galsario.remote.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import androidx.annotation.NonNull;

import com.galsario.file.preference.FileSettings;
import com.galsario.file.utils.FileComparator;
import com.galsario.remote.AccountItem;
import com.galsario.remote.R;
import com.galsario.remote.feature.FeatureManager;
import com.galsario.remote.security.PasswordHashUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import model.ViewPattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserPrefs implements FileSettings {
    private final Logger log = LoggerFactory.getLogger("ST-Prefs");

    /**
     * Backing store for every accessor, opened once in the constructor in MODE_PRIVATE so only
     * this app's processes can read it.
     */
    private final SharedPreferences prefs;

    /**
     * Used to turn R.string ids into preference keys each time a resource-keyed option is read or
     * written.
     */
    private final Resources resources;

    /**
     * The derived file name, kept so getPrefsName can report which file backs this account.
     */
    private final String prefsName;

    /**
     * Holds the account id, not a display name; getAccountName returns it unchanged.
     */
    private final String accountName;

    private final String accountKey;

    /**
     * Copied from AccountItem.isSpecialAccount at construction and exposed through
     * isAccountEnabled; later changes to the AccountItem are not seen here.
     */
    private final boolean accountFlag;

    /**
     * The key strings below are the identifiers inside the preferences file, so changing one
     * leaves values already saved under the old text unreachable.
     */
    private static final String KEY_BIOMETRIC_LOCK = "SP_KEY_BIOMETRIC_LOCK";
    private static final String KEY_SOS_BANNER = "SP_KEY_SOS_BANNER";
    private static final String KEY_QUICK_CONTROL = "SP_KEY_QUICK_CONTROL";
    private static final String KEY_PERMISSION_OPTION = "SP_KEY_PERMISSION_OPTION";
    private static final String KEY_MEETING_PERMISSION_HINT = "SP_KEY_MEETING_PERMISSION_HINT";
    private static final String KEY_AUDIO_OPTION = "SP_KEY_AUDIO_OPTION";
    private static final String KEY_ALL_MONITORS = "SP_KEY_CONFIGURE_ALL_MONITORS";
    private static final String KEY_HEVC = "SP_KEY_HEVC";
    private static final String KEY_COMPATIBLE_MODE = "SP_KEY_COMPATIBLE_MODE";
    private static final String KEY_COMPATIBLE_MODE_SOS = "SP_KEY_COMPATIBLE_MODE_SOS";
    private static final String KEY_COMPRESSION_LEVEL = "SP_KEY_COMPRESSION_LEVEL";
    private static final String KEY_COLOR_RANGE = "SP_KEY_COLOR_RANGE";
    private static final String KEY_ADVANCED_OPTIMIZATION = "SP_KEY_ADVANCED_OPTIMIZATION";
    private static final String KEY_QUALITY = "SP_KEY_QUALITY";
    private static final String KEY_IN_GAME = "SP_KEY_IN_GAME";
    private static final String KEY_SOS_CLIP = "SP_KEY_SOS_CLIP";
    private static final String KEY_TEAM_ADMIN = "SP_KEY_TEAM_ADMIN";
    private static final String KEY_TEAM_ADMIN_SOS = "SP_KEY_TEAM_ADMIN_SOS";
    private static final String KEY_TEMP_ID = "SP_KEY_TEMP_ID";

    private static final String KEY_FINGERPRINT_OOBE = "SP_KEY_FINGERPRINT_OOBE";

    private static final String KEY_HAS_SHOW_CONNECTION_GUIDE = "SP_KEY_HAS_SHOW_CONNECTION_GUIDE";

    private static final String KEY_AUTO_CONNECT_UUID = "SP_KEY_AUTO_CONNECT_UUID";

    /**
     * Server list sorting keys; the two VALUE_ strings after them are the defaults getSortType and
     * getSortOrder return, and resetToDefaults writes the same text as literals.
     */
    private static final String KEY_SORT_TYPE = "SERVERS_SORT_TYPE";

    private static final String KEY_SORT_ORDER = "SERVERS_SORT_ORDER";

    private static final String VALUE_SORT_BY_COMPUTER_NAME = "SORT_BY_COMPUTER_NAME";

    private static final String VALUE_SORT_ASCENDING = "SORT_IN_Ascending_ORDER";

    private static final String KEY_DISPLAY_PATTERN = "SERVERS_DISPLAY_PATTERN";

    private static final String KEY_DISPLAY_WITH_GROUP_PATTERN = "SERVERS_DISPLAY_WITH_GROUP_PATTERN";

    private static final String KEY_COMPACT_DISPLAY_MODE = "SERVERS_COMPACT_DISPLAY_MODE";

    private static final String KEY_CURRENT_SELECTED_GROUP_TAG_ID = "CURRENT_SELECTED_GROUP_TAG_ID";

    private static final String KEY_CURRENT_SELECTED_GROUP_ID = "CURRENT_SELECTED_GROUP_ID";

    private static final String KEY_DO_PRE_GROUP_FILTER = "DO_PRE_GROUP_FILTER";

    private static final String KEY_DISPLAY_WITH_OFFLINE_MODE = "SERVERS_DISPLAY_WITH_OFFLINE_MODE";

    private static final String KEY_SHOW_DEVICE_NAME_MODE = "SERVERS_DISPLAY_SHOW_DEVICE_NAME_MODE";

    private static final String KEY_SHOW_LOGON_USER_MODE = "SERVERS_DISPLAY_SHOW_LOGON_USER_MODE";

    private static final String KEY_SHOW_DOMAIN = "SERVERS_DISPLAY_SHOW_DOMAIN";

    private static final String KEY_SHOW_LOGON_NOTES = "SERVERS_DISPLAY_SHOW_LOGON_NOTES";

    private static final String KEY_SHOW_FAVORITES_ONLY = "SERVERS_DISPLAY_SHOW_FAVORITES_ONLY";

    private static final String KEY_LAST_STAY_TAB = "USER_LAST_STAY_TAB";

    private static final String KEY_LAST_STAY_FILE_TAB_TYPE = "USER_LAST_STAY_FILE_TAB_TYPE";

    /**
     * Public values for the last-stay tab; getLastStayTab and resetToDefaults choose between
     * REMOTE and SOS depending on a feature flag.
     */
    public static final String VALUE_LAST_STAY_TAB_REMOTE = "LAST_STAY_TAB_REMOTE";

    public static final String VALUE_LAST_STAY_TAB_SOS = "LAST_STAY_TAB_SOS";

    public static final String VALUE_LAST_STAY_TAB_SERVICE = "LAST_STAY_TAB_SERVICE";

    public static final String VALUE_LAST_STAY_TAB_RECENT = "LAST_STAY_TAB_RECENT";

    private static final String KEY_COLLAPSE_GROUPS_TAG_ID = "COLLAPSE_GROUPS_TAG_ID";

    private static final String KEY_LAST_ACCESS_SCHEDULE = "LAST_ACCESS_SCHEDULE";

    private static final String KEY_NEVER_REMIND_SMC_NOTIFICATION_SET = "NEVER_REMIND_SMC_NOTIFICATION_SET";

    private static final String KEY_NEVER_SHOW_SHORTCUT_TIP = "NEVER_SHOW_SHORTCUT_TIP";

    private static final String KEY_SHOW_AR_BETA_BANNER = "SHOW_AR_BETA_BANNER";

    private static final String KEY_SOS_LAUNCH_TIMES = "SOS_LAUNCH_TIMES";

    private static final String KEY_MESSAGE_VERSION = "MESSAGE_VERSION";

    private static final String KEY_PCP_STAY_LOGIN = "PCP_STAY_LOGIN";

    private static final String KEY_NOT_SHOW_AAP_FREEMIUM_BANNER = "SP_KEY_NOT_SHOW_AAP_FREEMIUM_BANNER";

    private static final String KEY_AAP_FREEMIUM_SESSION_CNT = "SP_KEY_AAP_FREEMIUM_SESSION_CNT";

    private static final String KEY_CLIPBOARD_SYNC = "CLIPBOARD_SYNC";

    private static final String KEY_AUTO_RECORDING_LAST = "SP_KEY_AUTO_RECORDING_LAST";

    private static final String KEY_AUTO_RECORDING_SOS_LAST = "SP_KEY_AUTO_RECORDING_SOS_LAST";

    private static final String KEY_SEARCH_FILTER_GROUP = "SP_KEY_SEARCH_COMPUTER_FILTER_GROUP";

    private static final String KEY_SEARCH_FILTER_NAME = "SP_KEY_SEARCH_COMPUTER_FILTER_NAME";

    private static final String KEY_SEARCH_FILTER_DEVICE = "SP_KEY_SEARCH_COMPUTER_FILTER_DEVICE";

    private static final String KEY_SEARCH_FILTER_NOTES = "SP_KEY_SEARCH_COMPUTER_FILTER_NOTES";

    private static final String KEY_SEARCH_FILTER_USER = "SP_KEY_SEARCH_COMPUTER_FILTER_USER";

    private static final String KEY_SEARCH_FILTER_IP = "SP_KEY_SEARCH_COMPUTER_FILTER_IP";

    private static final String KEY_SEARCH_FILTER_DOMAIN = "SP_KEY_SEARCH_COMPUTER_FILTER_DOMAIN";


    /**
     * Returned by getFolder whenever no folder is stored, including after setFolder is given null.
     */
    public static final String DEFAULT_FOLDER_NAME = "DeskLink";

    public UserPrefs(@NonNull Context ctx, @NonNull AccountItem accountItem) {
        // The @NonNull annotations are not enforced at runtime, so the explicit checks turn a null
        // argument into an IllegalArgumentException instead of a later NullPointerException.
        if (null == ctx) {
            throw new IllegalArgumentException("UserPrefs Context should not be null");
        }
        if (null == accountItem) {
            throw new IllegalArgumentException("UserPrefs AccountItem should not be null");
        }

        final String accountId = accountItem.accountId;
        String prefsName = "";
        try {
            // The hash input is the account id followed by the package name, encoded with the
            // platform default charset; a different account id yields a different file name. A
            // hashing failure is only logged and not rethrown, so construction goes on with
            // prefsName still at its initial value.
            prefsName = PasswordHashUtils.hash((accountId + ctx.getPackageName()).getBytes()) + "_preferences";
        } catch (Exception e) {
            log.warn("Exception:\n", e);
        }

        this.resources = ctx.getResources();
        // getSharedPreferences opens the file with the derived name, creating it on first write.
        this.prefs = ctx.getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);

        this.prefsName = prefsName;
        this.accountName = accountId;
        this.accountKey = accountItem.getAccountKey();
        this.accountFlag = accountItem.isSpecialAccount;
    }

    public void setAutoConnectUuid(String uuid) {
        // Passing null to putString removes the key, so setAutoConnectUuid(null) makes
        // getAutoConnectUuid return null again.
        prefs.edit().putString(KEY_AUTO_CONNECT_UUID, uuid).apply();
    }

    public String getAutoConnectUuid() {
        return prefs.getString(KEY_AUTO_CONNECT_UUID, null);
    }

    public void setFingerprintOobe(boolean enable) {
        prefs.edit().putBoolean(KEY_FINGERPRINT_OOBE, enable).apply();
    }

    public boolean isFingerprintOobe() {
        return prefs.getBoolean(KEY_FINGERPRINT_OOBE, false);
    }

    public void setConnectionGuideShown(Boolean flag) {
        prefs.edit().putBoolean(KEY_HAS_SHOW_CONNECTION_GUIDE, flag).apply();
    }

    public Boolean isConnectionGuideShown() {
        return prefs.getBoolean(KEY_HAS_SHOW_CONNECTION_GUIDE, false);
    }

    public void setSortType(String sortType) {
        prefs.edit().putString(KEY_SORT_TYPE, sortType).apply();
    }

    public String getSortType() {
        return prefs.getString(KEY_SORT_TYPE, VALUE_SORT_BY_COMPUTER_NAME);
    }

    public void setSortOrder(String sortOrder) {
        prefs.edit().putString(KEY_SORT_ORDER, sortOrder).apply();
    }

    public String getSortOrder() {
        return prefs.getString(KEY_SORT_ORDER, VALUE_SORT_ASCENDING);
    }

    public void setDisplayPattern(int displayPattern) {
        prefs.edit().putInt(KEY_DISPLAY_PATTERN, displayPattern).apply();
    }

    public int getDisplayPattern() {
        // getInt throws ClassCastException when the key holds a value of another type; the catch
        // then falls back to the ordinal of VP_GROUP, the same value used when the key is absent.
        try {
            return prefs.getInt(KEY_DISPLAY_PATTERN, ViewPattern.Type.VP_GROUP.ordinal());
        } catch (Exception e) {
            return ViewPattern.Type.VP_GROUP.ordinal();
        }
    }

    public void setCompactMode(boolean isCompactMode) {
        prefs.edit().putBoolean(KEY_COMPACT_DISPLAY_MODE, isCompactMode).apply();
    }

    public boolean isCompactDisplayMode() {
        return prefs.getBoolean(KEY_COMPACT_DISPLAY_MODE, false);
    }

    public void setOfflineMode(boolean isOfflineMode) {
        prefs.edit().putBoolean(KEY_DISPLAY_WITH_OFFLINE_MODE, isOfflineMode).apply();
    }

    public boolean isOfflineModeEnabled() {
        // Defaults to true, unlike most boolean options here, so offline display stays on until it
        // is switched off.
        return prefs.getBoolean(KEY_DISPLAY_WITH_OFFLINE_MODE, true);
    }

    public void setShowFavoritesOnly(boolean show) {
        prefs.edit().putBoolean(KEY_SHOW_FAVORITES_ONLY, show).apply();
    }

    public boolean isShowFavoritesOnly() {
        return prefs.getBoolean(KEY_SHOW_FAVORITES_ONLY, false);
    }

    public void setShowDeviceNameMode(boolean isShowDeviceNameMode) {
        prefs.edit().putBoolean(KEY_SHOW_DEVICE_NAME_MODE, isShowDeviceNameMode).apply();
    }

    public void setShowLogonUserMode(boolean isShowLogonUserMode) {
        prefs.edit().putBoolean(KEY_SHOW_LOGON_USER_MODE, isShowLogonUserMode).apply();
    }

    public void setShowDomain(boolean isShowDomain) {
        prefs.edit().putBoolean(KEY_SHOW_DOMAIN, isShowDomain).apply();
    }

    public void setShowLogonNotes(boolean isShowNotes) {
        prefs.edit().putBoolean(KEY_SHOW_LOGON_NOTES, isShowNotes).apply();
    }

    public boolean isPreGroupFilter() {
        return prefs.getBoolean(KEY_DO_PRE_GROUP_FILTER, false);
    }

    public void setPreGroupFilter(boolean doPreGroupFilter) {
        prefs.edit().putBoolean(KEY_DO_PRE_GROUP_FILTER, doPreGroupFilter).apply();
    }

    public String getSelectedTabName() {
        // The stored value is accepted only if it is one of the TAB_NAMES entries; any other
        // value, or no value, gives the first entry. For example, a saved name that later
        // disappears from the array reads back as tabs[0]. The array must not be empty, or tabs[0]
        // throws.
        String[] tabs = resources.getStringArray(R.array.TAB_NAMES);
        final String defVal = tabs[0];
        String ret = prefs.getString(resources.getString(R.string.SELECTED_TAB_NAME), defVal);
        return Arrays.asList(tabs).contains(ret) ? ret : defVal;
    }

    public int getTabIndex() {
        // Parses the validated tab name as a decimal integer, so TAB_NAMES entries have to be
        // integer strings or this throws NumberFormatException; UserPrefsAdapter id 9 comes
        // through here.
        return Integer.parseInt(getSelectedTabName());
    }

    public void setOptionA7(boolean value) {
        // Writes the OPTION_A7 resource key, which isOptionM7 reads back with a false default.
        prefs.edit().putBoolean(resources.getString(R.string.OPTION_A7), value).apply();
    }

    public boolean isOptionM7() {
        return prefs.getBoolean(resources.getString(R.string.OPTION_A7), false);
    }

    public boolean isOptionE7() {
        return prefs.getBoolean(resources.getString(R.string.OPTION_E7), false);
    }

    public boolean isOptionF7() {
        return prefs.getBoolean(resources.getString(R.string.OPTION_F7), false);
    }

    public boolean isOptionH7() {
        return prefs.getBoolean(resources.getString(R.string.OPTION_H7), false);
    }

    public boolean isOptionI7() {
        return prefs.getBoolean(resources.getString(R.string.OPTION_I7), false);
    }

    public boolean getClipboardPush(boolean value) {
        // The parameter is the default, returned only while the OPTION_S7 key is unset; the same
        // pattern holds for the pull and sync getters below, and UserPrefsAdapter passes true for
        // all four.
        return prefs.getBoolean(resources.getString(R.string.OPTION_S7), value);
    }

    public void setClipboardPush(boolean value) {
        prefs.edit().putBoolean(resources.getString(R.string.OPTION_S7), value).apply();
    }

    public boolean getClipboardPull(boolean defValue) {
        return prefs.getBoolean(resources.getString(R.string.OPTION_R7), defValue);
    }

    public void setClipboardPull(boolean value) {
        prefs.edit().putBoolean(resources.getString(R.string.OPTION_R7), value).apply();
    }

    public boolean getSyncPush(boolean value) {
        return prefs.getBoolean(resources.getString(R.string.OPTION_V7), value);
    }

    public void setSyncPush(boolean value) {
        prefs.edit().putBoolean(resources.getString(R.string.OPTION_V7), value).apply();
    }

    public boolean getSyncCopy(boolean value) {
        return prefs.getBoolean(resources.getString(R.string.OPTION_U7), value);
    }

    public void setSyncCopy(boolean value) {
        prefs.edit().putBoolean(resources.getString(R.string.OPTION_U7), value).apply();
    }

    public boolean isNotOptionSelected(boolean isSos) {
        // Inverts OPTION_F7 when isSos is true and OPTION_E7 otherwise; since both read false when
        // unset, an option never written gives true here.
        if (isSos) {
            return !this.isOptionF7();
        } else {
            return !this.isOptionE7();
        }
    }

    public boolean isSosOptionEnabled(boolean isSos) {
        String option_value = "";
        // Chooses between the RECORDING_FLAG_SOS and RECORDING_FLAG resource keys, the same pair
        // setRecordingFlag writes.
        if (isSos) {
            option_value = resources.getString(R.string.RECORDING_FLAG_SOS);
        } else {
            option_value = resources.getString(R.string.RECORDING_FLAG);
        }

        return prefs.getBoolean(option_value, false);
    }

    public void setRecordingFlag(boolean isSos, boolean isEnable) {
        String option_value = "";
        if (isSos) {
            option_value = resources.getString(R.string.RECORDING_FLAG_SOS);
        } else {
            option_value = resources.getString(R.string.RECORDING_FLAG);
        }
        prefs.edit().putBoolean(option_value, isEnable).apply();
    }

    public String getFolder(boolean isSos) {
        String option_value = "";
        if (isSos) {
            option_value = resources.getString(R.string.FOLDER_SOS);
        } else {
            option_value = resources.getString(R.string.FOLDER);
        }

        // Returns DEFAULT_FOLDER_NAME when the chosen key is absent, which includes the state
        // after resetToDefaults stores null.
        return prefs.getString(option_value, DEFAULT_FOLDER_NAME);
    }

    public void setFolder(boolean isSos, String queuePath) {
        String option_value = "";
        if (isSos) {
            option_value = resources.getString(R.string.FOLDER_SOS);
        } else {
            option_value = resources.getString(R.string.FOLDER);
        }

        // A null queuePath removes the key instead of storing null, so the next getFolder call
        // returns the default folder name.
        prefs.edit().putString(option_value, queuePath).apply();
    }

    public void setSize(boolean isSos, int sizeValue) {
        String option_value = "";
        if (isSos) {
            option_value = resources.getString(R.string.SIZE_SOS);
        } else {
            option_value = resources.getString(R.string.SIZE);
        }

        prefs.edit().putInt(option_value, sizeValue).apply();
    }

    public int getSizeValue(boolean isSos) {
        String option_value = "";
        if (isSos) {
            option_value = resources.getString(R.string.SIZE_SOS);
        } else {
            option_value = resources.getString(R.string.SIZE);
        }

        // Returns 0 when no size has been stored for the chosen SOS or non-SOS key.
        return prefs.getInt(option_value, 0);
    }

    public int getTempId() {
        return prefs.getInt(KEY_TEMP_ID, 0);
    }

    public void setTempId(int tempId) {
        prefs.edit().putInt(KEY_TEMP_ID, tempId).apply();
    }

    public int getSelectedGroupId() {
        int ret = 0;
        try {
            // A value of the wrong type makes getInt throw; the empty catch keeps ret at 0, the
            // same result as an absent key.
            ret = prefs.getInt(KEY_CURRENT_SELECTED_GROUP_ID, 0);
        } catch (Exception e) {
        }

        return ret;
    }

    public void setSelectedGroupId(int groupType) {
        prefs.edit().putInt(KEY_CURRENT_SELECTED_GROUP_ID, groupType).apply();
    }

    public String getSelectedGroupTagId() {
        // Null means no tag is selected; resetToDefaults writes null, which removes the key.
        return prefs.getString(KEY_CURRENT_SELECTED_GROUP_TAG_ID, null);
    }

    public void setSelectedGroupTagId(String tagId) {
        prefs.edit().putString(KEY_CURRENT_SELECTED_GROUP_TAG_ID, tagId).apply();
    }

    public boolean isShowDeviceNameMode() {
        return prefs.getBoolean(KEY_SHOW_DEVICE_NAME_MODE, false);
    }

    public boolean isShowLogonUserMode() {
        return prefs.getBoolean(KEY_SHOW_LOGON_USER_MODE, false);
    }

    public boolean isShowDomain() {
        return prefs.getBoolean(KEY_SHOW_DOMAIN, false);
    }

    public boolean isShowLogonNotes() {
        return prefs.getBoolean(KEY_SHOW_LOGON_NOTES, false);
    }

    public void setAccessSchedule(boolean isAccessSchedule) {
        prefs.edit().putBoolean(KEY_LAST_ACCESS_SCHEDULE, isAccessSchedule).apply();
    }

    public boolean isAccessScheduled() {
        return prefs.getBoolean(KEY_LAST_ACCESS_SCHEDULE, false);
    }

    /*
     * @return set of collapsed groups' tag ids
     */
    public Set<String> getCollapsedGroupIds() {
        // drop the obsolete expanded-groups entry
        if (prefs.contains("EXPANDED_GROUPS_TAG_ID")) {
            // This getter also removes the old entry as a side effect; its tag ids are not carried
            // into the collapsed set.
            prefs.edit().remove("EXPANDED_GROUPS_TAG_ID").apply();
        }

        // The returned set belongs to SharedPreferences and must not be changed in place; callers
        // should copy it, edit the copy and store it with setCollapsedGroupIds. Each call builds a
        // new empty HashSet as the default.
        return prefs.getStringSet(KEY_COLLAPSE_GROUPS_TAG_ID, new HashSet<>());
    }

    public void setCollapsedGroupIds(Set<String> set) {
        prefs.edit().putStringSet(KEY_COLLAPSE_GROUPS_TAG_ID, set).apply();
    }


    public Boolean getCustomFlag(Boolean defVal) {
        String option_value = resources.getString(R.string.pref_key_quic_policy);
        // contains separates an absent key from a stored false: defVal comes back only when the
        // key was never written. For example, defVal true with a stored false gives false.
        if (prefs.contains(option_value)) {
            return prefs.getBoolean(option_value, false);
        } else {
            return defVal;
        }
    }

    public Boolean getQuicEnabled(Boolean defVal) {
        String option_value = resources.getString(R.string.pref_key_quic_enabled);
        // Same absent-versus-stored rule as getCustomFlag, applied to the pref_key_quic_enabled
        // resource key.
        if (prefs.contains(option_value)) {
            return prefs.getBoolean(option_value, false);
        } else {
            return defVal;
        }
    }

    public Set<String> getNotificationIds() {
        // Same contract as getCollapsedGroupIds: leave the returned set unchanged and store a
        // modified copy through setNotificationIds.
        return prefs.getStringSet(KEY_NEVER_REMIND_SMC_NOTIFICATION_SET, new HashSet<>());
    }

    public void setNotificationIds(Set<String> ids) {
        prefs.edit().putStringSet(KEY_NEVER_REMIND_SMC_NOTIFICATION_SET, ids).apply();
    }

    public void setNeverShowShortcutTip(Boolean bool) {
        prefs.edit().putBoolean(KEY_NEVER_SHOW_SHORTCUT_TIP, bool).apply();
    }

    public boolean isNeverShowShortcutTip() {
        return prefs.getBoolean(KEY_NEVER_SHOW_SHORTCUT_TIP, false);
    }

    public void setLastStayTab(String tabName) {
        prefs.edit().putString(KEY_LAST_STAY_TAB, tabName).apply();
    }

    public void setFileTabType(int tab) {
        prefs.edit().putInt(KEY_LAST_STAY_FILE_TAB_TYPE, tab).apply();
    }

    public int getFileTabType(int defaultInt) {
        return prefs.getInt(KEY_LAST_STAY_FILE_TAB_TYPE, defaultInt);
    }

    public String getLastStayTab() {
        // The feature flag is checked on every call and only decides the default: REMOTE when
        // "business_team" is present, SOS otherwise. A stored tab name is returned regardless of
        // the flag.
        boolean isRemoteVisible = FeatureManager.getInstance().getFeatureSet()
                .hasFeature("business_team");
        return prefs.getString(KEY_LAST_STAY_TAB, isRemoteVisible
                ? VALUE_LAST_STAY_TAB_REMOTE : VALUE_LAST_STAY_TAB_SOS);
    }

    public boolean isAccountEnabled() {
        // Reports the special-account flag captured when this object was built.
        return accountFlag;
    }

    public String getAccountKey() {
        return accountKey;
    }

    public void setMessageVersion(String date) {
        prefs.edit().putString(KEY_MESSAGE_VERSION, date).apply();
    }

    public String getMessageVersion() {
        return prefs.getString(KEY_MESSAGE_VERSION, "");
    }

    public void setStayLogin(Boolean stayCasc) {
        // A null argument is ignored and leaves the previous value in place, so the key can only
        // hold true or false.
        if (stayCasc != null) {
            prefs.edit().putBoolean(KEY_PCP_STAY_LOGIN, stayCasc).apply();
        }
    }

    public boolean isStayLogin() {
        // Defaults to true, so staying logged in is on until explicitly turned off.
        return prefs.getBoolean(KEY_PCP_STAY_LOGIN, true);
    }

    public boolean isFreemiumBannerShown() {
        // The stored key records hiding, so the result is its inverse: after
        // setFreemiumBannerHidden(true) this returns false, and an unset key gives true.
        boolean notShowBanner = prefs.getBoolean(KEY_NOT_SHOW_AAP_FREEMIUM_BANNER, false);
        return !notShowBanner;
    }

    public void setFreemiumBannerHidden(boolean hide) {
        prefs.edit().putBoolean(KEY_NOT_SHOW_AAP_FREEMIUM_BANNER, hide).apply();
    }

    public int getFreemiumSessionCount() {
        return prefs.getInt(KEY_AAP_FREEMIUM_SESSION_CNT, 0);
    }

    public void incrementFreemiumSessionCount() {
        // Reads the current count and writes it back plus one; with 2 stored, the new value is 3.
        // The read and the write are separate steps, not one atomic update.
        int num = getFreemiumSessionCount();
        prefs.edit().putInt(KEY_AAP_FREEMIUM_SESSION_CNT, num + 1).apply();
    }

    public void resetFreemiumSessionCount() {
        // Stores 0 explicitly rather than removing the key, which reads the same through
        // getFreemiumSessionCount.
        prefs.edit().putInt(KEY_AAP_FREEMIUM_SESSION_CNT, 0).apply();
    }

    public int getClipboardSync(int defaultInt) {
        return prefs.getInt(KEY_CLIPBOARD_SYNC, defaultInt);
    }

    public void setClipboardSync(int status) {
        prefs.edit().putInt(KEY_CLIPBOARD_SYNC, status).apply();
    }

    public void setArBetaBannerShown(boolean hasShown) {
        prefs.edit().putBoolean(KEY_SHOW_AR_BETA_BANNER, hasShown).apply();
    }

    public boolean isArBetaBannerShown() {
        // Defaults to true, so with no stored value the banner counts as already shown.
        return prefs.getBoolean(KEY_SHOW_AR_BETA_BANNER, true);
    }

    public void setSosLaunchTimes(int times) {
        prefs.edit().putInt(KEY_SOS_LAUNCH_TIMES, times).apply();
    }

    public int getSosLaunchTimes() {
        return prefs.getInt(KEY_SOS_LAUNCH_TIMES, 0);
    }

    public String getTimeoutSeconds() {
        // The timeout is stored as a string and defaults to "30"; callers parse it, as
        // UserPrefsAdapter id 8 does with Integer.valueOf.
        return prefs.getString(resources.getString(R.string.TIMEOUT_SECONDS),
                String.valueOf(30));
    }

    public boolean isAutoRecordingEnabled(boolean isSos) {
        // isSos picks between the SOS and non-SOS auto-recording keys, the same pair
        // setAutoRecording writes.
        return prefs.getBoolean(
                isSos ? KEY_AUTO_RECORDING_SOS_LAST : KEY_AUTO_RECORDING_LAST,
                false);
    }

    public void setAutoRecording(boolean isSos, boolean on) {
        prefs.edit().putBoolean(isSos ? KEY_AUTO_RECORDING_SOS_LAST : KEY_AUTO_RECORDING_LAST, on).apply();
    }

    public boolean isSearchFilterGroup() {
        return prefs.getBoolean(KEY_SEARCH_FILTER_GROUP, false);
    }

    public void setSearchFilterGroup(boolean on) {
        prefs.edit().putBoolean(KEY_SEARCH_FILTER_GROUP, on).apply();
    }

    public boolean isSearchFilterName() {
        return prefs.getBoolean(KEY_SEARCH_FILTER_NAME, false);
    }

    public void setSearchFilterName(boolean on) {
        prefs.edit().putBoolean(KEY_SEARCH_FILTER_NAME, on).apply();
    }

    public boolean isSearchFilterDevice() {
        return prefs.getBoolean(KEY_SEARCH_FILTER_DEVICE, false);
    }

    public void setSearchFilterDevice(boolean on) {
        prefs.edit().putBoolean(KEY_SEARCH_FILTER_DEVICE, on).apply();
    }

    public boolean isSearchFilterNotes() {
        return prefs.getBoolean(KEY_SEARCH_FILTER_NOTES, false);
    }

    public void setSearchFilterNotes(boolean on) {
        prefs.edit().putBoolean(KEY_SEARCH_FILTER_NOTES, on).apply();
    }

    public boolean isSearchFilterUser() {
        return prefs.getBoolean(KEY_SEARCH_FILTER_USER, false);
    }

    public void setSearchFilterUser(boolean on) {
        prefs.edit().putBoolean(KEY_SEARCH_FILTER_USER, on).apply();
    }

    public boolean isSearchFilterIp() {
        return prefs.getBoolean(KEY_SEARCH_FILTER_IP, false);
    }

    public void setSearchFilterIp(boolean on) {
        prefs.edit().putBoolean(KEY_SEARCH_FILTER_IP, on).apply();
    }

    public boolean isSearchFilterDomain() {
        // While the domain key is unset, the default follows the user filter: if only
        // setSearchFilterUser(true) has been called, this returns true. Once a domain value is
        // stored, the two are independent.
        return prefs.getBoolean(KEY_SEARCH_FILTER_DOMAIN, isSearchFilterUser());
    }

    public void setSearchFilterDomain(boolean on) {
        prefs.edit().putBoolean(KEY_SEARCH_FILTER_DOMAIN, on).apply();
    }

    public void clearAll() {
        // Removes every key in this account's file, including ones this class does not define, so
        // each getter falls back to its default.
        prefs.edit().clear().apply();
    }

    public void resetToDefaults() {
        // Writes explicit values for display, grouping, sorting, recording, auto-connect and login
        // keys. Keys it does not touch, such as search filters, banners and the file browser
        // settings, keep their stored values. The last-stay tab is set to the same value
        // getLastStayTab would default to for the current feature flag.
        setLastStayTab(!FeatureManager.getInstance().getFeatureSet().hasFeature("business_team")
                ? VALUE_LAST_STAY_TAB_SOS : VALUE_LAST_STAY_TAB_REMOTE);
        setOfflineMode(true);
        setSelectedGroupId(0);
        setSelectedGroupTagId(null);
        setCompactMode(false);
        setDisplayPattern(ViewPattern.Type.VP_GROUP.ordinal());
        // These literals equal VALUE_SORT_ASCENDING and VALUE_SORT_BY_COMPUTER_NAME, so the result
        // matches the getters' defaults.
        setSortOrder("SORT_IN_Ascending_ORDER");
        setSortType("SORT_BY_COMPUTER_NAME");
        setPreGroupFilter(false);
        // Null removes both folder keys, so getFolder reports DEFAULT_FOLDER_NAME for SOS and
        // non-SOS alike.
        setFolder(false, null);
        setFolder(true, null);
        setSize(false, 0);
        setSize(true, 0);
        setRecordingFlag(false, false);
        setRecordingFlag(true, false);
        setAutoRecording(true, false);
        setAutoRecording(false, false);
        // Removes the auto-connect UUID, so getAutoConnectUuid returns null.
        setAutoConnectUuid(null);
        setStayLogin(true);
    }

    public SharedPreferences getPrefs() {
        // Exposes the same instance the accessors use, so writes made through it land in this
        // account's file under the same keys.
        return prefs;
    }

    public String getPrefsName() {
        return prefsName;
    }

    public String getAccountName() {
        return accountName;
    }

    /*
     * File Browser configuration
     */
    @Override
    public void setFileSortType(int sortType) {
        // The literal key is shared with getFileSortType below; both must use the same text.
        prefs.edit().putInt("FILE_SORT_TYPE", sortType).apply();
    }

    @Override
    public FileComparator.SortType getFileSortType() {
        // The stored int is turned back into a SortType by fromIndex; with no stored value,
        // FileSettings.DEFAULT_SORT_TYPE is used.
        return FileComparator.SortType.fromIndex(prefs.getInt("FILE_SORT_TYPE",
                FileSettings.DEFAULT_SORT_TYPE));
    }

    @Override
    public void setFileSortOrder(int sortOrder) {
        prefs.edit().putInt("FILE_SORT_ORDER", sortOrder).apply();
    }

    @Override
    public FileComparator.SortOrder getFileSortOrder() {
        // Same round trip as the sort type, through SortOrder.fromIndex with
        // FileSettings.DEFAULT_SORT_ORDER as the default.
        return FileComparator.SortOrder.fromIndex(prefs.getInt("FILE_SORT_ORDER",
                FileSettings.DEFAULT_SORT_ORDER));
    }

    @Override
    public void setShowHiddenFiles(boolean isShow) {
        prefs.edit().putBoolean("FILE_SHOW_HIDDEN_FILES", isShow).apply();
    }

    @Override
    public boolean isShowHiddenFiles() {
        // Hidden files stay hidden unless setShowHiddenFiles(true) has been stored.
        return prefs.getBoolean("FILE_SHOW_HIDDEN_FILES", false);
    }

    public boolean isBiometricLockEnabled() {
        return prefs.getBoolean(KEY_BIOMETRIC_LOCK, false);
    }

    public void setBiometricLockEnabled(boolean enabled) {
        prefs.edit().putBoolean(KEY_BIOMETRIC_LOCK, enabled).apply();
    }

    /** The SOS tab banner shows until the user closes it. */
    public boolean isBannerEnabled() {
        return prefs.getBoolean(KEY_SOS_BANNER, true);
    }

    public void setBannerEnabled(boolean enabled) {
        prefs.edit().putBoolean(KEY_SOS_BANNER, enabled).apply();
    }

    public boolean isQuickControlEnabled() {
        // This class has no setter for this key, and the same holds for the HEVC, compatible mode,
        // compression, color range, optimization, quality, in-game, clip and team admin getters
        // below; each only reads its key with a fixed default.
        return prefs.getBoolean(KEY_QUICK_CONTROL, false);
    }

    public boolean isPermissionOptionEnabled(boolean defValue) {
        return prefs.getBoolean(KEY_PERMISSION_OPTION, defValue);
    }

    public void setPermissionOptionEnabled(boolean enabled) {
        prefs.edit().putBoolean(KEY_PERMISSION_OPTION, enabled).apply();
    }

    public boolean isMeetingPermissionHintEnabled(boolean defValue) {
        return prefs.getBoolean(KEY_MEETING_PERMISSION_HINT, defValue);
    }

    public void setMeetingPermissionHintEnabled(boolean enabled) {
        prefs.edit().putBoolean(KEY_MEETING_PERMISSION_HINT, enabled).apply();
    }

    public boolean isAudioOptionEnabled(boolean defValue) {
        return prefs.getBoolean(KEY_AUDIO_OPTION, defValue);
    }

    public void setAudioOptionEnabled(boolean enabled) {
        prefs.edit().putBoolean(KEY_AUDIO_OPTION, enabled).apply();
    }

    public boolean isConfigureAllMonitorsEnabled(boolean defValue) {
        return prefs.getBoolean(KEY_ALL_MONITORS, defValue);
    }

    public void setConfigureAllMonitorsEnabled(boolean enabled) {
        prefs.edit().putBoolean(KEY_ALL_MONITORS, enabled).apply();
    }

    public boolean isHevcEnabled() {
        return prefs.getBoolean(KEY_HEVC, false);
    }

    public boolean isCompatibleModeEnabled() {
        return prefs.getBoolean(KEY_COMPATIBLE_MODE, false);
    }

    public boolean isCompatibleModeSosEnabled() {
        return prefs.getBoolean(KEY_COMPATIBLE_MODE_SOS, false);
    }

    public String getCompressionLevel() {
        // Compression level and color range are stored as strings, both defaulting to "0".
        return prefs.getString(KEY_COMPRESSION_LEVEL, "0");
    }

    public String getColorRange() {
        return prefs.getString(KEY_COLOR_RANGE, "0");
    }

    public boolean isAdvancedOptimizationEnabled() {
        return prefs.getBoolean(KEY_ADVANCED_OPTIMIZATION, false);
    }

    public int getQuality() {
        return prefs.getInt(KEY_QUALITY, 0);
    }

    public boolean isInGame() {
        return prefs.getBoolean(KEY_IN_GAME, false);
    }

    public boolean isSosClip() {
        return prefs.getBoolean(KEY_SOS_CLIP, false);
    }

    public boolean isTeamAdmin(boolean isSos) {
        // isSos picks the SOS or non-SOS team admin key; either one reads false when unset.
        return prefs.getBoolean(isSos ? KEY_TEAM_ADMIN_SOS : KEY_TEAM_ADMIN, false);
    }
}

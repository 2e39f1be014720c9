/*
 * Builds and reads deep-link URIs whose settings travel as query parameters under the key
 * constants below. AppLinkBuilder picks a scheme and host from a type code, collects values
 * through setters into the inherited params map, and assembles the URI in build. AppLink wraps a
 * Uri, and its getters read parameters back through getParameter from AppLinkBase. Text values are
 * returned as they are, while numeric and flag values are parsed with fixed fallbacks when missing
 * or malformed, so callers get a default instead of an exception.
 */
package com.galsario.remote.applink;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.utils.HexUtils;

/**
 * Wrapper class to access AppLink
 */

public class AppLink extends AppLinkBase {

    private static final String ACCOUNT_KEY = "account";
    private static final String AUTH_INDEX_KEY = "auth_i";
    private static final String AUTH_METHOD_KEY = "auth_m";
    private static final String AUTO_LOGIN_KEY = "autologin";
    private static final String CID_KEY = "cid";
    private static final String GATEWAY_KEY = "gateway";
    private static final String IGNORE_CERT_KEY = "ignorecert";
    private static final String MAC_KEY = "mac";
    private static final String PASSWORD_KEY = "password";
    private static final String RDS_UUID_KEY = "rds_uuid";
    private static final String RESOLUTION_KEY = "resolution";
    private static final String RMM_CALLBACK_KEY = "rmm_callback";
    private static final String RMM_CODE_KEY = "rmm_code";
    private static final String RMM_SESSION_ID_KEY = "rmm_sessionid";
    private static final String RMM_SESSION_PWD_KEY = "rmm_session_pwd";
    private static final String RMM_TOKEN_KEY = "rmm_token";
    private static final String SESSION_TYPE_KEY = "sessiontype";
    private static final String SHORTCUT_KEY = "shortcut";
    private static final String UUID_KEY = "uuid";
    private static final String SOS_KEY = "sos";
    private static final String ACCESS_PERMISSION_KEY = "access_permission";
    private static final String INIT_RETRY_KEY = "init_retry";
    private static final String DISPLAY_NAME_KEY = "displayname";
    private static final String COMPUTER_NAME_KEY = "computername";
    private static final String SERVER_DEVICE_TYPE_KEY = "server_device_type";
    private static final String SOS_ADMIN_KEY = "sos_admin";

    /**
     * The builder writes the sos_category key; getSosCategory reads the category key only as a
     * fallback.
     */
    private static final String SOS_CATEGORY_KEY = "sos_category";
    private static final String CATEGORY_KEY = "category";


    public static class AppLinkBuilder extends AbstractBuilder {
        protected Uri.Builder uriBuilder = new Uri.Builder();

        public static final int TYPE_BUSINESS = 0;
        public static final int TYPE_ENTERPRISE = 1;
        public static final int TYPE_PERSONAL = 2;
        public static final int TYPE_RMM = 3;
        public static final int TYPE_SOP_RMM = 4;
        public static final int TYPE_SHIELD = 5;

        /**
         * Each type code maps to one scheme and host pair, and several types share a host while
         * differing in scheme. Any other code throws IllegalArgumentException, so a builder never
         * exists without a scheme.
         */
        public AppLinkBuilder(int type) {
            switch (type) {
                case TYPE_BUSINESS:
                    this.scheme = "st-business";
                    this.host = "com.galsario.business";
                    break;
                case TYPE_ENTERPRISE:
                    this.scheme = "st-enterprise";
                    this.host = "com.galsario.enterprise";
                    break;
                case TYPE_PERSONAL:
                    this.scheme = "st-personal";
                    this.host = "com.galsario.personal";
                    break;
                case TYPE_RMM:
                    this.scheme = "st-rmm";
                    this.host = "com.galsario.business";
                    break;
                case TYPE_SOP_RMM:
                    this.scheme = "sop-rmm";
                    this.host = "com.galsario.remote";
                    break;
                case TYPE_SHIELD:
                    this.scheme = "st-shield";
                    this.host = "com.galsario.business";
                    break;
                default:
                    throw new IllegalArgumentException("Unsupported type: " + type);
            }
        }

        public AppLinkBuilder setCid(String cid) {
            this.params.put(CID_KEY, cid);
            return this;
        }

        public AppLinkBuilder setUuid(String uuid) {
            this.params.put(UUID_KEY, uuid);
            return this;
        }

        /**
         * Booleans are written as "1" or "0", the form that getAutoLogin compares against.
         */
        public AppLinkBuilder setAutoLogin(boolean auto) {
            this.params.put(AUTO_LOGIN_KEY, auto ? "1" : "0");
            return this;
        }

        public AppLinkBuilder setAuthMethod(String authMethod) {
            this.params.put(AUTH_METHOD_KEY, authMethod);
            return this;
        }

        public AppLinkBuilder setAuthIndex(int authIndex) {
            this.params.put(AUTH_INDEX_KEY, String.valueOf(authIndex));
            return this;
        }

        public AppLinkBuilder setAccount(String account) {
            this.params.put(ACCOUNT_KEY, account);
            return this;
        }

        public AppLinkBuilder setPassword(String password) {
            this.params.put(PASSWORD_KEY, password);
            return this;
        }

        public AppLinkBuilder setMac(String mac) {
            this.params.put(MAC_KEY, mac);
            return this;
        }

        public AppLinkBuilder setGateway(String gateway) {
            this.params.put(GATEWAY_KEY, gateway);
            return this;
        }

        public AppLinkBuilder setIgnoreCert(String ignore) {
            this.params.put(IGNORE_CERT_KEY, ignore);
            return this;
        }

        public AppLinkBuilder setRdsUuid(String rdsUuid) {
            this.params.put(RDS_UUID_KEY, rdsUuid);
            return this;
        }

        public AppLinkBuilder setResolution(String resolution) {
            this.params.put(RESOLUTION_KEY, resolution);
            return this;
        }

        public AppLinkBuilder setRmmToken(String token) {
            this.params.put(RMM_TOKEN_KEY, token);
            return this;
        }

        public AppLinkBuilder setRmmCode(String code) {
            this.params.put(RMM_CODE_KEY, code);
            return this;
        }

        public AppLinkBuilder setRmmSessionId(String sessionId) {
            this.params.put(RMM_SESSION_ID_KEY, sessionId);
            return this;
        }
        public AppLinkBuilder setRmmSessionPwd(String sessionPwd) {
            this.params.put(RMM_SESSION_PWD_KEY, sessionPwd);
            return this;
        }

        public AppLinkBuilder setRmmCallback(String callback) {
            this.params.put(RMM_CALLBACK_KEY, callback);
            return this;
        }

        public AppLinkBuilder setSessionType(String sessionType) {
            this.params.put(SESSION_TYPE_KEY, sessionType);
            return this;
        }

        public AppLinkBuilder setShortcut(String shortcut) {
            this.params.put(SHORTCUT_KEY, shortcut);
            return this;
        }

        public AppLinkBuilder setSos(String sos) {
            this.params.put(SOS_KEY, sos);
            return this;
        }

        /**
         * Integer setters skip null and leave any earlier value in place. String setters pass
         * whatever they receive straight to params.put.
         */
        public AppLinkBuilder setAccessPermission(Integer accessPermission) {
            if (accessPermission != null) {
                this.params.put(ACCESS_PERMISSION_KEY, accessPermission.toString());
            }
            return this;
        }

        public AppLinkBuilder setInitRetry(Integer initRetry) {
            if (initRetry != null) {
                this.params.put(INIT_RETRY_KEY, initRetry.toString());
            }
            return this;
        }

        public AppLinkBuilder setDisplayName(String displayName) {
            this.params.put(DISPLAY_NAME_KEY, displayName);
            return this;
        }

        public AppLinkBuilder setComputerName(String computerName) {
            this.params.put(COMPUTER_NAME_KEY, computerName);
            return this;
        }

        public AppLinkBuilder setServerDeviceType(Integer serverDeviceType) {
            if (serverDeviceType != null) {
                this.params.put(SERVER_DEVICE_TYPE_KEY, serverDeviceType.toString());
            }
            return this;
        }

        /**
         * Written as "1" or "0", which getSosAdmin parses back as the integer 1 or 0 rather than a
         * Boolean.
         */
        public AppLinkBuilder setSosAdmin(Boolean sosAdmin) {
            if (sosAdmin != null) {
                this.params.put(SOS_ADMIN_KEY, sosAdmin ? "1":"0");
            }
            return this;
        }

        public AppLinkBuilder setSosCategory(Integer category) {
            if (category != null) {
                this.params.put(SOS_CATEGORY_KEY, category.toString());
            }
            return this;
        }

        @Override
        public AppLink build() {
            // A fresh Uri.Builder on each call keeps repeated builds from appending the parameters
            // twice, so one builder can be built more than once.
            uriBuilder = new Uri.Builder();
            uriBuilder.scheme(scheme);
            uriBuilder.authority(host);

            for (String key: params.keySet()) {
                String value = params.get(key);
                // appendQueryParameter percent-encodes both key and value.
                uriBuilder.appendQueryParameter(key, value);
            }
            return new AppLink(uriBuilder.build());
        }
    }

    public AppLink(@NonNull Uri uri) {
        super(uri);
    }


    /**
     * @param stringUri The string of uri
     * @return a new AppLink object created from string, or null when occur any error.
     */
    public static AppLink parse(String stringUri) {
        // Any exception from parsing or wrapping, including one caused by a null string, becomes a
        // null result.
        try {
            Uri uri = Uri.parse(stringUri);
            return new AppLink(uri);
        } catch (Exception e) {
            return null;
        }
    }

    @Nullable
    public String getDisplayName() {
        return this.getParameter(DISPLAY_NAME_KEY);
    }

    /**
     * Returns -1 when the parameter is missing or not an integer. A missing value makes
     * Integer.valueOf(null) throw NumberFormatException, which is caught. Example: "3" gives 3 and
     * "x" gives -1.
     */
    public int getServerDeviceType() {
        int deviceType = -1;
        String deviceTypeText = this.getParameter(SERVER_DEVICE_TYPE_KEY);
        try {
            Integer iDeviceType = Integer.valueOf(deviceTypeText);
            if (iDeviceType != null) deviceType = iDeviceType;
        } catch (Exception e) {
            // ignore
        }
        return deviceType;
    }

    @Nullable
    public String getComputerName() {
        return this.getParameter(COMPUTER_NAME_KEY);
    }

    @Nullable
    public String getUuid() {
        return this.getParameter(UUID_KEY);
    }

    /**
     * Also true when no auth method is present, since only the exact text E3 counts.
     */
    public boolean isNotE3AuthMethod() {
        return !"E3".equals(getAuthMethod());
    }

    /**
     * Defaults to 0 rather than null when the parameter is missing or cannot be parsed, unlike
     * getAuthIndex and getInitRetry.
     */
    public Integer getAccessPermission() {
        Integer accessPermission = 0;
        String stringAccessPermission = this.getParameter(ACCESS_PERMISSION_KEY);
        try {
            accessPermission = Integer.valueOf(stringAccessPermission);
        } catch (Exception e) {}
        return accessPermission;
    }

    @Nullable
    public String getAccount() {
        return this.getParameter(ACCOUNT_KEY);
    }

    @Nullable
    public Integer getAuthIndex() {
        Integer authIndex = null;
        String stringAuthIndex = this.getParameter(AUTH_INDEX_KEY);

        try {
            authIndex = Integer.valueOf(stringAuthIndex);
        } catch (Exception e) {}

        return authIndex;
    }

    @Nullable
    public String getAuthMethod() {
        return this.getParameter(AUTH_METHOD_KEY);
    }

    /**
     * A missing or empty parameter means auto-login is on, and any present value other than "1"
     * means off. Example: absent gives true, while "0" or "yes" gives false.
     */
    public Boolean getAutoLogin() {
        String autoLogin = this.getParameter(AUTO_LOGIN_KEY);
        if (!TextUtils.isEmpty(autoLogin)) {
            return "1".equals(autoLogin);
        } else {
            return true;
        }
    }

    @Nullable
    public String getCid() {
        return this.getParameter(CID_KEY);
    }

    @Nullable
    public String getGateway() {
        return this.getParameter(GATEWAY_KEY);
    }

    /**
     * The opposite default to getAutoLogin: absent or empty means false, and only "1" enables it.
     */
    public boolean isIgnoreCert() {
        String ignoreCert = this.getParameter(IGNORE_CERT_KEY);
        if (!TextUtils.isEmpty(ignoreCert)) {
            return "1".equals(ignoreCert);
        }
        return false;
    }

    /**
     * Decodes the hex text with HexUtils. Empty text, or any exception while decoding, yields
     * null.
     */
    @Nullable
    public byte[] getMac() {
        byte[] mac = null;
        String stringMac = this.getParameter(MAC_KEY);
        if (!TextUtils.isEmpty(stringMac)) {
            try {
                mac = HexUtils.hexToBytes(stringMac);
            } catch (Exception e) {}
        }
        return mac;
    }

    @Nullable
    public String getPassword() {
        return this.getParameter(PASSWORD_KEY);
    }

    @Nullable
    public String getRdsUuid() {
        return this.getParameter(RDS_UUID_KEY);
    }

    @Nullable
    public String getResolution() {
        return this.getParameter(RESOLUTION_KEY);
    }

    public Integer getInitRetry() {
        Integer initRetry = null;
        String stringInitRetry = this.getParameter(INIT_RETRY_KEY);
        try {
            initRetry = Integer.valueOf(stringInitRetry);
        } catch (Exception e) {}

        return initRetry;
    }

    @Nullable
    public String getRmmCallback() {
        return this.getParameter(RMM_CALLBACK_KEY);
    }

    @Nullable
    public String getRmmCode() {
        return this.getParameter(RMM_CODE_KEY);
    }

    @Nullable
    public String getRmmSessionId() {
        return this.getParameter(RMM_SESSION_ID_KEY);
    }

    @Nullable
    public String getRmmSessionPwd() {
        return this.getParameter(RMM_SESSION_PWD_KEY);
    }

    @Nullable
    public String getRmmToken() {
        return this.getParameter(RMM_TOKEN_KEY);
    }

    @Nullable
    public String getSos() {
        return this.getParameter(SOS_KEY);
    }

    @Nullable
    public String getSessionType() {
        return this.getParameter(SESSION_TYPE_KEY);
    }

    @Nullable
    public String getShortcut() {
        return this.getParameter(SHORTCUT_KEY);
    }

    /**
     * Parses to Integer, so the "1" or "0" written by setSosAdmin comes back as 1 or 0. Returns
     * null when the value is missing or not numeric.
     */
    public Integer getSosAdmin() {
        Integer result = null;
        String stringSosAdmin = this.getParameter(SOS_ADMIN_KEY);
        try {
            result = Integer.valueOf(stringSosAdmin);
        } catch (Exception e) {}
        return result;
    }

    /**
     * Reads sos_category and falls back to category only when the first is missing or empty. A
     * non-numeric value under whichever key is used gives null. Example: sos_category absent and
     * category "2" gives 2.
     */
    public Integer getSosCategory() {
        Integer result = null;
        String stringSosCategory = this.getParameter(SOS_CATEGORY_KEY);
        if(TextUtils.isEmpty(stringSosCategory)) {
            stringSosCategory = this.getParameter(CATEGORY_KEY);
        }
        try {
            result = Integer.valueOf(stringSosCategory);
        } catch (Exception e) {}
        return result;
    }
}

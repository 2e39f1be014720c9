/*
 * Reads a launch link. Its scheme picks a type by position in a fixed list, a few parameters are
 * read by key, and the other accessors pass through to inherited ones under the names callers use.
 * The source type and provider are fixed when the link is read.
 */
package com.galsario.remote.applink;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.fulong.keystore.KeyStoreInfo;

/**
 * A link a launch intent carried, tagged with the source type and provider of the parser that
 * read it.
 */
public class AppLinkInfo extends AppLink {
    /**
     * The index in this array is the type getType returns, so reordering or inserting entries
     * changes every later type.
     */
    private static final String[] SCHEMES = {"st-business", "st-enterprise", "st-personal", "st-rmm", "sop-rmm", "st-shield"};
    private static final String CUSTOM_TOKEN_KEY = "custom_token";
    private static final String INSTRUCTION_KEY = "instruction";
    private static final String ADDRESS_KEY = "address";
    private static final String LAST_IP_KEY = "last_ip";
    private static final String SHORT_URL_KEY = "short_url";

    public final int sourceType;
    public final AppLinkProvider.ProviderSource provider;

    public AppLinkInfo(int sourceType, @NonNull Uri uri, @Nullable AppLinkProvider.ProviderSource provider) {
        super(uri);
        this.sourceType = sourceType;
        this.provider = provider;
    }

    /**
     * The AppLinkBuilder type of the scheme, null for another scheme.
     */
    @Nullable
    public Integer getType() {
        for (int i = 0; i < SCHEMES.length; i++) {
            if (SCHEMES[i].equalsIgnoreCase(uri.getScheme())) return i;
        }
        return null;
    }

    public boolean isValid() {
        // A link needs both a known scheme and a non-empty host; "st-personal:x" has no host and
        // fails.
        return getType() != null && !TextUtils.isEmpty(uri.getHost());
    }

    public boolean isAutoLogin() {
        // A null auto-login value counts as false.
        return Boolean.TRUE.equals(getAutoLogin());
    }

    @Nullable
    public String getAccountEmail() {
        return getAccount();
    }

    public boolean isTfaCheckNeeded() {
        return isNotE3AuthMethod();
    }

    @Nullable
    public String getToken() {
        return getRmmToken();
    }

    @Nullable
    public String getCustomToken() {
        // Read through getParameter, so a missing key or an opaque URI gives null.
        return getParameter(CUSTOM_TOKEN_KEY);
    }

    @Nullable
    public String getSosCode() {
        return getSos();
    }

    public int getServerType() {
        return getServerDeviceType();
    }

    @Nullable
    public byte[] getMacAddress() {
        return getMac();
    }

    public int getPermissionMask() {
        return getAccessPermission();
    }

    @Nullable
    public Integer getTarget() {
        return getSosCategory();
    }

    @Nullable
    public String getInstructionCode() {
        return getParameter(INSTRUCTION_KEY);
    }

    @Nullable
    public String getAddress() {
        return getParameter(ADDRESS_KEY);
    }

    @Nullable
    public String getLastIp() {
        return getParameter(LAST_IP_KEY);
    }

    @Nullable
    public String getShortUrlCode() {
        return getParameter(SHORT_URL_KEY);
    }

    /**
     * The client key store a managed link hands to sign-in. Links read by this app's parser come
     * without a provider, so they carry none.
     */
    @Nullable
    public KeyStoreInfo getKeyStore() {
        return null;
    }
}

/*
 * Declares a getter and setter for each secret value kept apart from the plain settings, plus
 * access to the preferences file behind them.
 */
package com.galsario.remote.preference;

import android.content.SharedPreferences;

import androidx.annotation.Nullable;

/** Secrets kept apart from the plain settings (account, passwords, device uuid, proxy login). */
public interface CryptoStore {
    /**
     * Null means no secret store exists, so callers must check before reading or writing through
     * it.
     */
    @Nullable
    SharedPreferences getPreferencesOrNull();

    void setAccount(String account);

    String getAccount();

    void setAccountTemp(String accountTemp);

    String getAccountTemp();

    void setCloudTempPassword(String cloudTempPassword);

    String getCloudTempPassword();

    void setCloudPwdEnhanced(String cloudPwdEnhanced);

    String getCloudPwdEnhanced();

    void setDevUuid(String devUuid);

    String getDevUuid();

    void setProxyAuthUsername(String username);

    String getProxyAuthUsername();

    void setProxyAuthPassword(String password);

    String getProxyAuthPassword();

    void setCredentials(String credentials);

    String getEmptyString();
}

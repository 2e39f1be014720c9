/*
 * Enumerates logout variants, each fixing four flags: whether to clear stored data, the password
 * and the email, and whether to log in automatically afterwards. Only LOGOUT_AND_CLEAR_DATA sets
 * clearData, and only LOGOUT_AND_AUTO_LOGIN sets autoLogin.
 */
package com.galsario.remote;

public enum LogoutMode {
    LOGOUT_AND_CLEAR_PWD(false, true, false, false),
    LOGOUT_AND_CLEAR_DATA(true, true, true, false),
    LOGOUT_AND_AUTO_LOGIN(false, false, false, true),
    LOGOUT_AND_SWITCH_ACCOUNT(false, false, true, false),
    LOGOUT_AND_NO_AUTO_LOGIN(false, false, false, false);

    public final boolean clearData;
    public final boolean clearPwd;
    public final boolean clearEmail;
    public final boolean autoLogin;

    LogoutMode(boolean isClearData, boolean isClearPwd, boolean isClearEmail, boolean isAutoLogin){
        clearData = isClearData;
        clearPwd = isClearPwd;
        clearEmail = isClearEmail;
        autoLogin = isAutoLogin;
    }

    @Override
    public String toString() {
        // Yields, for example, "Mode:LOGOUT_AND_SWITCH_ACCOUNT, clearData=false, clearPwd=false,
        // clearEmail=true, autoLogin=false}".
        return "Mode:" + name() +
                ", clearData=" + clearData +
                ", clearPwd=" + clearPwd +
                ", clearEmail=" + clearEmail +
                ", autoLogin=" + autoLogin+
                '}';
    }
}

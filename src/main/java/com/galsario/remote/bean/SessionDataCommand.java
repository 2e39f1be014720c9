package com.galsario.remote.bean;

import androidx.annotation.NonNull;

/**
 * A JSON command on a session's data channel, in both directions: the app sends reboot,
 * elevatePrivilege and switchUser; the remote side sends updatePrivilege, updateAutoLogin and
 * RDPDisconnect (with errorCode and message). Unset fields are left out of the JSON.
 */
public class SessionDataCommand {
    public String command;
    public Integer privilege;
    public Integer autoLogin;
    public Integer errorCode;
    public String message;
    public Integer loginMode;
    public Integer force;
    public Integer useSavedLogin;
    public String userName;
    public String password;
    public String domain;

    public SessionDataCommand setCommand(String command) {
        this.command = command;
        return this;
    }

    public SessionDataCommand setLoginMode(int loginMode) {
        this.loginMode = loginMode;
        return this;
    }

    public SessionDataCommand setForce(int force) {
        this.force = force;
        return this;
    }

    public SessionDataCommand setUseSavedLogin(int useSavedLogin) {
        this.useSavedLogin = useSavedLogin;
        return this;
    }

    public SessionDataCommand setUserName(String userName) {
        this.userName = userName;
        return this;
    }

    public SessionDataCommand setPassword(String password) {
        this.password = password;
        return this;
    }

    public SessionDataCommand setDomain(String domain) {
        this.domain = domain;
        return this;
    }

    @NonNull
    @Override
    public String toString() {
        return "SessionDataCommand{" + command + ", privilege=" + privilege + ", autoLogin=" + autoLogin + ", errorCode="
                + errorCode + ", loginMode=" + loginMode + "}";
    }
}

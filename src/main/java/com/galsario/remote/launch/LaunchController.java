package com.galsario.remote.launch;

import androidx.annotation.Nullable;

import com.galsario.remote.AccountItem;
import com.galsario.remote.applink.AppLinkInfo;

/**
 * Starts the sign-in form the way the screen was opened (normally or from an app link) and owns
 * the Launcher that tracks the account being signed in.
 */
public class LaunchController {
    public enum Mode {Standard, URILaunch}

    private final Launcher launcher;

    public LaunchController(Launcher.Callback callback) {
        this.launcher = new Launcher(callback);
    }

    public Launcher getLauncher() {
        return launcher;
    }

    public void start(Mode mode, @Nullable AppLinkInfo link, boolean emptyEmailText) {
        launcher.start(mode, link, emptyEmailText);
    }

    /** The stored version of the last account, once it is loaded: it becomes current and fills the form. */
    public void setDefaultAccount(@Nullable AccountItem account) {
        launcher.setDefaultAccount(account);
    }
}

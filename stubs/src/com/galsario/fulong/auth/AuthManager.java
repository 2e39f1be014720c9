// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong.auth;

public final class AuthManager {
    private AuthManager() {
    }

    public interface AuthListener {
        void onVerifyFailed(String action, int error);
    }

    public interface LoginListener extends FulongAuth.LoginListener {
    }
}

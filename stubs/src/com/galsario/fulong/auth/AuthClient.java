// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong.auth;

/** Gives the Authorization header of the signed-in context and reports its rejection. */
public class AuthClient {
    private final FulongAuth auth;
    private AuthManager.AuthListener listener;
    private boolean started;

    public AuthClient(FulongAuth auth) {
        this.auth = auth;
    }

    public String getAuthorization() {
        String token = auth.getToken();
        return token == null ? null : "Bearer " + token;
    }

    public void setListener(AuthManager.AuthListener listener) { this.listener = listener; }

    public void start() {
        started = true;
        if (auth.getToken() == null && listener != null) listener.onVerifyFailed("authorization", 41401);
    }

    public void stop() { started = false; }

    public boolean isStarted() { return started; }
}

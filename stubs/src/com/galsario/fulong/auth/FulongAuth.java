// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong.auth;

/** The signed-in state of one context: the session token the cloud handed out and who it is. */
public class FulongAuth {
    /** Told about sign-in, token renewal and the backend refusing the token. */
    public interface LoginListener {
        void onLoginSuccess();

        void onTokenRenewed();

        void onVerifyFailed(String action, int error);
    }

    private volatile String token;
    private volatile LoginListener listener;

    public void setListener(LoginListener listener) { this.listener = listener; }
    public String getToken() { return token; }

    public void setToken(String token) {
        this.token = token;
        LoginListener l = listener;
        if (l != null && token != null) l.onLoginSuccess();
    }

    public void clear() { token = null; }

    public void copyFrom(FulongAuth other) { token = other.token; }

    /** The backend refused the token for the named action. */
    public void onRejected(String action, int error) {
        LoginListener l = listener;
        if (l != null) l.onVerifyFailed(action, error);
    }
}

// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong.auth;

public final class AccessTokenManager {
    private AccessTokenManager() {
    }

    public interface Listener extends FulongAuth.LoginListener {
    }
}

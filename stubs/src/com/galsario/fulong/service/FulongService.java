// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong.service;

public final class FulongService {
    private FulongService() {
    }

    /** What a download is authorised with: the signed-in session's Authorization value. */
    public static class Credentials {
        private final String authorization;

        public Credentials(String authorization) {
            this.authorization = authorization;
        }

        public String getAuthorization() { return authorization; }
    }
}

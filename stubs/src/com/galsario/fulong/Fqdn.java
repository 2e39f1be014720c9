// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong;

import java.net.MalformedURLException;
import java.net.URL;

/** A backend host name, with or without scheme. */
public class Fqdn {
    private final String host;

    private Fqdn(String host) {
        this.host = host;
    }

    public String getHost() { return host; }

    public URL toUrl() {
        try {
            return new URL(host.contains("://") ? host : "https://" + host);
        } catch (MalformedURLException e) {
            return null;
        }
    }

    @Override
    public String toString() { return host; }

    public static class Parser {
        public static Fqdn parse(String text) {
            return text == null || text.trim().isEmpty() ? null : new Fqdn(text.trim());
        }
    }
}

/*
 * Wraps a parsed ws or wss URI. Scheme.create is the only way to build one, so every instance has
 * one of these two schemes. getPort fills in the default port when the URI has none, and equality
 * follows the URI.
 */
package com.galsario.remote.websocket.service;

import java.net.URI;

/**
 * A push-channel address: scheme, host, port and path.
 */
public class WebSocketAddress {
    private final URI uri;

    private WebSocketAddress(URI uri) {
        this.uri = uri;
    }

    public URI getUri() {
        return uri;
    }

    public boolean isSecure() {
        return "wss".equalsIgnoreCase(uri.getScheme());
    }

    public String getHost() {
        return uri.getHost();
    }

    /** The given port, else 443 for wss and 80 for ws. */
    public int getPort() {
        return uri.getPort() > 0 ? uri.getPort() : (isSecure() ? 443 : 80);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof WebSocketAddress && uri.equals(((WebSocketAddress) o).uri);
    }

    @Override
    public int hashCode() {
        return uri.hashCode();
    }

    @Override
    public String toString() {
        return uri.toString();
    }

    public static class Scheme {
        public enum Type {WS, WSS}

        /** An address without scheme gets the default one, e.g. "host/ws" becomes "wss://host/ws". */
        public static WebSocketAddress create(String address, Type defaultType) {
            if (address == null || address.trim().isEmpty()) {
                throw new IllegalArgumentException("websocket address is empty");
            }
            String text = address.trim();
            if (!text.contains("://")) {
                text = defaultType.name().toLowerCase() + "://" + text;
            }
            // URI.create throws IllegalArgumentException on bad syntax, the same type the checks
            // here throw.
            final URI uri = URI.create(text);
            if (!"ws".equalsIgnoreCase(uri.getScheme()) && !"wss".equalsIgnoreCase(uri.getScheme())) {
                throw new IllegalArgumentException("not a websocket address: " + address);
            }
            return new WebSocketAddress(uri);
        }
    }
}

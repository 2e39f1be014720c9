// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong.keystore;

/** The key with which the library protects what it stores. */
public class KeyStoreConfig {
    private final String key;

    private KeyStoreConfig(String key) {
        this.key = key;
    }

    public String getKey() { return key; }

    public static class Builder {
        private String key;

        public Builder setKey(String key) { this.key = key; return this; }
        public KeyStoreConfig build() { return new KeyStoreConfig(key); }
    }
}

// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong;

/** The client's identity as sent in the User-Agent header. */
public class UserAgent {
    private final String platform, product, type, edition, version;

    private UserAgent(Builder b) {
        platform = b.platform;
        product = b.product;
        type = b.type;
        edition = b.edition;
        version = b.version;
    }

    public String getPlatform() { return platform; }
    public String getProduct() { return product; }
    public String getEdition() { return edition; }

    public String getUserAgent() {
        return product + "/" + version + " (" + platform + "; " + type + "; " + edition + ")";
    }

    public Builder newBuilder() {
        return new Builder().setPlatform(platform).setProduct(product).setType(type).setEdition(edition).setVersion(version);
    }

    public static class Builder {
        private String platform, product, type, edition, version;

        public Builder setPlatform(String v) { platform = v; return this; }
        public Builder setProduct(String v) { product = v; return this; }
        public Builder setType(String v) { type = v; return this; }
        public Builder setEdition(String v) { edition = v; return this; }
        public Builder setVersion(String v) { version = v; return this; }
        public UserAgent build() { return new UserAgent(this); }
    }
}

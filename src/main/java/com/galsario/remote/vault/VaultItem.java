/*
 * Holds six string fields describing one vault entry and makes it Serializable. The constructor is
 * private, so instances come only from the nested VaultItemBuilder, and there are getters but no
 * setters. The builder's setters write straight into the item it holds, and build hands back that
 * same object.
 */
package com.galsario.remote.vault;

import java.io.Serializable;

public class VaultItem implements Serializable {
    private String title;
    private String username;
    private String computerName;
    private String ipAddress;
    private String host;
    private String osDomain;

    private VaultItem() {}

    public String getUsername() {
        return username;
    }

    public String getOsDomain() {
        return osDomain;
    }

    public String getHost() {
        return host;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public String getTitle() {
        return title;
    }

    public String getComputerName() {
        return computerName;
    }


    /**
     * build returns the builder's own instance rather than a copy. Setter calls made after build
     * therefore change the item already returned, and calling build twice yields the same object.
     */
    public static class VaultItemBuilder {
        private VaultItem item;

        public VaultItemBuilder() {
            this.item = new VaultItem();
        }

        /**
         * Copies all six fields into a fresh item. Edits made through this builder leave the
         * passed item untouched.
         */
        public VaultItemBuilder(VaultItem blacklistItem) {
            this.item = new VaultItem();
            item.title = blacklistItem.title;
            item.username = blacklistItem.username;
            item.computerName = blacklistItem.computerName;
            item.ipAddress = blacklistItem.ipAddress;
            item.host = blacklistItem.host;
            item.osDomain = blacklistItem.osDomain;
        }

        public VaultItem build() {
            return item;
        }

        public VaultItemBuilder setUsername(String username) {
            this.item.username = username;
            return this;
        }

        public VaultItemBuilder setOsDomain(String osDomain) {
            this.item.osDomain = osDomain;
            return this;
        }

        public VaultItemBuilder setHost(String host) {
            this.item.host = host;
            return this;
        }

        public VaultItemBuilder setIpAddress(String ipAddress) {
            this.item.ipAddress = ipAddress;
            return this;
        }

        public VaultItemBuilder setTitle(String title) {
            this.item.title = title;
            return this;
        }

        public VaultItemBuilder setComputerName(String computerName) {
            this.item.computerName = computerName;
            return this;
        }
    }
}

/*
 * A Gson model of one vault entry. Each field is filled from the JSON key in its SerializedName
 * annotation, and a key missing from the JSON leaves its field null. It has getters only, so its
 * values stay as parsed.
 */
package com.galsario.remote.vault;

import com.google.gson.annotations.SerializedName;

/**
 * One decrypted vault entry.
 */
public class VaultItemJson {
    @SerializedName("title")
    private String title;
    @SerializedName("username")
    private String username;
    @SerializedName("computer_name")
    private String computerName;
    @SerializedName("ip_address")
    private String ipAddress;
    @SerializedName("host")
    private String host;
    @SerializedName("os_domain")
    private String osDomain;

    public String getTitle() {
        return title;
    }

    public String getUsername() {
        return username;
    }

    public String getComputerName() {
        return computerName;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public String getHost() {
        return host;
    }

    public String getOsDomain() {
        return osDomain;
    }
}

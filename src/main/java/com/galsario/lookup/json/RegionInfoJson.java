/*
 * Gson data holder for one region: code and name come from top-level keys, and the host names are
 * parsed as a nested RegionFqdn, which is null when "fqdn" is absent.
 */
package com.galsario.lookup.json;

import com.google.gson.annotations.SerializedName;

/**
 * One region by its code.
 */
public class RegionInfoJson {
    @SerializedName("region_code")
    private String regionCode;
    @SerializedName("region_name")
    private String regionName;
    @SerializedName("fqdn")
    private RegionFqdn fqdn;

    public String getRegionCode() {
        return regionCode;
    }

    public String getRegionName() {
        return regionName;
    }

    public RegionFqdn getFqdn() {
        return fqdn;
    }
}

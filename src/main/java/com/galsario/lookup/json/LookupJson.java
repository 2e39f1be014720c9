/*
 * Gson maps the snake_case JSON fields to these fields. A field missing from the answer stays
 * null.
 */
package com.galsario.lookup.json;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * Lookup answer for an account: its regions and their host names.
 */
public class LookupJson {
    @SerializedName("recommended_region")
    private String recommendedRegion;
    @SerializedName("associated_regions")
    private List<String> associatedRegions;
    @SerializedName("region_fqdns")
    private List<RegionFqdn> regionFqdns;

    public String getRecommendedRegion() {
        return recommendedRegion;
    }

    public List<String> getAssociatedRegions() {
        return associatedRegions;
    }

    public List<RegionFqdn> getRegionFqdns() {
        return regionFqdns;
    }
}

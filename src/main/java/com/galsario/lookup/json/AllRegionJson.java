/*
 * Gson fills regions from the "regions" array; the field stays null when the answer has no such
 * array.
 */
package com.galsario.lookup.json;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * Every region the lookup service knows.
 */
public class AllRegionJson {
    @SerializedName("regions")
    private List<RegionInfoJson> regions;

    public List<RegionInfoJson> getRegions() {
        return regions;
    }
}

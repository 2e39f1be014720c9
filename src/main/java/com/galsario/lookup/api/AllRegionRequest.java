/*
 * Describes the region-list call: a fixed path, no query parameters, and AllRegionJson as the data
 * type.
 */
package com.galsario.lookup.api;

import com.galsario.lookup.json.AllRegionJson;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Asks for every region.
 */
public class AllRegionRequest implements LookupApiRequest {
    private AllRegionRequest(Builder builder) {
    }

    @Override
    public String getPath() {
        return "/v1/regions";
    }

    @Override
    public Map<String, String> getQuery() {
        // Returns a new empty map on each call, so a caller can add to it without changing later
        // results.
        return new LinkedHashMap<>();
    }

    @Override
    public Class<?> getDataType() {
        return AllRegionJson.class;
    }

    public static class Builder {
        public AllRegionRequest build() {
            return new AllRegionRequest(this);
        }
    }
}

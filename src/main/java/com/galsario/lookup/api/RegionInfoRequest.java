/*
 * Takes an optional region code from its Builder and turns it into the query of the region call.
 * The data of that call is read as RegionInfoJson.
 */
package com.galsario.lookup.api;

import com.galsario.lookup.json.RegionInfoJson;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Asks for the host names of one region.
 */
public class RegionInfoRequest implements LookupApiRequest {
    private final String regionCode;

    private RegionInfoRequest(Builder builder) {
        regionCode = builder.regionCode;
    }

    @Override
    public String getPath() {
        return "/v1/region";
    }

    @Override
    public Map<String, String> getQuery() {
        final Map<String, String> query = new LinkedHashMap<>();
        // The code is sent as region_code. Without a region code the query is empty.
        if (regionCode != null) {
            query.put("region_code", regionCode);
        }
        return query;
    }

    @Override
    public Class<?> getDataType() {
        return RegionInfoJson.class;
    }

    public static class Builder {
        private String regionCode;

        public Builder setRegionCode(String regionCode) {
            this.regionCode = regionCode;
            return this;
        }

        public RegionInfoRequest build() {
            return new RegionInfoRequest(this);
        }
    }
}

/*
 * Gson data holder for the host names of one region. Gson fills each private field from the JSON
 * key in its SerializedName annotation, and the getters return what was parsed, so a key missing
 * from the JSON leaves its getter returning null. RegionInfoJson carries one of these under its
 * "fqdn" key.
 */
package com.galsario.lookup.json;

import com.google.gson.annotations.SerializedName;

/**
 * Backend host names of one region.
 */
public class RegionFqdn {
    /**
     * The annotation strings, not the Java field names, decide which JSON keys are read, so
     * renaming a field leaves parsing unchanged.
     */
    @SerializedName("region_code")
    private String regionCode;
    @SerializedName("region_name")
    private String regionName;
    @SerializedName("api")
    private String api;
    @SerializedName("api_websocket")
    private String apiWebSocket;
    @SerializedName("api_relay")
    private String apiRelay;
    @SerializedName("api_premium")
    private String apiPremium;
    @SerializedName("web")
    private String web;
    @SerializedName("web_sos")
    private String webSos;
    @SerializedName("tracking_api")
    private String trackingApi;
    @SerializedName("tracking_cas")
    private String trackingCas;
    @SerializedName("log")
    private String log;

    public String getRegionCode() {
        return regionCode;
    }

    public String getRegionName() {
        return regionName;
    }

    public String getApi() {
        return api;
    }

    public String getApiWebSocket() {
        return apiWebSocket;
    }

    public String getApiRelay() {
        return apiRelay;
    }

    public String getApiPremium() {
        return apiPremium;
    }

    public String getWeb() {
        return web;
    }

    public String getWebSos() {
        return webSos;
    }

    public String getTrackingApi() {
        return trackingApi;
    }

    public String getTrackingCas() {
        return trackingCas;
    }

    public String getLog() {
        return log;
    }
}

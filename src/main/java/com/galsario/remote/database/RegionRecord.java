/*
 * Stores a lookup's region for one user with nine service URLs. The constructor takes a filled
 * RegionUrlRecordBuilder and calls build() itself, so the URLs are captured at that moment and
 * later setter calls on the builder leave this record unchanged.
 */
package com.galsario.remote.database;

/**
 * The region a lookup gave a user, with its service URLs.
 */
public class RegionRecord {
    public final String userId;
    public final String version;
    public final String regionCode;
    public final String regionName;
    public final RegionUrlRecord urls;

    public RegionRecord(String userId, String version, String regionCode, String regionName, RegionUrlRecordBuilder urls) {
        this.userId = userId;
        this.version = version;
        this.regionCode = regionCode;
        this.regionName = regionName;
        // A null builder throws NullPointerException here.
        this.urls = urls.build();
    }

    public static class RegionUrlRecord {
        /**
         * The nine URLs are read only through getters; none is checked or given a default.
         */
        private final String api, apiRelay, apiWebSocket, apiPremium, web, webSos, trackingApi, trackingCas, log;

        /**
         * Private, so a RegionUrlRecord comes only from RegionUrlRecordBuilder.build(); each field
         * copies the builder's current value, null for any setter never called.
         */
        private RegionUrlRecord(RegionUrlRecordBuilder b) {
            api = b.api;
            apiRelay = b.apiRelay;
            apiWebSocket = b.apiWebSocket;
            apiPremium = b.apiPremium;
            web = b.web;
            webSos = b.webSos;
            trackingApi = b.trackingApi;
            trackingCas = b.trackingCas;
            log = b.log;
        }

        public String getApi() { return api; }
        public String getApiRelay() { return apiRelay; }
        public String getApiWebSocket() { return apiWebSocket; }
        public String getApiPremium() { return apiPremium; }
        public String getWeb() { return web; }
        public String getWebSos() { return webSos; }
        public String getTrackingApi() { return trackingApi; }
        public String getTrackingCas() { return trackingCas; }
        public String getLog() { return log; }
    }

    public static class RegionUrlRecordBuilder {
        private String api, apiRelay, apiWebSocket, apiPremium, web, webSos, trackingApi, trackingCas, log;

        /**
         * Each setter returns the builder so calls chain; setting the same URL twice keeps the
         * last value.
         */
        public RegionUrlRecordBuilder setApi(String v) { api = v; return this; }
        public RegionUrlRecordBuilder setApiRelay(String v) { apiRelay = v; return this; }
        public RegionUrlRecordBuilder setApiWebSocket(String v) { apiWebSocket = v; return this; }
        public RegionUrlRecordBuilder setApiPremium(String v) { apiPremium = v; return this; }
        public RegionUrlRecordBuilder setWeb(String v) { web = v; return this; }
        public RegionUrlRecordBuilder setWebSos(String v) { webSos = v; return this; }
        public RegionUrlRecordBuilder setTrackingApi(String v) { trackingApi = v; return this; }
        public RegionUrlRecordBuilder setTrackingCas(String v) { trackingCas = v; return this; }
        public RegionUrlRecordBuilder setLog(String v) { log = v; return this; }

        /**
         * Each call makes a new record from the current values, so one builder can produce several
         * records, none affected by later changes.
         */
        public RegionUrlRecord build() {
            return new RegionUrlRecord(this);
        }
    }
}

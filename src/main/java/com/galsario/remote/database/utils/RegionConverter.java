/*
 * Converts region lookups between RegionRecord, whose nine service URLs sit in a nested URL
 * object, and the flat region row with one column per URL.
 */
package com.galsario.remote.database.utils;

import com.galsario.remote.database.RegionRecord;
import com.galsario.remote.database.room.KeyValueEntity;

public class RegionConverter {
    public KeyValueEntity toEntity(RegionRecord r) {
        KeyValueEntity e = new KeyValueEntity();
        e.userId = r.userId;
        e.version = r.version;
        e.regionCode = r.regionCode;
        e.regionName = r.regionName;
        // Needs a non-null r.urls; each getter fills the column of the same name.
        e.api = r.urls.getApi();
        e.apiRelay = r.urls.getApiRelay();
        e.apiWebSocket = r.urls.getApiWebSocket();
        e.apiPremium = r.urls.getApiPremium();
        e.web = r.urls.getWeb();
        e.webSos = r.urls.getWebSos();
        e.trackingApi = r.urls.getTrackingApi();
        e.trackingCas = r.urls.getTrackingCas();
        e.log = r.urls.getLog();
        return e;
    }

    /** Null for a null row. */
    public RegionRecord toRecord(KeyValueEntity e) {
        if (e == null) return null;
        // The URLs go back through a builder whose setters chain, so each column reaches its
        // matching URL field.
        return new RegionRecord(e.userId, e.version, e.regionCode, e.regionName, new RegionRecord.RegionUrlRecordBuilder()
                .setApi(e.api).setApiRelay(e.apiRelay).setApiWebSocket(e.apiWebSocket).setApiPremium(e.apiPremium)
                .setWeb(e.web).setWebSos(e.webSos).setTrackingApi(e.trackingApi).setTrackingCas(e.trackingCas).setLog(e.log));
    }
}

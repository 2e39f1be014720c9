/*
 * Holds one region lookup per user: the region code and name plus nine service URLs, which
 * RegionConverter flattens into columns and rebuilds on read.
 */
package com.galsario.remote.database.room;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * The looked-up region of one user: its code, name and service URLs.
 */
@Entity(tableName = "region")
public class KeyValueEntity {
    @PrimaryKey
    @NonNull
    public String userId = "";
    public String version;
    public String regionCode;
    public String regionName;
    public String api;
    public String apiRelay;
    public String apiWebSocket;
    public String apiPremium;
    public String web;
    public String webSos;
    public String trackingApi;
    public String trackingCas;
    public String log;
}

/*
 * Holds session settings for one user and computer; the Boolean columns accept null, so an unset
 * choice stays distinct from false.
 */
package com.galsario.remote.database.room;

import androidx.annotation.NonNull;
import androidx.room.Entity;

@Entity(tableName = "settings", primaryKeys = {"userId", "serverId"})
public class SettingsEntity {
    @NonNull
    public String userId = "";
    @NonNull
    public String serverId = "";
    public String resolution;
    public Boolean powerPlan;
    public Boolean quic;
    public String encryptionName;
    public Boolean showRetry;
}

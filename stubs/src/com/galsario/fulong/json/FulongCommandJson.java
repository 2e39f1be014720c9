// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong.json;

public class FulongCommandJson {
    public boolean forceDisconn;
    public boolean forceLogOff;
    public boolean updatePolicy;
    public boolean uploadLog;
    public boolean gatewayRelay;
    public Integer updateInfraGen;
    public Integer updateNotification;
    public Integer updatePreference;
    public FulongCommandPopUp popUp;
    public boolean isForceDisconn() { return forceDisconn; }
    public boolean isForceLogOff() { return forceLogOff; }
    public boolean isUpdatePolicy() { return updatePolicy; }
    public boolean isUploadLog() { return uploadLog; }
    public boolean isGatewayRelay() { return gatewayRelay; }
    public Integer getUpdateInfraGen() { return updateInfraGen; }
    public Integer getUpdateNotification() { return updateNotification; }
    public Integer getUpdatePreference() { return updatePreference; }
    public FulongCommandPopUp getPopUp() { return popUp; }
    public static class FulongCommandPopUp {
        public String title;
        public String message;
        public String getTitle() { return title; }
        public String getMessage() { return message; }
    }
}

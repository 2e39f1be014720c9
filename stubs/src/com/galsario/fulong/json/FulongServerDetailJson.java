// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong.json;

import java.util.List;

public class FulongServerDetailJson {
    public FulongServerInfo info;
    public FulongServerActions actions;
    public FulongServerInfo getInfo() { return info; }
    public FulongServerActions getActions() { return actions; }
    public static class FulongServerInfo {
        public String name;
        public String connectedBy;
        public Long idleTime;
        public String version;
        public String ipAddr;
        public String privateIpAddr;
        public String adminNote;
        public Sessions sessions;
        public FulongServerSessions lastSessions;
        public String lastSessionAt;
        public String architecture;
        public String lastActivityAt;
        public String lastUpdateFailedAt;
        public Integer lastUpdateFailureCode;
        public String onlineSince;
        public String osBuild;
        public String osBuildRev;
        public FulongOSLogon osLogonInfo;
        public String osProduct;
        public String osVersion;
        public String updateRequestedAt;
        public boolean online;
        public String getName() { return name; }
        public String getConnectedBy() { return connectedBy; }
        public Long getIdleTime() { return idleTime; }
        public String getVersion() { return version; }
        public String getIpAddr() { return ipAddr; }
        public String getPrivateIpAddr() { return privateIpAddr; }
        public String getAdminNote() { return adminNote; }
        public Sessions getSessions() { return sessions; }
        public FulongServerSessions getLastSessions() { return lastSessions; }
        public String getLastSessionAt() { return lastSessionAt; }
        public String getArchitecture() { return architecture; }
        public String getLastActivityAt() { return lastActivityAt; }
        public String getLastUpdateFailedAt() { return lastUpdateFailedAt; }
        public Integer getLastUpdateFailureCode() { return lastUpdateFailureCode; }
        public String getOnlineSince() { return onlineSince; }
        public String getOsBuild() { return osBuild; }
        public String getOsBuildRev() { return osBuildRev; }
        public FulongOSLogon getOsLogonInfo() { return osLogonInfo; }
        public String getOsProduct() { return osProduct; }
        public String getOsVersion() { return osVersion; }
        public String getUpdateRequestedAt() { return updateRequestedAt; }
        public boolean isOnline() { return online; }
    }
    public static class Sessions {
        public List<FulongServerSession> remote;
        public List<FulongServerSession> file;
        public List<FulongServerSession> chat;
        public List<FulongServerSession> cmpt;
        public List<FulongServerSession> ssh;
        public List<FulongServerSession> diagnosis;
        public List<FulongServerSession> systemTool;
        public List<FulongServerSession> getRemote() { return remote; }
        public List<FulongServerSession> getFile() { return file; }
        public List<FulongServerSession> getChat() { return chat; }
        public List<FulongServerSession> getCmpt() { return cmpt; }
        public List<FulongServerSession> getSsh() { return ssh; }
        public List<FulongServerSession> getDiagnosis() { return diagnosis; }
        public List<FulongServerSession> getSystemTool() { return systemTool; }
    }
    public static class FulongServerSessions {
        public FulongServerSession remote;
        public FulongServerSession file;
        public FulongServerSession chat;
        public FulongServerSession cmpt;
        public FulongServerSession ssh;
        public FulongServerSession diagnosis;
        public FulongServerSession systemTool;
        public FulongServerSession getRemote() { return remote; }
        public FulongServerSession getFile() { return file; }
        public FulongServerSession getChat() { return chat; }
        public FulongServerSession getCmpt() { return cmpt; }
        public FulongServerSession getSsh() { return ssh; }
        public FulongServerSession getDiagnosis() { return diagnosis; }
        public FulongServerSession getSystemTool() { return systemTool; }
    }
    public static class FulongServerSession {
        public String connectedAt;
        public String connectedBy;
        public Long duration;
        public String getConnectedAt() { return connectedAt; }
        public String getConnectedBy() { return connectedBy; }
        public Long getDuration() { return duration; }
    }
    public static class FulongServerActions {
        public FulongServerAction reboot;
        public FulongServerAction wakeup;
        public FulongServerAction delete;
        public FulongServerAction disconnect;
        public FulongServerAction rename;
        public FulongServerAction note;
        public FulongServerAction upgrade;
        public FulongServerAction getReboot() { return reboot; }
        public FulongServerAction getWakeup() { return wakeup; }
        public FulongServerAction getDelete() { return delete; }
        public FulongServerAction getDisconnect() { return disconnect; }
        public FulongServerAction getRename() { return rename; }
        public FulongServerAction getNote() { return note; }
        public FulongServerAction getUpgrade() { return upgrade; }
    }
    public static class FulongServerAction {
        public boolean readOnly;
        public List<ActionOptions> options;
        public boolean isReadOnly() { return readOnly; }
        public List<ActionOptions> getOptions() { return options; }
        public static class ActionOptions {
            public String mode;
            public String getMode() { return mode; }
        }
        public enum ActionRebootModeEnum { REMOTE_RESTART, REMOTE_REBOOT, REMOTE_RESTART_SAFE; public static ActionRebootModeEnum parse(String mode) { for (ActionRebootModeEnum e : values()) if (e.name().equalsIgnoreCase(mode)) return e; return null; } }
    }
}

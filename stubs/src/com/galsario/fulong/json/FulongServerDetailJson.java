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
        public String getName() { return name; }
        public String getConnectedBy() { return connectedBy; }
        public Long getIdleTime() { return idleTime; }
        public String getVersion() { return version; }
        public String getIpAddr() { return ipAddr; }
        public String getPrivateIpAddr() { return privateIpAddr; }
        public String getAdminNote() { return adminNote; }
        public Sessions getSessions() { return sessions; }
        public FulongServerSessions getLastSessions() { return lastSessions; }
    }
    public static class Sessions {
        public List<FulongServerSession> remote;
        public List<FulongServerSession> getRemote() { return remote; }
    }
    public static class FulongServerSessions {
        public FulongServerSession remote;
        public FulongServerSession getRemote() { return remote; }
    }
    public static class FulongServerSession {
        public String connectedAt;
        public String connectedBy;
        public String getConnectedAt() { return connectedAt; }
        public String getConnectedBy() { return connectedBy; }
    }
    public static class FulongServerActions {
        public FulongServerAction reboot;
        public FulongServerAction wakeup;
        public FulongServerAction delete;
        public FulongServerAction disconnect;
        public FulongServerAction rename;
        public FulongServerAction note;
        public FulongServerAction getReboot() { return reboot; }
        public FulongServerAction getWakeup() { return wakeup; }
        public FulongServerAction getDelete() { return delete; }
        public FulongServerAction getDisconnect() { return disconnect; }
        public FulongServerAction getRename() { return rename; }
        public FulongServerAction getNote() { return note; }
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

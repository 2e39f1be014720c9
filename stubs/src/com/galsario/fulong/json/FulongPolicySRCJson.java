// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong.json;

public class FulongPolicySRCJson {
    public boolean readonly;
    public String devUid;
    public PolicySRC policy;
    /** Deployment type and the features the policy allows. */
    public Source source;
    public static class Source {
        public String mode;
        public com.galsario.fulong.FeatureSet features;
    }
    public void setReadonly(boolean readonly) { this.readonly = readonly; }
    public FulongPolicySRCJson withDevUid(String devUid) { this.devUid = devUid; return this; }
    public FulongPolicySRCJson withPolicy(PolicySRC policy) { this.policy = policy; return this; }
    public static class PolicySRC {
        public UIControl uiControl;
        public SecurityControl securityControl;
        public WebSocket webSocket;
        public FeatureControl featureControl;
        public PolicySRC withUiControl(UIControl uiControl) { this.uiControl = uiControl; return this; }
        public PolicySRC withSecurityControl(SecurityControl securityControl) { this.securityControl = securityControl; return this; }
        public PolicySRC withWebSocket(WebSocket webSocket) { this.webSocket = webSocket; return this; }
        public void setFeatureControl(FeatureControl featureControl) { this.featureControl = featureControl; }
        public static class UIControl {
            public boolean showOSLogon;
            public ConnBubble connBubble;
            public void setShowOSLogon(boolean showOSLogon) { this.showOSLogon = showOSLogon; }
            public void setConnBubble(ConnBubble connBubble) { this.connBubble = connBubble; }
            public static class ConnBubble {
                public boolean showRemoteBubble;
                public boolean showFileBubble;
                public boolean showCmptBubble;
                public ConnBubble withShowRemoteBubble(boolean showRemoteBubble) { this.showRemoteBubble = showRemoteBubble; return this; }
                public ConnBubble withShowFileBubble(boolean showFileBubble) { this.showFileBubble = showFileBubble; return this; }
                public ConnBubble withShowCmptBubble(boolean showCmptBubble) { this.showCmptBubble = showCmptBubble; return this; }
            }
        }
        public static class SecurityControl {
            public boolean saveCredential;
            public boolean saveSecurityCode;
            public SecurityControl withSaveCredential(boolean saveCredential) { this.saveCredential = saveCredential; return this; }
            public SecurityControl withSaveSecurityCode(boolean saveSecurityCode) { this.saveSecurityCode = saveSecurityCode; return this; }
        }
        public static class WebSocket {
            public String address;
            public Long pingPong;
            public void setPingPong(Long pingPong) { this.pingPong = pingPong; }
        }
        public static class FeatureControl {
            public String notification;
            public FeatureControl withNotification(String notification) { this.notification = notification; return this; }
        }
    }
}

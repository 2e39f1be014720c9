// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong.json;

import java.util.List;
import com.galsario.fulong.FulongFeatureSet;

public class FulongVerifyJson {
    public FulongUserJson user;
    public BackendInfo backendInfo;
    public List<FulongNotificationJson> notifications;
    public FulongUserJson getUser() { return user; }
    public BackendInfo getBackendInfo() { return backendInfo; }
    public List<FulongNotificationJson> getNotifications() { return notifications; }
    public static class FulongUserJson {
        public String name;
        public boolean stayLogin;
        public Integer authMethod;
        public JWTTokens jWTTokens;
        public String createdAt;
        public String sosAlias;
        public String stbAlias;
        public boolean verifiedBy2Fa;
        public String spid;
        public String role;
        public String status;
        public String getName() { return name; }
        public boolean getStayLogin() { return stayLogin; }
        public Integer getAuthMethod() { return authMethod; }
        public JWTTokens getJWTTokens() { return jWTTokens; }
        public String getCreatedAt() { return createdAt; }
        public String getSosAlias() { return sosAlias; }
        public String getStbAlias() { return stbAlias; }
        public boolean getVerifiedBy2Fa() { return verifiedBy2Fa; }
        public String getSpid() { return spid; }
        public String getRole() { return role; }
        public String getStatus() { return status; }
        public static class JWTTokens {
            public String accessToken;
            public String getAccessToken() { return accessToken; }
        }
    }
    public static class BackendInfo {
        public FulongFeatureSet srcCapability;
        public FulongFeatureSet srsCapability;
        public OnPremFqdns onPremFqdns;
        public FulongFeatureSet getSrcCapability() { return srcCapability; }
        public FulongFeatureSet getSrsCapability() { return srsCapability; }
        public OnPremFqdns getOnPremFqdns() { return onPremFqdns; }
        public static class OnPremFqdns {
            public String log;
            public String getLog() { return log; }
        }
    }
}

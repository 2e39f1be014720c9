// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong;

import com.galsario.fulong.auth.AuthClient;
import com.galsario.fulong.auth.FulongAuth;

import java.net.URL;

/** One client's view of the backend: addresses, device identity, proxy and the signed-in auth. */
public class FulongContext {
    private URL apiUrl;
    private URL logServerUrl;
    private String uuid;
    private String userAgent;
    private String name;
    private String accountId;
    private String email;
    private String proxy;
    private String proxyUser;
    private String proxyPassword;
    private int idleLogout;
    private final FulongAuth auth = new FulongAuth();
    private final AuthClient authClient = new AuthClient(auth);

    FulongContext(String uuid, String userAgent, String name) {
        this.uuid = uuid;
        this.userAgent = userAgent;
        this.name = name;
    }

    public static Builder newBuilder(FulongContext base) {
        return new Builder(base);
    }

    public URL getApiUrl() { return apiUrl; }
    public URL getLogServerUrl() { return logServerUrl; }
    /** The command relay is served by the backend on this machine. */
    public URL getCommandRelayUrl() { return apiUrl; }
    /** The account is its own service provider here. */
    public String getSpid() { return accountId; }
    public byte[] getProbeSeed() { return uuid == null ? new byte[0] : uuid.getBytes(java.nio.charset.StandardCharsets.UTF_8); }
    public void setServerUrl(URL url) { apiUrl = url; }
    public void setLogServerUrl(URL url) { logServerUrl = url; }
    public void setBackend(Fqdn fqdn) { apiUrl = fqdn == null ? null : fqdn.toUrl(); }
    public void setLogServer(Fqdn fqdn) { logServerUrl = fqdn == null ? null : fqdn.toUrl(); }
    public void setUuid(String uuid) { this.uuid = uuid; }
    public void setName(String name) { this.name = name; }
    public String getName() { return name; }
    public void setProxy(String proxy) { this.proxy = proxy; }
    public void setProxyAuth(String user, String password) { proxyUser = user; proxyPassword = password; }
    public String getUserAgent() { return userAgent; }
    public String getDeviceUuid() { return uuid; }
    public String getDevUid() { return uuid; }
    /** The backend's id of this device: the uuid, once per account once signed in. */
    public String getDeviceId() { return accountId == null ? uuid : accountId + ":" + uuid; }
    public String getAccountId() { return accountId; }
    public String getEmail() { return email; }
    /** The account's network id, the key of its lookup data. */
    public String getNetId() { return accountId; }
    public void setAccount(String accountId, String email) { this.accountId = accountId; this.email = email; }
    /** Seconds without use after which the signed-in session is logged out; 0 means never. */
    public int getIdleLogout() { return idleLogout; }
    public void setIdleLogout(int seconds) { idleLogout = seconds; }
    public FulongAuth getAuth() { return auth; }
    public AuthClient getAuthClient() { return authClient; }

    public static class Builder {
        private final FulongContext base;
        private String accountId;
        private String email;
        private URL apiUrl;

        Builder(FulongContext base) {
            this.base = base;
            accountId = base.accountId;
            email = base.email;
            apiUrl = base.apiUrl;
        }

        public Builder setAccount(String accountId, String email) { this.accountId = accountId; this.email = email; return this; }
        public Builder setApiUrl(URL url) { apiUrl = url; return this; }

        public FulongContext build() {
            FulongContext c = new FulongContext(base.uuid, base.userAgent, base.name);
            c.setAccount(accountId, email);
            c.apiUrl = apiUrl;
            c.logServerUrl = base.logServerUrl;
            c.setProxy(base.proxy);
            c.setProxyAuth(base.proxyUser, base.proxyPassword);
            c.idleLogout = base.idleLogout;
            if (accountId != null) c.auth.copyFrom(base.auth);
            return c;
        }
    }
}

/*
 * Maps a computer record field by field in both directions through chained setters, and copies
 * sign-in details from a running session's bean onto a new bean. The two conversions are not exact
 * inverses. toServerBean also carries the domain, user name and IP. toServerInfo skips the domain
 * and user name, sets the category through getCategoryName, and copies the IP only when the bean
 * has one.
 */
package com.galsario.remote.bean;

import androidx.annotation.NonNull;

import com.galsario.remote.session.builder.SessionAuth;

/** Copies a computer between the list form (ServerInfo) and the connect form (ServerBean). */
public final class ServerBeanConverter {
    private ServerBeanConverter() {
    }

    @NonNull
    public static ServerBean toServerBean(@NonNull ServerInfo info) {
        ServerBean bean = new ServerBean()
                .setMacUid(info.getUuid())
                .setServerName(info.getName())
                .setMacName(info.getHostName())
                .setMacServerType(info.getServerType())
                .setCategory(info.getCategory())
                .setConnectionType(info.getConnectionType())
                .setMacPort(info.getPort())
                .setMacOnline(info.isOnline())
                .setEnabled(info.isEnabled())
                .setFeatures(info.getFeatures())
                .setMacHWAddr(info.getMacAddress())
                .setMacOsDomain(info.getDomain())
                .setMacOsAcct(info.getUserName())
                .setSessionCode(info.getToken())
                .setVersion(info.getVersion())
                .setTypeCode(info.getPermissions())
                .setMacIP(info.getIpAddress());
        return bean;
    }

    @NonNull
    public static ServerInfo toServerInfo(@NonNull ServerBean bean) {
        ServerInfo info = new ServerInfo()
                .setUuid(bean.getMacUid())
                .setName(bean.getServerName())
                .setHostName(bean.getMacName())
                .setServerType(bean.getMacServerType())
                .setConnectionType(bean.getConnectionType())
                .setPort(bean.getMacPort())
                .setOnline(bean.isMacOnline())
                .setEnabled(bean.isEnabled())
                .setFeatures(bean.getFeatures())
                .setMacAddress(bean.getMacHWAddr())
                .setToken(bean.getSessionCode())
                .setPermissions(bean.getTypeCode())
                .setVersion(bean.getVersion());
        // Set after the chain because this setter takes two arguments, and the first is read back
        // from info itself; the bean supplies only the category value.
        info.setCategory(info.getCategoryName(), bean.getCategory());
        // A null IP leaves whatever ServerInfo starts with, rather than writing null into it.
        if (bean.getMacIP() != null) {
            info.setIpAddress(bean.getMacIP());
        }
        return info;
    }

    /**
     * A further session to a computer signs in as its running session did: the OS account,
     * password, domain and security code are taken from that session's server bean.
     */
    public static void applyCredentials(@NonNull ServerBean bean, @NonNull SessionAuth auth) {
        final ServerBean from = auth.serverBean;
        // With no bean on the running session there is nothing to copy, so the target bean keeps
        // the credentials it already has.
        if (from == null) {
            return;
        }
        bean.setMacOsAcct(from.getMacOsAcct());
        bean.setMacOsPwd(from.getMacOsPwd());
        bean.setMacOsDomain(from.getMacOsDomain());
        bean.setMacPersonalCode(from.getMacPersonalCode());
    }
}

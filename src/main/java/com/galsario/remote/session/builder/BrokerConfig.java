package com.galsario.remote.session.builder;

/**
 * Addresses of the cloud broker (command auth) and relay-query server. Both live on the cloud
 * host, which the "fulong.cloud.host" setting names, for every session type.
 */
public final class BrokerConfig {
    private static String host() {
        return System.getProperty("fulong.cloud.host", "cloud.stand-in.invalid");
    }

    public static String getBrokerServer(int sessionType) {
        return "wss://" + host() + "/broker";
    }

    public static String getServerAddress(int sessionType) {
        return "https://" + host() + "/relay";
    }

    private BrokerConfig() {
    }
}

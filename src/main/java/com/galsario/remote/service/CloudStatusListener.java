package com.galsario.remote.service;

/**
 * Keeps the version of the last cloud message list the account has seen; the cloud service
 * stores each new version and sends the current one with its polls.
 */
public interface CloudStatusListener {
    void setMsgVersion(String version);

    String getVersion();
}

package com.galsario.remote.service;

/**
 * Keeps the version of the last cloud message list the account has seen.
 */
public interface MessageVersionStore {
    void setVersion(String version);

    String getVersion();
}

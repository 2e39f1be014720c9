package com.galsario.remote.database;

/**
 * A computer the user added by address.
 */
public class LocalServer {
    public final String name;
    public final String address;

    public LocalServer(String name, String address) {
        this.name = name;
        this.address = address;
    }
}

package com.galsario.remote.permission;

/**
 * The runtime permissions to ask for, and the data handed back with the result.
 */
public class PermissionRequest {
    public final String[] permissions;
    public final int data;

    public PermissionRequest(String[] permissions, int data) {
        this.permissions = permissions;
        this.data = data;
    }
}

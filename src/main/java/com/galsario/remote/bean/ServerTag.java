package com.galsario.remote.bean;

/**
 * The version tag of a received computer list; a list with the same tag carries no change.
 */
public class ServerTag {
    public final String value;

    public ServerTag(String value) {
        this.value = value;
    }
}

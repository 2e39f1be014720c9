/*
 * Holds one static hook, ensureSupported, whose body is empty, so calling it has no effect.
 */
package com.galsario.remote.service;

public final class ChannelSupport {

    public static void ensureSupported() {
    }
}

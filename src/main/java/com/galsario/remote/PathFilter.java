package com.galsario.remote;

/**
 * A predicate on a path string; FileNavigator checks it before moving from the request path to its
 * parent.
 */
public interface PathFilter {

    boolean accept(String path);
}

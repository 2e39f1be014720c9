package com.galsario.lookup.api;

import java.util.Map;

/**
 * A lookup call: path and query under a lookup server, and the type of its data.
 */
public interface LookupApiRequest {
    String getPath();

    Map<String, String> getQuery();

    Class<?> getDataType();
}

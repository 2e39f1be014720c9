/*
 * Accepts a path only if it is non-empty and is neither of the two configured storage roots, so
 * FileNavigator offers no parent from a root. A root left null excludes nothing, since
 * equals(null) is false.
 */
package com.galsario.remote;

import com.galsario.remote.utils.StringUtils;

import java.io.Serializable;

public class StoragePathFilter implements Serializable, PathFilter {

    private String internalPath;
    private String externalPath;

    @Override
    public boolean accept(String path) {
        return !StringUtils.isEmpty(path) && !path.equals(externalPath) && !path.equals(internalPath);
    }

    public void setInternalPath(String internalPath) {
        this.internalPath = internalPath;
    }

    public void setExternalPath(String externalPath) {
        this.externalPath = externalPath;
    }
}

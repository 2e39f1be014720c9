/*
 * A LookupPersist that stores nothing: every save, clear and setListener call does nothing, and
 * every get or fetch returns null, so each read looks like an empty store.
 */
package com.galsario.remote.lookup;

import androidx.annotation.Nullable;

import java.util.List;

public class NullLookupRepository implements LookupPersist {
    @Override
    public void saveLookupServer(LookupServer server) {

    }

    @Override
    public LookupServer getLookupServer(String tableName) {
        // Returns null rather than an empty Resource, so callers of this and of each fetch method
        // must handle null.
        return null;
    }

    @Override
    public LookupWorker.Resource<List<FqdnBean>> fetchAllRegions() {
        return null;
    }

    @Override
    public void saveAllRegions(String lookupUrl, List<FqdnBean> lookupBeanList) {

    }

    @Override
    public LookupWorker.Resource<FqdnBean> fetchRegionInfo(@Nullable String productLine, @Nullable String endpoint) {
        return null;
    }

    @Override
    public void saveFqdn(FqdnBean fqdnBean) {

    }

    @Override
    public void saveLookupBean(LookupBean lookupBean) {

    }

    @Override
    public LookupWorker.Resource<LookupBean> fetchLookup(@Nullable String productLine, @Nullable String endpoint) {
        return null;
    }

    @Override
    public void clear() {

    }

    @Override
    public void setListener(LookupWorker.LookupListener listener) {

    }
}

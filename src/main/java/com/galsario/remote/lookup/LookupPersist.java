/*
 * Storage side of the lookup flow: a LookupWorker that can also save and read servers, lookup
 * beans, FQDNs and region lists, and can be cleared.
 */
package com.galsario.remote.lookup;

import androidx.annotation.Nullable;

import java.util.List;

public interface LookupPersist extends LookupWorker {
    void saveLookupServer(LookupServer newLookupServer);

    @Nullable
    LookupServer getLookupServer(String account);

    void saveLookupBean(LookupBean lookupBean);

    void saveFqdn(FqdnBean fqdnBean);

    void clear();

    void saveAllRegions(String customClientVer, List<FqdnBean> result);
}

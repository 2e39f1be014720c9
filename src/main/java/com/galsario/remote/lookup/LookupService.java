/*
 * Contract LookupManager implements for resolving FQDNs: cache lookup, full resolution, and direct
 * fetches of one region, a lookup bean or all regions, each driven by a LookupContext.
 */
package com.galsario.remote.lookup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

public interface LookupService {
    String LOOKUP_URL        = "https://lookup.api.example";
    String QA_LOOKUP_URL     = "https://qa.api.example";

    @Nullable
    FqdnBean findCachedFqdn(LookupContext request);

    LookupWorker.Resource<FqdnBean> resolveFqdn(LookupContext request);

    LookupWorker.Resource<FqdnBean> fetchFqdnByRegion(@NonNull LookupContext request);

    LookupWorker.Resource<LookupBean> fetchLookupBean(@NonNull LookupContext request);

    LookupWorker.Resource<List<FqdnBean>> fetchAllRegions(@NonNull LookupContext request);
}

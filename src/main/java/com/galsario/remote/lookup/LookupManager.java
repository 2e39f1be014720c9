/*
 * Resolves the set of service URLs (FQDN) for an account by combining a persistent cache with
 * network lookups, and tracks which lookup server answered. Network calls go through a
 * NetworkLookupWorker whose server list comes from getServerCandidates, so once a server is cached
 * or answers, later calls target only that server. resolveFqdn is the main entry point: it returns
 * pendingFqdn if set, else a cached FQDN when the stored lookup server is still valid, else it
 * fetches either the full lookup bean or a single region's info. Successful fetches update the
 * stored lookup server, apply the optional FQDN customizer and write results to the persist store.
 */
package com.galsario.remote.lookup;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LookupManager implements LookupService {
    /**
     * When non-null, resolveFqdn returns this result immediately for every request, bypassing
     * cache and network; being static, it is shared by all instances.
     */
    public static LookupWorker.Resource<FqdnBean> pendingFqdn;
    private final boolean enabled;

    private final Logger logger                 = LoggerFactory.getLogger("ST-LookupManager");

    private final LookupPersist persist;
    /**
     * Configured lookup servers; the constructor rejects a null or empty list.
     */
    private final List<String>  servers;
    /**
     * Replaceable through setWorker; the fetch methods throw if it is null.
     */
    private       LookupWorker  worker;

    /**
     * Last server saved by updateLookupServer, compared against each answer to skip repeated
     * saves.
     */
    private       LookupServer currentServer          = null;
    /**
     * Static and assigned only in findCachedFqdn, so getCachedFqdn reflects the latest cache read
     * across instances; the local of the same name in resolveFqdn is separate.
     */
    private static FqdnBean cachedFqdn;
    /**
     * When set, the worker queries only this server instead of the configured list; it is set from
     * a valid cached server or from a server that answered a fetch.
     */
    private String serverOverride;

    @Nullable
    private AddressProvider.LookupConfig fqdnCustomizer;

    public static FqdnBean getCachedFqdn() {
        return cachedFqdn;
    }

    public LookupManager(LookupPersist persist, List<String> servers, String version) {
        enabled = true;
        final String clientVersion = version;
        // The provider is asked for servers on every call, so later changes to serverOverride
        // apply to the next fetch without rebuilding the worker.
        worker = new NetworkLookupWorker(new NetworkLookupWorker.ServerListProvider() {
            @Nullable
            @Override
            public List<String> getServerList() {
                return getServerCandidates();
            }

            @Override
            public String getVersion() {
                return clientVersion;
            }
        });
        this.persist = persist;
        this.servers = servers;
        // persist is required because isCacheValid calls it without a null check.
        if (persist == null) {
            throw new IllegalArgumentException("persist is null, persist should implements writeLookupServer function at least");
        }
        if (servers == null || servers.isEmpty()) {
            throw new IllegalArgumentException("servers is empty");
        }
    }

    private void checkRequest(@NonNull LookupContext request) {
        if (request == null) {
            throw new IllegalArgumentException("Bad argument !");
        }
    }

    /**
     * Example: with no override the configured list is returned as is; with override "s2" the
     * worker gets the one-element list ["s2"].
     */
    private List<String> getServerCandidates() {
        if (TextUtils.isEmpty(serverOverride)) {
            return servers;
        }
        List<String> items = new ArrayList<>();
        items.add(serverOverride);
        return items;
    }

    /**
     * Records the server that answered, and does nothing for a null server. infraGen comes from
     * ServerAddressFactory, using the answer's server index and the request's value. When
     * currentServer.isEqual reports a different account, server, version or infraGen, the server
     * becomes the override, and a new LookupServer is persisted and kept in memory; an identical
     * repeat does nothing.
     */
    private void updateLookupServer(@Nullable String server, int serverIndex, @NonNull LookupContext request) {
        logger.trace("");
        if (server == null) {
            return;
        }

        checkRequest(request);

        int infraGen = ServerAddressFactory.computeInfraGen(serverIndex, request.infraGen);
        final LookupServer newLookupServer;

        if (currentServer == null || !currentServer.isEqual(request.account, server, request.clientVersion, infraGen)) {
            logger.debug("LookupServer changed:{}", server);
            serverOverride = server;

            newLookupServer = new LookupServer.LookupServerBuilder()
                    .setServer(server)
                    .setAccount(request.account)
                    .setInfraGen(infraGen)
                    .setVersion(request.clientVersion)
                    .build();

            if (persist != null) {
                persist.saveLookupServer(newLookupServer);
            }

            currentServer = newLookupServer;
        }
    }

    /**
     * Consulted only when the stored lookup server is still valid; isCacheValid also sets
     * serverOverride as a side effect. It first tries the stored region info for the account, then
     * the FQDN in the stored lookup bean whose region code equals the recommended region, and
     * otherwise returns null.
     */
    @Nullable
    @Override
    public FqdnBean findCachedFqdn(LookupContext request) {
        if (isCacheValid(request)) {
            if (persist != null) {
                LookupWorker.Resource<FqdnBean> _fqdn = persist.fetchRegionInfo(request.account, null);
                // The static cache is overwritten, even with null, when nothing is stored.
                cachedFqdn = ((_fqdn != null) ? _fqdn.data : null);
                if (cachedFqdn != null) {
                    return cachedFqdn;
                }
                // Fallback path; LookupDatabasePersist returns null here, so with that store this
                // step finds nothing.
                LookupWorker.Resource<LookupBean> _lookup = persist.fetchLookup(request.account, request.purpose);
                LookupBean lookupBean = ((_lookup != null) ? _lookup.data : null);

                if (lookupBean != null && lookupBean.getRecommendedRegion() != null) {
                    if (lookupBean.getFqdnBeans() != null) {
                        for (FqdnBean fqdnBean : lookupBean.getFqdnBeans()) {
                            if (lookupBean.getRecommendedRegion().equals(fqdnBean.getRegionCode())) {
                                return fqdnBean;
                            }
                        }
                    }
                }
            }
        } else {
            logger.warn("lookup server cache invalid, skip to get the cache region");
        }
        return null;
    }

    /**
     * Fetches one region over the network. On success it records the answering server, rewrites
     * the FQDN with the customizer when one is set, and persists the final bean. A new Resource is
     * returned only when rewriting produced a different object; that copy keeps the server but has
     * serverIndex 0 and no error info.
     */
    @Override
    public LookupWorker.Resource<FqdnBean> fetchFqdnByRegion(@NonNull LookupContext request) {
        logger.trace("");

        checkRequest(request);

        if (worker == null) {
            throw new IllegalArgumentException("Bad argument !");
        }

        LookupWorker.Resource<FqdnBean> result = worker.fetchRegionInfo(request.account, request.regionCode);
        if (result != null && result.isSuccess()) {
            updateLookupServer(result.server, result.serverIndex, request);
            boolean fqdnCustomized = false;
            FqdnBean target = result.data;
            if (fqdnCustomizer != null) {
                FqdnBean rewritten = FqdnRewriter.rewrite(fqdnCustomizer, target);
                // An identity comparison: an unchanged FQDN is expected back from FqdnRewriter as
                // the same instance.
                if (rewritten != target) {
                    target = rewritten;
                    fqdnCustomized = true;
                    logger.trace("Apply the customize FQDN:{}", target);
                }
            }

            if (persist != null) {
                persist.saveFqdn(target);
            }

            if (fqdnCustomized) {
                return LookupWorker.Resource.ofSuccess(result.server, target);
            }
        }

        return result;
    }

    /**
     * Fetches the account's lookup bean for the request's purpose. Unlike fetchFqdnByRegion, the
     * customizer rewrites the recommended FQDN inside the bean in place, so the original result
     * object is both persisted and returned with the rewrite applied.
     */
    @Override
    public LookupWorker.Resource<LookupBean> fetchLookupBean(@NonNull LookupContext request) {
        logger.trace("+");
        checkRequest(request);

        if (worker == null) {
            throw new IllegalArgumentException("Bad argument !");
        }

        LookupWorker.Resource<LookupBean> result = worker.fetchLookup(request.account, request.purpose);
        if (result != null && result.isSuccess()) {
            updateLookupServer(result.server, result.serverIndex, request);
            final LookupBean target = result.data;

            if (fqdnCustomizer != null) {
                FqdnBean preferredFqdn = target.getRecommendedFqdnBean();
                if (preferredFqdn != null) {
                    FqdnBean rewritten = FqdnRewriter.rewrite(fqdnCustomizer, preferredFqdn);
                    if (rewritten != preferredFqdn) {
                        logger.trace("Apply the customize FQDN:{}", rewritten);
                        target.setRecommendedFqdn(rewritten);
                    }
                }
            }

            if (persist != null) {
                persist.saveLookupBean(result.data);
            }
        }

        logger.trace("-");
        return result;
    }

    /**
     * On success the region list is handed to persist together with the request's client version.
     */
    @Override
    public LookupWorker.Resource<List<FqdnBean>> fetchAllRegions(@NonNull LookupContext request) {
        logger.trace("");

        checkRequest(request);

        if (worker == null) {
            throw new IllegalArgumentException("Bad argument !");
        }

        LookupWorker.Resource<List<FqdnBean>> result = worker.fetchAllRegions();
        if (result != null && result.isSuccess()) {
            updateLookupServer(result.server, result.serverIndex, request);
            if (persist != null) {
                persist.saveAllRegions(request.clientVersion, result.data);
            }
        }
        return result;
    }

    /**
     * Decision order: a set pendingFqdn is returned as is. With no valid cached FQDN and a null
     * regionCode, a full lookup runs and its recommended FQDN or its error is returned, and a null
     * lookup result yields null. With no cache but a regionCode, fetchFqdnByRegion runs. A cached
     * FQDN that is invalid for the client version is refetched by its own region code; otherwise
     * the cache is returned with a null server.
     */
    @Override
    public LookupWorker.Resource<FqdnBean> resolveFqdn(LookupContext request) {
        logger.trace("");
        checkRequest(request);

        if (pendingFqdn != null) {
            return pendingFqdn;
        }

        final FqdnBean cachedFqdn = findCachedFqdn(request);
        if (cachedFqdn == null) {
            if (request.regionCode == null) {
                LookupWorker.Resource<LookupBean> lookupResult = fetchLookupBean(request);
                if (lookupResult != null) {
                    if (lookupResult.isSuccess()) {
                        FqdnBean fqdn = lookupResult.data.getRecommendedFqdnBean();
                        // Only the server is carried over; serverIndex and error are not copied to
                        // the returned resource.
                        return LookupWorker.Resource.ofSuccess(lookupResult.server, fqdn);
                    } else {
                        // Rebuilt so the resource is typed for FqdnBean; the lookup's data is
                        // dropped.
                        return LookupWorker.Resource.ofError(lookupResult.server,lookupResult.result, lookupResult.error);
                    }
                } else {
                    return null;
                }
            } else {
                return fetchFqdnByRegion(request);
            }
        } else {
            if (!FqdnBean.isValid(cachedFqdn, request.clientVersion)) {
                // Refetches the same region, so a stale entry is refreshed without a full lookup.
                return fetchFqdnByRegion(request.toBuilder().setRegionCode(cachedFqdn.getRegionCode()).build());
            } else {
                return LookupWorker.Resource.ofSuccess(null, cachedFqdn);
            }
        }
    }

    /**
     * Reads the stored LookupServer for the request's account and has LookupServer.isValid check
     * it against the client version and infraGen. A valid entry also pins later network calls to
     * that server through serverOverride.
     */
    @VisibleForTesting
    public boolean isCacheValid(LookupContext request) {
        final String            customAccount = request.account;
        final String            clientVersion = request.clientVersion;
        final int infraGen           = request.infraGen;

        LookupServer lookupServer = persist.getLookupServer(customAccount);
        logger.trace("cache server:{}", lookupServer);
        boolean valid = LookupServer.isValid(lookupServer, clientVersion, infraGen);
        if (valid) {
            // cache the valid server
            serverOverride = lookupServer.getServer();
        }
        logger.info("Glu cache valid:{}", valid);
        return valid;
    }

    /**
     * Returns this for chaining; null turns off rewriting in both fetch paths.
     */
    public LookupManager setFqdnCustomizer(@Nullable AddressProvider.LookupConfig fqdnCustomizer) {
        this.fqdnCustomizer = fqdnCustomizer;
        return this;
    }

    /**
     * Rejects null, so after this call the fetch methods' worker checks cannot fail.
     */
    @VisibleForTesting
    public void setWorker(LookupWorker worker) {
        if (worker == null) {
            throw new IllegalArgumentException("worker is null");
        }

        this.worker = worker;
    }
}

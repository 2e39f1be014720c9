/*
 * Stores lookup results in the Room database and reads them back, serving as a LookupPersist store
 * for LookupManager. Three view models, built from one ServerRoomDatabase instance, hold the
 * lookup server record, the region (FQDN) records and the account-to-region links. Two nested
 * converters translate between the domain beans and those records. Every keyed read and write uses
 * the account passed through the AccountMapper when one is set, while beans rebuilt on read carry
 * the caller's unmapped account. The full-region and lookup-bean operations are not supported here
 * and return null or do nothing.
 */
package com.galsario.remote.lookup;

import android.content.Context;

import androidx.annotation.Nullable;

import com.galsario.remote.database.AccountRegionRecord;
import com.galsario.remote.database.LookupServerRecord;
import com.galsario.remote.database.RegionRecord;
import com.galsario.remote.database.room.ServerRoomDatabase;
import com.galsario.remote.database.viewmodel.LookupServerViewModel;
import com.galsario.remote.database.viewmodel.RegionViewModel;
import com.galsario.remote.database.viewmodel.RoomViewModel;
import com.galsario.remote.database.viewmodel.repository.AccountRepository;
import com.galsario.remote.database.viewmodel.repository.KeyValueRepository;
import com.galsario.remote.database.viewmodel.repository.SshKeyRepository;
import com.galsario.remote.utils.ObjectUtils;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LookupDatabasePersist extends NullLookupRepository {

    private final Logger logger = LoggerFactory.getLogger("ST-Database");

    private final ServerConverter serverConverter;
    private final FqdnConverter fqdnConverter;

    /**
     * Holds RegionRecord rows built from FqdnBean by fqdnConverter; they are read back by mapped
     * account in fetchRegionInfo.
     */
    private final RegionViewModel fqdnViewModel;
    private final LookupServerViewModel serverViewModel;
    /**
     * Stores the AccountRegionRecord rows that link a mapped account to each region name taken
     * from a LookupBean.
     */
    private final RoomViewModel regionViewModel;

    /**
     * May be null; every use then falls back to the raw account unchanged.
     */
    private final AccountMapper accountMapper;

    /**
     * Both converters receive the same mapper, so records written through them are keyed the same
     * way as the direct queries in getLookupServer and fetchRegionInfo.
     */
    public LookupDatabasePersist(Context context, AccountMapper accountMapper) {
        ServerRoomDatabase db = ServerRoomDatabase.getInstance(context);
        fqdnViewModel = new RegionViewModel(new KeyValueRepository(db.regionDao()));
        serverViewModel = new LookupServerViewModel(new AccountRepository(db.lookupServerDao()));
        regionViewModel = new RoomViewModel(new SshKeyRepository(db.accountRegionDao()));
        this.accountMapper = accountMapper;
        this.fqdnConverter = new FqdnConverter(accountMapper);
        this.serverConverter = new ServerConverter(accountMapper);
    }

    @Override
    public void saveLookupServer(LookupServer lookupServer) {
        logger.trace("lookupServer:{}", lookupServer);
        // toServerRecord maps the account, so the stored key matches what getLookupServer later
        // queries.
        serverViewModel.write(serverConverter.toServerRecord(lookupServer));
    }

    @Nullable
    @Override
    public LookupServer getLookupServer(String account) {
        // The row is queried by the mapped key, but the LookupServer is rebuilt with the caller's
        // original account; a missing row yields null.
        String customAccount = (accountMapper != null) ? accountMapper.mapAccount(account) : account;
        return serverConverter.toLookupServer(serverViewModel.getByUserId(customAccount), account);
    }

    @Override
    public void saveLookupBean(LookupBean lookupBean) {
        logger.trace("");
        if (lookupBean != null) {
            // The mapped account is used only for the region links below; the recommended FQDN is
            // mapped separately inside saveFqdn.
            String customAccount = (accountMapper != null) ? accountMapper.mapAccount(lookupBean.account) : lookupBean.account;
            saveFqdn(lookupBean.getRecommendedFqdnBean());
            List<String> rooms = lookupBean.getAssociatedRegions();
            // A null region list writes no links; each listed region otherwise gets its own
            // AccountRegionRecord.
            if (rooms != null) {
                for (String roomName : rooms) {
                    regionViewModel.write(new AccountRegionRecord(customAccount, roomName, null));
                }
            }
        }
    }

    @Override
    public void saveFqdn(FqdnBean fqdnBean) {
        logger.trace("");
        // Converted with the mapped account as key, which matches the query in fetchRegionInfo.
        fqdnViewModel.write(fqdnConverter.toRegionRecord(fqdnBean));
    }

    @Override
    public void clear() {
        logger.trace("");
        // The parent's state is cleared first, then the region, server and account-region tables
        // are cleared.
        super.clear();
        fqdnViewModel.clearRegions();
        serverViewModel.clearServers();
        regionViewModel.clearRooms();
    }

    /**
     * Returns the stored FQDN paired with the stored lookup server address, or null. The server
     * stays null when no server row exists, but a stored FQDN is still returned in that case.
     */
    @Override
    public LookupWorker.Resource<FqdnBean> fetchRegionInfo(@Nullable String account, @Nullable String regionCode) {
        logger.trace("");
        String customAccount = (accountMapper != null) ? accountMapper.mapAccount(account) : account;
        LookupServerRecord serverRecord = serverViewModel.getByUserId(customAccount);
        String server = (serverRecord != null) ? serverRecord.server : null;

        FqdnBean fqdnBean = fqdnConverter.toFqdnBean(fqdnViewModel.getByQuery(customAccount), account);
        if (fqdnBean != null) {
            // A null regionCode accepts whatever region is stored. Example: with stored code "us",
            // a regionCode of null or "us" succeeds, while "eu" returns null.
            if (regionCode == null || ObjectUtils.isEqual(regionCode, fqdnBean.getRegionCode())) {
                return LookupWorker.Resource.ofSuccess(server, fqdnBean);
            }
        }

        return null;
    }

    @Override
    public LookupWorker.Resource<List<FqdnBean>> fetchAllRegions() {
        // Always null here.
        logger.warn("not support yet");
        return null;
    }

    /**
     * Always returns null, so LookupManager.findCachedFqdn gets no lookup-bean fallback from this
     * store.
     */
    @Override
    public LookupWorker.Resource<LookupBean> fetchLookup(@Nullable String account, @Nullable String purpose) {
        logger.trace("");
        logger.warn("not support yet");
        return null;
    }

    @Override
    public void saveAllRegions(String version, List<FqdnBean> result) {
        // Lists handed over by LookupManager.fetchAllRegions are only logged here and not stored.
        logger.warn("not support yet");
    }

    /**
     * No-op: this store never raises lookup callbacks.
     */
    @Override
    public void setListener(LookupWorker.LookupListener listener) {

    }

    /**
     * Translates LookupServer beans to and from LookupServerRecord rows; only the write direction
     * maps the account.
     */
    private static class ServerConverter {

        private final AccountMapper accountMapper;

        public ServerConverter(AccountMapper accountMapper) {
            this.accountMapper = accountMapper;
        }

        public LookupServerRecord toServerRecord(@Nullable LookupServer lookupServer) {
            if (lookupServer == null) {
                return null;
            }

            String customAccount = (accountMapper != null) ? accountMapper.mapAccount(lookupServer.getAccount()) : lookupServer.getAccount();
            return new LookupServerRecord(customAccount, lookupServer.getVersion(), lookupServer.getInfraGen(), lookupServer.getServer());
        }

        /**
         * The record's stored account is ignored; the caller supplies the account for the rebuilt
         * bean.
         */
        public LookupServer toLookupServer(@Nullable LookupServerRecord serverRecord, String account) {
            if (serverRecord == null) {
                return null;
            }
            return new LookupServer.LookupServerBuilder()
                    .setAccount(account)
                    .setVersion(serverRecord.version)
                    .setInfraGen(serverRecord.infraGen)
                    .setServer(serverRecord.server)
                    .build();
        }
    }

    /**
     * Copies the nine URL fields plus version, region code and region name between FqdnBean and
     * RegionRecord.
     */
    private static class FqdnConverter {

        private final AccountMapper accountMapper;

        public FqdnConverter(AccountMapper accountMapper) {
            this.accountMapper = accountMapper;
        }

        /**
         * The bean is built from the caller's unmapped account and the record's version.
         */
        public FqdnBean toFqdnBean(@Nullable RegionRecord regionRecord, String account) {
            if (regionRecord == null) {
                return null;
            }
            return new FqdnBean.FqdnBuilder(account, regionRecord.version)
                    .setRegionCode(regionRecord.regionCode)
                    .setRegionName(regionRecord.regionName)
                    .setApi(regionRecord.urls.getApi())
                    .setApiRelay(regionRecord.urls.getApiRelay())
                    .setApiWebSocket(regionRecord.urls.getApiWebSocket())
                    .setApiPremium(regionRecord.urls.getApiPremium())
                    .setWeb(regionRecord.urls.getWeb())
                    .setWebSos(regionRecord.urls.getWebSos())
                    .setTrackingApi(regionRecord.urls.getTrackingApi())
                    .setTrackingCas(regionRecord.urls.getTrackingCas())
                    .setLog(regionRecord.urls.getLog())
                    .build();
        }

        public RegionRecord toRegionRecord(@Nullable FqdnBean fqdnBean) {
            if (fqdnBean == null) {
                return null;
            }

            RegionRecord.RegionUrlRecordBuilder builder = new RegionRecord.RegionUrlRecordBuilder()
                    .setApi(fqdnBean.getApi())
                    .setApiRelay(fqdnBean.getApiRelay())
                    .setApiPremium(fqdnBean.getApiPremium())
                    .setApiWebSocket(fqdnBean.getApiWebSocket())
                    .setWeb(fqdnBean.getWeb())
                    .setWebSos(fqdnBean.getWebSos())
                    .setTrackingApi(fqdnBean.getTrackingApi())
                    .setTrackingCas(fqdnBean.getTrackingCas())
                    .setLog(fqdnBean.getLog());

            // The account is mapped here rather than by the callers, so saveFqdn and
            // saveLookupBean store FQDNs under the same key that fetchRegionInfo queries.
            String customAccount = (accountMapper != null) ? accountMapper.mapAccount(fqdnBean.account) : fqdnBean.account;
            return new RegionRecord(customAccount, fqdnBean.version, fqdnBean.getRegionCode(), fqdnBean.getRegionName(), builder);
        }
    }
}

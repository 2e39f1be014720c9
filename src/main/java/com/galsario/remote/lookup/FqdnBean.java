/*
 * Holds the server host names from one region's lookup result, tagged with the account and lookup
 * version that produced it. Instances are built field by field through FqdnBuilder, or from parsed
 * RegionFqdn or RegionInfoJson data by the create methods. edit copies a bean into a fresh
 * builder, so a caller can replace some hosts and keep the rest. isValid allows a cached bean to
 * be reused only while its version matches the current one. apply pushes the chosen hosts into the
 * account, the FulongContext and the tracking singletons.
 */
package com.galsario.remote.lookup;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.tracking.FulongTracking;
import com.galsario.lookup.json.AllRegionJson;
import com.galsario.lookup.json.RegionFqdn;
import com.galsario.lookup.json.RegionInfoJson;
import com.galsario.remote.AccountItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.galsario.remote.utils.StringUtils;

@Keep
public class FqdnBean implements Serializable {
    /**
     * Static, so it is not part of the serialized state.
     */
    private final static Logger sLogger = LoggerFactory.getLogger("ST-Lookup");

    /**
     * account and version are fixed at construction; every other field is written only by the
     * builder setters.
     */
    public final String account;
    public final String version;

    /**
     * Each host field stays null when the source data lacks it. apiEmm is never filled by either
     * create method and is carried over only through edit or an explicit setApiEmm.
     */
    private String regionCode;
    private String regionName;
    private String api;
    private String apiRelay;
    private String apiWebSocket;
    private String apiPremium;
    private String apiEmm;
    private String web;
    private String webSos;
    private String trackingApi;
    private String trackingCas;
    private String log;

    private FqdnBean(String account, String version) {
        this.account = account;
        this.version = version;
    }

    /**
     * The builder wraps one bean from the start, so build returns that same object every time. Any
     * setter called after build still changes the bean already handed out.
     */
    public static class FqdnBuilder {
        private FqdnBean bean;

        public FqdnBuilder(String account, String version) {
            bean = new FqdnBean(account, version);
        }

        public FqdnBuilder setRegionCode(String regionCode) {
            bean.regionCode = regionCode;
            return this;
        }

        public FqdnBuilder setRegionName(String regionName) {
            bean.regionName = regionName;
            return this;
        }

        public FqdnBuilder setApi(String api) {
            bean.api = api;
            return this;
        }

        public FqdnBuilder setApiRelay(String apiRelay) {
            bean.apiRelay = apiRelay;
            return this;
        }

        public FqdnBuilder setApiWebSocket(String apiWebSocket) {
            bean.apiWebSocket = apiWebSocket;
            return this;
        }

        public FqdnBuilder setApiPremium(String apiPremium) {
            bean.apiPremium = apiPremium;
            return this;
        }

        public FqdnBuilder setApiEmm(String apiEmm) {
            bean.apiEmm = apiEmm;
            return this;
        }

        public FqdnBuilder setWeb(String web) {
            bean.web = web;
            return this;
        }

        public FqdnBuilder setWebSos(String webSos) {
            bean.webSos = webSos;
            return this;
        }

        public FqdnBuilder setTrackingApi(String trackingApi) {
            bean.trackingApi = trackingApi;
            return this;
        }

        public FqdnBuilder setTrackingCas(String trackingCas) {
            bean.trackingCas = trackingCas;
            return this;
        }

        public FqdnBuilder setLog(String log) {
            bean.log = log;
            return this;
        }

        public FqdnBean build() {
            return bean;
        }
    }

    /**
     * Copies each host from one parsed region entry; apiEmm is not read from the source and stays
     * null.
     */
    public static FqdnBean create(final String account, final String version, @NonNull final RegionFqdn regionFqdn) {
        return new FqdnBuilder(account, version)
                .setRegionCode(regionFqdn.getRegionCode())
                .setRegionName(regionFqdn.getRegionName())
                .setApi(regionFqdn.getApi())
                .setApiWebSocket(regionFqdn.getApiWebSocket())
                .setWeb(regionFqdn.getWeb())
                .setWebSos(regionFqdn.getWebSos())
                .setTrackingApi(regionFqdn.getTrackingApi())
                .setTrackingCas(regionFqdn.getTrackingCas())
                .setApiRelay(regionFqdn.getApiRelay())
                .setApiPremium(regionFqdn.getApiPremium())
                .setLog(regionFqdn.getLog())
                .build();
    }

    /**
     * Same mapping as the RegionFqdn overload, but the hosts come from the nested getFqdn()
     * object. If getFqdn() returns null, the first host read throws NullPointerException.
     */
    public static FqdnBean create(final String account, final String version, @NonNull final RegionInfoJson regionInfoJson) {
        return new FqdnBuilder(account, version)
                .setRegionCode(regionInfoJson.getRegionCode())
                .setRegionName(regionInfoJson.getRegionName())
                .setApi(regionInfoJson.getFqdn().getApi())
                .setApiWebSocket(regionInfoJson.getFqdn().getApiWebSocket())
                .setWeb(regionInfoJson.getFqdn().getWeb())
                .setWebSos(regionInfoJson.getFqdn().getWebSos())
                .setTrackingApi(regionInfoJson.getFqdn().getTrackingApi())
                .setTrackingCas(regionInfoJson.getFqdn().getTrackingCas())
                .setApiRelay(regionInfoJson.getFqdn().getApiRelay())
                .setApiPremium(regionInfoJson.getFqdn().getApiPremium())
                .setLog(regionInfoJson.getFqdn().getLog())
                .build();
    }

    /**
     * Builds one bean per region returned by getRegions(), keeping their order; an empty region
     * list gives an empty list.
     */
    public static List<FqdnBean> createList(final String account, @NonNull final AllRegionJson regionFqdnJson) {
        final List<FqdnBean> list = new ArrayList<>();
        for (RegionInfoJson regionInfo : regionFqdnJson.getRegions()) {
            list.add(create(null, account, regionInfo));
        }
        return list;
    }

    /**
     * A null bean or a null version is never valid. Otherwise the versions must match exactly and
     * case-sensitively, so version "3" does not accept a bean cached under "3.0".
     */
    public static boolean isValid(@Nullable final FqdnBean fqdnBean, @Nullable final String version) {
        if (fqdnBean != null) {
            return version != null && version.equals(fqdnBean.version);
        } else {
            return false;
        }
    }

    /**
     * Returns a new builder preloaded with every field, including apiEmm. The original bean stays
     * unchanged, and the caller picks which hosts to override before calling build.
     */
    public FqdnBuilder edit() {
        return new FqdnBuilder(account, version)
                .setRegionCode(regionCode)
                .setRegionName(regionName)
                .setApi(api)
                .setApiRelay(apiRelay)
                .setApiPremium(apiPremium)
                .setApiEmm(apiEmm)
                .setApiWebSocket(apiWebSocket)
                .setWeb(web)
                .setWebSos(webSos)
                .setTrackingApi(trackingApi)
                .setTrackingCas(trackingCas)
                .setLog(log);
    }

    public String getApi() {
        return api;
    }

    public String getApiEmm() {
        return apiEmm;
    }

    public String getApiPremium() {
        return apiPremium;
    }

    public String getApiRelay() {
        return apiRelay;
    }

    public String getApiWebSocket() {
        return apiWebSocket;
    }

    public String getLog() {
        return log;
    }

    public String getRegionCode() {
        return regionCode;
    }

    public String getRegionName() {
        return regionName;
    }

    public String getTrackingApi() {
        return trackingApi;
    }

    public String getTrackingCas() {
        return trackingCas;
    }

    public String getWeb() {
        return web;
    }

    public String getWebSos() {
        return webSos;
    }

    /**
     * A null argument throws IllegalArgumentException before anything is changed. Only the region,
     * the API, log and tracking hosts are applied; apiRelay, apiPremium, apiWebSocket, web and
     * webSos are not used here.
     */
    public static void apply(@NonNull FqdnBean fqdnBean, AccountItem accountItem, FulongContext fulongContext) {
        if (fqdnBean == null) {
            throw new IllegalArgumentException("fqdn bean is null");
        }
        if (accountItem == null) {
            throw new IllegalArgumentException("account is null");
        }
        if (fulongContext == null) {
            throw new IllegalArgumentException("fulong context is null");
        }

        sLogger.info("Using servers: {}", fqdnBean.toString());

        // This assignment runs before the try block, so the account keeps its region even if a URL
        // conversion below fails.
        accountItem.region = fqdnBean.getRegionCode();

        // The catch covers every conversion in sequence, so an exception midway leaves the earlier
        // servers already switched and skips the later ones. For example, if converting the log
        // host throws, the new API server is kept and both tracking servers stay as they were.
        try {
            fulongContext.setServerUrl(StringUtils.toUrl(fqdnBean.getApi()));
            fulongContext.setLogServerUrl(StringUtils.toUrl(fqdnBean.getLog()));
            sLogger.info("Apply serverUrl: {}", fqdnBean.getApi());

            // An empty or missing tracking host leaves the previously set tracking server in place
            // rather than clearing it.
            if (!StringUtils.isEmpty(fqdnBean.getTrackingApi())) {
                FulongTracking.getInstance().setServerUrl(StringUtils.toUrl(fqdnBean.getTrackingApi()));
            }
            if (!StringUtils.isEmpty(fqdnBean.getTrackingCas())) {
                // The tracking context takes the URL as a string, so the converted URL is turned
                // back into text.
                com.galsario.remote.tracking.TrackingManager.getInstance().getTrackingContext().setServerUrl(StringUtils.toUrl(fqdnBean.getTrackingCas()).toString());
            }
        } catch (Exception e) {
            sLogger.error("Apply fqdn bean error!", e);
        }
    }

    @Override
    public String toString() {
        // Lists every field, including account and version; apply logs this string whenever a bean
        // is applied.
        return "FqdnBean{" +
                "account='" + account + '\'' +
                ", version='" + version + '\'' +
                ", regionCode='" + regionCode + '\'' +
                ", regionName='" + regionName + '\'' +
                ", api='" + api + '\'' +
                ", apiRelay='" + apiRelay + '\'' +
                ", apiWebSocket='" + apiWebSocket + '\'' +
                ", apiPremium='" + apiPremium + '\'' +
                ", apiEmm='" + apiEmm + '\'' +
                ", web='" + web + '\'' +
                ", webSos='" + webSos + '\'' +
                ", trackingApi='" + trackingApi + '\'' +
                ", trackingCas='" + trackingCas + '\'' +
                ", log='" + log + '\'' +
                '}';
    }
}

/*
 * Holds one lookup response for an account and version: the per-region host sets, the region the
 * server recommends and its associated regions. create converts the parsed LookupJson into
 * FqdnBeans, and isValid accepts a cached copy only for a matching version. getRecommendedFqdnBean
 * picks and remembers the entry for the recommended region, unless a caller has set one directly.
 */
package com.galsario.remote.lookup;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.galsario.lookup.json.LookupJson;
import com.galsario.lookup.json.RegionFqdn;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Keep
public class LookupBean implements Serializable {

    public final String account;
    public final String version;

    private List<FqdnBean> fqdnBeans;
    private String recommendedRegion;
    private List<String> associatedRegions;

    /**
     * Cache for getRecommendedFqdnBean; it is not transient, so it is serialized with the rest.
     */
    private FqdnBean recommendedFqdn;

    private LookupBean(String account, String version) {
        this.account = account;
        this.version = version;
    }

    /**
     * As in FqdnBuilder, the setters write into the one bean that build returns, and the lists are
     * stored as given.
     */
    public static class LookupBeanBuilder {
        private LookupBean bean;

        public LookupBeanBuilder(String account, String version) {
            bean = new LookupBean(account, version);
        }

        public LookupBeanBuilder setFqdnBeans(List<FqdnBean> fqdnBeans) {
            bean.fqdnBeans = fqdnBeans;
            return this;
        }

        public LookupBeanBuilder setRecommendedRegion(String recommendedRegion) {
            bean.recommendedRegion = recommendedRegion;
            return this;
        }

        public LookupBeanBuilder setAssociatedRegions(List<String> associatedRegions) {
            bean.associatedRegions = associatedRegions;
            return this;
        }

        public LookupBean build() {
            return bean;
        }
    }

    public static LookupBean create(final String account, final String version, final LookupJson lookupJson) {
        return new LookupBeanBuilder(account, version)
                .setRecommendedRegion(lookupJson.getRecommendedRegion())
                .setAssociatedRegions(lookupJson.getAssociatedRegions())
                .setFqdnBeans(create(account, version, lookupJson.getRegionFqdns()))
                .build();
    }

    /**
     * A null or empty input yields an empty list, never null. A bean made by create can therefore
     * be iterated through getFqdnBeans without a null check.
     */
    public static List<FqdnBean> create(final String account, final String version, final List<RegionFqdn> regionFqdnList) {
        final List<FqdnBean> list = new ArrayList<>();
        if (regionFqdnList != null && !regionFqdnList.isEmpty()) {
            for (RegionFqdn regionFqdn : regionFqdnList) {
                list.add(FqdnBean.create(account, version, regionFqdn));
            }
        }
        return list;
    }

    /**
     * Same rule as FqdnBean.isValid: a null bean or a null version fails, otherwise the versions
     * must match exactly.
     */
    public static boolean isValid(@Nullable final LookupBean lookupBean, @Nullable final String version) {
        if (lookupBean != null) {
            return version != null && version.equals(lookupBean.version);
        } else {
            return false;
        }
    }

    public List<String> getAssociatedRegions() {
        return associatedRegions;
    }

    public List<FqdnBean> getFqdnBeans() {
        return fqdnBeans;
    }

    /**
     * A bean set through setRecommendedFqdn, or one found earlier, wins. Otherwise the first entry
     * whose region code equals recommendedRegion, case-sensitively, is cached and returned. With
     * no match the result is null, and the list is scanned again on the next call.
     */
    public FqdnBean getRecommendedFqdnBean() {
        if (recommendedFqdn != null) {
            return recommendedFqdn;
        } else if (fqdnBeans != null && recommendedRegion != null) {
            for (FqdnBean bean : fqdnBeans) {
                if (recommendedRegion.equals(bean.getRegionCode())) {
                    recommendedFqdn = bean;
                    return bean;
                }
            }
        }
        return null;
    }

    public String getRecommendedRegion() {
        return recommendedRegion;
    }

    public LookupBean setRecommendedFqdn(FqdnBean recommendedFqdn) {
        this.recommendedFqdn = recommendedFqdn;
        return this;
    }

    @Override
    public String toString() {
        // recommendedFqdn is left out of the text.
        return "LookupBean{" +
                "account='" + account + '\'' +
                ", version='" + version + '\'' +
                ", fqdnBeans=" + fqdnBeans +
                ", recommendedRegion='" + recommendedRegion + '\'' +
                ", associatedRegions=" + associatedRegions +
                '}';
    }
}

/*
 * Replaces the API-type hosts of a looked-up FqdnBean with addresses built from a custom host-name
 * pattern. The input is returned unchanged when there is no bean, no pattern or nothing to
 * replace.
 */
package com.galsario.remote.lookup;

import androidx.annotation.Nullable;

import com.galsario.remote.utils.StringUtils;

public final class FqdnRewriter {

    @Nullable
    public static FqdnBean rewrite(@Nullable AddressProvider.LookupConfig mLookupConfig, @Nullable FqdnBean fqdnBean) {

        if (fqdnBean == null) {
            return null;
        }

        // Returning here also keeps the URL format constructors below from throwing, since they
        // reject an empty pattern.
        if (mLookupConfig == null || StringUtils.isEmpty(mLookupConfig.customFqdnPattern)) {
            return fqdnBean;
        }

        final String regionCode = fqdnBean.getRegionCode();
        boolean rewrite = false;
        final FqdnBean.FqdnBuilder fqdnBuilder = fqdnBean.edit();

        // Only hosts already present are replaced, each with one built for the bean's region code.
        // The web, tracking and log hosts keep their looked-up values.
        if (fqdnBean.getApi() != null) {
            String url = new LookupUrlFormat.V3UrlFormat(mLookupConfig, regionCode).getUrl();
            fqdnBuilder.setApi(url);
            rewrite = true;
        }
        if (fqdnBean.getApiRelay() != null) {
            String url = new LookupUrlFormat.RelayUrlFormat(mLookupConfig, regionCode).getUrl();
            fqdnBuilder.setApiRelay(url);
            rewrite = true;
        }
        if (fqdnBean.getApiPremium() != null) {
            String url = new LookupUrlFormat.PremiumUrlFormat(mLookupConfig, regionCode).getUrl();
            fqdnBuilder.setApiPremium(url);
            rewrite = true;
        }
        if (fqdnBean.getApiEmm() != null) {
            String url = new LookupUrlFormat.EmmUrlFormat(mLookupConfig, regionCode).getUrl();
            fqdnBuilder.setApiEmm(url);
            rewrite = true;
        }

        // The original instance comes back when no host was replaced.
        if (rewrite) {
            return fqdnBuilder.build();
        } else {
            return fqdnBean;
        }
    }
}

/*
 * Builds host URLs from the custom host-name pattern in AddressProvider.LookupConfig.
 * RegionUrlFormat joins the prefix, the pattern, an optional product and version, an optional
 * product-line and endpoint part, a suffix chosen by the beqa flag, and a top-level domain chosen
 * by region. The Relay, Premium, V3 and Emm subclasses only fix the product and version.
 * LookupV1UrlFormat builds the lookup host itself and always ends in .com.
 */
package com.galsario.remote.lookup;

import androidx.annotation.NonNull;
import androidx.annotation.StringDef;

import com.galsario.http.utils.StringHelper;
import com.galsario.remote.utils.StringUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface LookupUrlFormat {
    String URL_PREFIX = "https://cus-";
    String API_SUFFIX = ".api.galsario";
    String AWS_API_SUFFIX = ".api.aws-rd.galsario";
    String REGION_US = "US";
    String REGION_EU = "EU";
    String REGION_OC = "OC";
    String REGION_CN = "CN";
    String COM_DOMAIN = ".com";
    String EU_DOMAIN = ".eu";
    String OC_DOMAIN = ".nr";
    String CN_DOMAIN = ".cn";

    String getUrl();

    /**
     * Source-retention hint for lint only. At runtime any string can reach setRegion, and getUrl
     * maps unknown values to .com.
     */
    @StringDef(value = {
            REGION_US,
            REGION_EU,
            REGION_OC,
            REGION_CN})
    @Retention(RetentionPolicy.SOURCE)
    @interface RegionType {
    }

    /**
     * The setters return this and may be called in any order before getUrl, which rebuilds the
     * string from the current values on each call.
     */
    class RegionUrlFormat implements LookupUrlFormat {
        @NonNull
        private final AddressProvider.LookupConfig config;
        protected String product;
        protected String version;
        protected String region;

        /**
         * The config is stored before the checks run. A null config or an empty customFqdnPattern
         * still throws IllegalArgumentException, so no instance exists without a pattern.
         */
        public RegionUrlFormat(@NonNull AddressProvider.LookupConfig config) {
            this.config = config;
            if (config == null) {
                throw new IllegalArgumentException("Config should not null");
            }

            if (StringHelper.isEmpty(config.customFqdnPattern)) {
                throw new IllegalArgumentException("Custom pattern should not null");
            }
        }

        public RegionUrlFormat setProduct(String product) {
            this.product = product;

            return this;
        }

        public RegionUrlFormat setVersion(String version) {
            this.version = version;

            return this;
        }

        public RegionUrlFormat setRegion(@RegionType String region) {
            this.region = region;

            return this;
        }

        @Override
        public String getUrl() {
            // Example: pattern demo, product relay, version v3, an endpoint other than SRC, beqa
            // false and region EU. These join as URL_PREFIX, demo, -relay, -v3, API_SUFFIX and
            // .eu, in that order. The product always comes before the version.
            final StringBuilder fullName = new StringBuilder()
                    .append(URL_PREFIX)
                    .append(config.customFqdnPattern);
            if (!StringUtils.isEmpty(product)) {
                fullName
                        .append("-")
                        .append(product);
            }
            if (!StringUtils.isEmpty(version)) {
                fullName
                        .append("-")
                        .append(version);
            }

            // Matched ignoring case but appended as stored. With endpoint src and productLine pl,
            // the example above gains -pl-src right after -v3.
            if ("SRC".equalsIgnoreCase(config.endpoint)) {
                fullName
                        .append("-")
                        .append(config.productLine)
                        .append("-")
                        .append(config.endpoint);
            }
            // beqa true swaps API_SUFFIX for AWS_API_SUFFIX, and everything else stays the same.
            fullName.append(config.beqa ? AWS_API_SUFFIX : API_SUFFIX);

            // A null region, US and any code outside US, EU, OC and CN all end in .com; OC maps to
            // .nr and CN to .cn.
            if (region == null) {
                fullName.append(COM_DOMAIN);
            } else {
                switch (region) {
                    case REGION_US:
                        fullName.append(COM_DOMAIN);
                        break;
                    case REGION_EU:
                        fullName.append(EU_DOMAIN);
                        break;
                    case REGION_OC:
                        fullName.append(OC_DOMAIN);
                        break;
                    case REGION_CN:
                        fullName.append(CN_DOMAIN);
                        break;
                    default:
                        fullName.append(COM_DOMAIN);
                        break;
                }
            }
            return fullName.toString();
        }

    }


    /**
     * Applies the same null and empty-pattern checks as RegionUrlFormat but takes no product,
     * version or region.
     */
    class LookupV1UrlFormat implements LookupUrlFormat {
        private static final String LOOKUP_SUFFIX = "lookup-v1";
        private final AddressProvider.LookupConfig config;

        public LookupV1UrlFormat(@NonNull AddressProvider.LookupConfig config) {
            this.config = config;
            if (config == null) {
                throw new IllegalArgumentException("Config should not null");
            }

            if (StringHelper.isEmpty(config.customFqdnPattern)) {
                throw new IllegalArgumentException("Custom pattern should not null");
            }
        }

        @Override
        public String getUrl() {
            // With pattern demo and no SRC endpoint, the result is URL_PREFIX, demo, -lookup-v1,
            // API_SUFFIX and .com joined.
            final StringBuilder fullName = new StringBuilder()
                    .append(URL_PREFIX)
                    .append(config.customFqdnPattern)
                    .append("-")
                    .append(LOOKUP_SUFFIX);

            if ("SRC".equalsIgnoreCase(config.endpoint)) {
                fullName
                        .append("-")
                        .append(config.productLine)
                        .append("-")
                        .append(config.endpoint);
            }
            return fullName
                    .append(config.beqa ? AWS_API_SUFFIX : API_SUFFIX)
                    .append(COM_DOMAIN)
                    .toString();
        }
    }

    class RelayUrlFormat extends RegionUrlFormat {
        public RelayUrlFormat(@NonNull AddressProvider.LookupConfig config, @RegionType String region) {
            super(config);
            setVersion("v3");
            setProduct("relay");
            setRegion(region);
        }
    }

    class PremiumUrlFormat extends RegionUrlFormat {
        public PremiumUrlFormat(@NonNull AddressProvider.LookupConfig config, @RegionType String region) {
            super(config);
            setVersion("v3");
            setProduct("premium");
            setRegion(region);
        }
    }

    /**
     * A null product adds no product part, so only -v3 follows the pattern.
     */
    class V3UrlFormat extends RegionUrlFormat {
        public V3UrlFormat(@NonNull AddressProvider.LookupConfig config, @RegionType String region) {
            super(config);
            setVersion("v3");
            setProduct(null);
            setRegion(region);
        }
    }

    /**
     * The only preset using version v1. For region CN it yields URL_PREFIX, pattern, -emm, -v1,
     * the suffix and .cn.
     */
    class EmmUrlFormat extends RegionUrlFormat {
        public EmmUrlFormat(@NonNull AddressProvider.LookupConfig config, @RegionType String region) {
            super(config);
            setVersion("v1");
            setProduct("emm");
            setRegion(region);
        }
    }
}

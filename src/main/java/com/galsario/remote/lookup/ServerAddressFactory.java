/*
 * Chooses and builds the list of lookup server URLs for a LookupConfig. resolveAddresses checks
 * the config in a fixed order and hands it to one of four nested factories: the custom list, the
 * custom pattern, a single fixed address when beqa is set, or a list generated from the config
 * fields and the InfraGen range. The static helpers work on packed InfraGen ints. mergeInfraGen
 * decides whether a newly received value replaces a stored one, and computeInfraGen picks the low
 * byte for an index within the InfraGen range.
 */
package com.galsario.remote.lookup;

import android.util.Pair;

import com.galsario.remote.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Use special rules to generate SS server list
 */
public class ServerAddressFactory extends AddressProvider.BaseAddressFactory {
    private static final Logger LOG = LoggerFactory.getLogger("ST-ServerAddressFactory");

    public static final String PREFIX_V1 = "https://st-lookup-v1-";
    public static final String DOMAIN_SUFFIX = ".api.galsario.com";
    public static final String AWS_DOMAIN_SUFFIX = ".api.aws-rd.galsario.com";

    public ServerAddressFactory(AddressProvider.LookupConfig config) {
        super(config);
    }

    /**
     * Returns a flag and the value to keep; the flag is true only when the new value is taken
     * whole. Example: old 0x05030205 (high 5, low 5) and new 0x05040100 share high 5, so the
     * result is (false, 0x05040105). With old 0x05030201 the low byte differs from the high byte,
     * so the result is (true, 0x05040100).
     */
    public static Pair<Boolean, Integer> mergeInfraGen(int oldInfraGenInt, int newInfraGenInt) {
        if (oldInfraGenInt == newInfraGenInt) {
            return new Pair<>(false, oldInfraGenInt);
        }
        AddressProvider.InfraGen oldInfraGen = new AddressProvider.InfraGen(oldInfraGenInt);
        AddressProvider.InfraGen newInfraGen = new AddressProvider.InfraGen(newInfraGenInt);
        // when high bytes of both genes match and the old low byte equals its high byte, keep the old low byte
        if (oldInfraGen.getHigh() == newInfraGen.getHigh() &&
                oldInfraGen.getLowByte() == oldInfraGen.getHigh()) {
            // Takes the upper three bytes from the new value and keeps the old low byte.
            int merged = (newInfraGenInt & 0xFFFFFF00) | oldInfraGen.getLowByte();
            return new Pair<>(false, merged);
        } else {
            return new Pair<>(true, newInfraGenInt);
        }
    }

    /**
     * Logs one entry per line at debug level; a null list logs nothing.
     */
    private static void logServers(List<String> serverList) {
        if (serverList == null) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("[\n");
        for (String server : serverList) {
            sb.append(server);
            sb.append("\n");
        }
        sb.append("]");
        LOG.debug("lookup servers:{}", sb);
    }

    /**
     * Sets the low byte to the upper bound minus index and keeps the other three bytes. For
     * 0x06030200 the bounds are 6 and 3, so index 0 gives 0x06030206 and index 3 gives 0x06030203.
     * Index 4 would give 2, which is below the lower bound, so it throws.
     */
    public static int computeInfraGen(int index, int infraGenInt) {
        AddressProvider.InfraGen config = new AddressProvider.InfraGen(infraGenInt);

        int high = config.getHigh();
        int current = config.getCurrent();
        int force = config.getForce();
        int low = config.getLowByte();

        int newLow = config.getUpperBound() - index;
        if (newLow < config.getLowerBound()) {
            LOG.error("When high:{} and force:{}, index:{} is invalid.", high, force, index);
            throw new IllegalArgumentException("Bad index.");
        }
        int newGen = (high << 24) | (current << 16) | (force << 8) | newLow;
        LOG.info("high:{}, low:{}, force:{}, current:{}, newInfraGen:0x{}({})", high, current, force, newLow, Integer.toHexString(newGen), newGen);
        return newGen;
    }

    @Override
    public List<String> resolveAddresses() {
        LOG.info("GLAddressFactory config:{}", config);
        if (config.customFqdnList != null && !config.customFqdnList.isEmpty()) {
            return new CustomListFactory(config).resolveAddresses();
        }

        if (!StringUtils.isEmpty(config.customFqdnPattern)) {
            return new CustomPatternFactory(config).resolveAddresses();
        }

        if (config.beqa) {
            return new AwsFallbackFactory(config).resolveAddresses();
        }

        return new GeneratedPatternFactory(config).resolveAddresses();
    }

    public LookupConfig getConfig() {
        return config;
    }

    /**
     * Return ss servers from a list
     */
    public static class CustomListFactory extends BaseAddressFactory {
        public CustomListFactory(LookupConfig config) {
            super(config);
        }

        @Override
        public List<String> resolveAddresses() {
            // Returns the config's own list object, not a copy, and logs nothing.
            return this.config.customFqdnList;
        }
    }

    /**
     * Return ss servers from a pattern
     */
    public static class CustomPatternFactory extends BaseAddressFactory {
        public CustomPatternFactory(LookupConfig config) {
            super(config);
        }

        @Override
        public List<String> resolveAddresses() {
            if (StringUtils.isEmpty(this.config.customFqdnPattern)) {
                throw new IllegalArgumentException("Custom pattern should not null");
            }
            // The URL comes from LookupUrlFormat; the result is a one-element list that cannot be
            // modified.
            List<String> serverList = Collections.singletonList(new LookupUrlFormat.LookupV1UrlFormat(this.config).getUrl());

            logServers(serverList);

            return serverList;
        }
    }

    /**
     * Return server list if beqa
     */
    public static class AwsFallbackFactory extends BaseAddressFactory {
        public AwsFallbackFactory(LookupConfig config) {
            super(config);
        }

        @Override
        public List<String> resolveAddresses() {
            // Ignores the config fields and InfraGen; the result is always this single fixed
            // address.
            List<String> serverList = Collections.singletonList("https://st-lookup.api.aws-rd.galsario.com");

            logServers(serverList);

            return serverList;
        }
    }

    /**
     * Return server list generated by given config
     */
    public static class GeneratedPatternFactory extends BaseAddressFactory {
        public GeneratedPatternFactory(LookupConfig config) {
            super(config);
        }

        @Override
        public List<String> resolveAddresses() {

            // Joins PREFIX_V1 with productLine, endpoint, platform and version, separated by
            // dashes and ending in "-g". prefix2 drops those last two characters, giving the host
            // name with no generation suffix.
            String prefix = (PREFIX_V1 + this.config.productLine + "-" + this.config.endpoint + "-" + this.config.platform + "-" + this.config.version + "-g");
            String prefix2 = prefix.substring(0, prefix.length() - 2);

            List<String> serverList = new ArrayList<>();

            if (this.config.infraGen != null) {
                int low = this.config.infraGen.getLowerBound();
                int high = this.config.infraGen.getUpperBound();
                // Walks from the upper bound down to the lower bound inclusive, so the highest
                // generation comes first; with bounds 5 and 3 this adds hosts ending -g5, -g4 and
                // -g3. Numbers 2 and below all map to prefix2, so a range reaching below 3 repeats
                // that host. When the lower bound exceeds the upper one, the list stays empty.
                for (int i = high; i >= low; i--) {
                    String partUrl = (i > 2) ? (prefix + i) : prefix2;
                    serverList.add(partUrl + DOMAIN_SUFFIX);
                }
            } else {
                // v1 url by default domain
                serverList.add(prefix2 + DOMAIN_SUFFIX);
            }

            logServers(serverList);

            return serverList;
        }
    }
}

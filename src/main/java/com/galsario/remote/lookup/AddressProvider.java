/*
 * Describes how lookup server addresses are produced: an implementation turns a LookupConfig into
 * a list of URL strings through resolveAddresses, and BaseAddressFactory gives its subclasses a
 * non-null config to read. LookupConfig is assembled through its Builder, which checks four
 * required strings and normalises the version. A config may also carry an InfraGen, a single int
 * holding four one-byte fields that address factories read as a range of generation numbers. A
 * config counts as valid only when it holds a custom pattern or a non-empty custom list.
 */
package com.galsario.remote.lookup;

import com.galsario.remote.utils.StringUtils;

import java.util.List;

public interface AddressProvider {
    /**
     * Fetch a list url of server
     * @return a list of url
     */
    List<String> resolveAddresses();

    abstract class BaseAddressFactory implements AddressProvider {
        /**
         * Shared by subclasses; the constructor rejects null, so resolveAddresses implementations
         * can read it without a null check.
         */
        protected final LookupConfig config;

        public BaseAddressFactory(LookupConfig config) {
            if (config == null) {
                throw new IllegalArgumentException("config is null");
            }
            this.config = config;
        }
    }

    class InfraGen {
        public final int value;

        public InfraGen(int value) {
            this.value = value;
        }

        /**
         * Packs four fields into one int, with high in the top byte and low in the bottom byte;
         * e.g. (6, 3, 2, 0) gives 0x06030200. Arguments are shifted without masking, so a value
         * above 255 spills into the bits of the next field.
         */
        public InfraGen(int high, int current, int force, int low) {
            value = (high << 24) |
                    (current << 16) |
                    (force << 8) |
                    low;
        }

       public int getLowByte() {
            return value & 0xFF;
        }

        /**
         * Larger of the high and force bytes; for 0x06030200 this is max(6, 2) = 6. Together with
         * getLowerBound it gives the inclusive range that address factories walk downward.
         */
        public int getUpperBound() {
            return Math.max(getHigh(), getForce());
        }

        /**
         * Larger of the current and force bytes; for 0x06030200 this is max(3, 2) = 3. A force
         * byte above both high and current collapses the range to that single value.
         */
        public int getLowerBound() {
            return Math.max(getCurrent(), getForce());
        }

        public int getForce() {
            return ((value & 0xFF00) >> 8);
        }

        public int getHigh() {
            return (value >> 24);
        }

        public int getCurrent() {
            return ((value & 0x00FF0000) >> 16);
        }

        /**
         * [0] => most significant byte
         * [1] => most significant byte + 1
         * [2] => most significant byte + 2
         * [3] => lowest byte
         */
        public int[] toBytes() {
            // Same byte split as the getters; for 0x06030200 the array is {6, 3, 2, 0}.
            int[] array = new int[4];
            array[0] = value >> 24;
            array[1] = (value & 0x00FF0000) >> 16;
            array[2] = (value & 0x0000FF00) >> 8;
            array[3] = value & 0x000000FF;
            return array;
        }
    }

    class LookupConfig {
        public final String productLine;
        public final String endpoint;
        public final String platform;
        public final String version;
        /**
         * Not final, unlike the other fields, so setInfraGen can replace it after construction.
         */
        public InfraGen infraGen;
        public final String customFqdnPattern;
        public final List<String> customFqdnList;
        public final boolean beqa;

        /**
         * Rebuilds a builder from the current values so that a modified copy can be built and
         * checked again. The stored version already has its dots removed and its letters zeroed,
         * so building again leaves it unchanged.
         */
        public Builder toBuilder() {
            return new Builder()
                    .setProductLine(productLine)
                    .setEndpoint(endpoint)
                    .setPlatform(platform)
                    .setInfraGen(infraGen)
                    .setVersion(version)
                    .setCustomFqdnPattern(customFqdnPattern)
                    .setCustomFqdnList(customFqdnList)
                    .setBeqa(beqa);
        }

        /**
         * True when either the custom pattern is non-empty or the custom list has at least one
         * entry; false only when both are missing.
         */
        public boolean isValid() {
            if (StringUtils.isEmpty(customFqdnPattern)) {
                if (customFqdnList == null || customFqdnList.isEmpty()) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Copies every builder field as is, including the list reference, so the config and the
         * builder share the same list object.
         */
        private LookupConfig(Builder builder) {
            this.productLine = builder.productLine;
            this.endpoint = builder.endpoint;
            this.platform = builder.platform;
            this.version = builder.version;
            this.infraGen = builder.infraGen;
            this.customFqdnPattern = builder.customFqdnPattern;
            this.customFqdnList = builder.customFqdnList;
            this.beqa = builder.beqa;
        }

        /**
         * Unlike the builder setter, this rejects zero and negative values, so a config updated
         * here holds a positive InfraGen.
         */
        public void setInfraGen(int infraGen) {
            if (infraGen <= 0) {
                throw new IllegalArgumentException("infra_gen is bad value: " + infraGen);
            }
            this.infraGen = new InfraGen(infraGen);
        }

        public static class Builder {
            private String productLine;
            private String endpoint;
            /**
             * Defaults to "android", so build passes the platform check unless setPlatform is
             * given null or an empty string.
             */
            private String platform = "android";
            private String version;
            private InfraGen infraGen;
            private String customFqdnPattern;
            private List<String> customFqdnList;
            private boolean beqa;

            public Builder setBeqa(boolean beqa) {
                this.beqa = beqa;
                return this;
            }

            /**
             * Checks the four required strings in order and throws on the first empty one; the
             * custom pattern, custom list and InfraGen may stay unset. Dots are then stripped from
             * the version, e.g. "7.10.3" becomes "7103".
             */
            public AddressProvider.LookupConfig build() {
                if (StringUtils.isEmpty(productLine)) {
                    throw new IllegalArgumentException("productLine is empty!");
                }
                if (StringUtils.isEmpty(endpoint)) {
                    throw new IllegalArgumentException("endpoint is empty!");
                }
                if (StringUtils.isEmpty(platform)) {
                    throw new IllegalArgumentException("platform is empty!");
                }
                if (StringUtils.isEmpty(version)) {
                    throw new IllegalArgumentException("version is empty!");
                }
                version = version.replace(".","");
                return new LookupConfig(this);
            }

            public Builder setCustomFqdnList(List<String> customFqdnList) {
                this.customFqdnList = customFqdnList;
                return this;
            }

            public Builder setCustomFqdnPattern(String customFqdnPattern) {
                this.customFqdnPattern = customFqdnPattern;
                return this;
            }

            public Builder setEndpoint(String endpoint) {
                this.endpoint = endpoint;
                return this;
            }

            /**
             * Stores the raw int without the positive-value check that LookupConfig.setInfraGen
             * applies.
             */
            public Builder setInfraGen(int infraGen) {
                this.infraGen = new InfraGen(infraGen);
                return this;
            }

            public Builder setInfraGen(InfraGen infraGen) {
                this.infraGen = infraGen;
                return this;
            }

            public Builder setPlatform(String platform) {
                this.platform = platform;
                return this;
            }

            public Builder setProductLine(String productLine) {
                this.productLine = productLine;
                return this;
            }

            public Builder setVersion(String version) {
                // Letters are replaced by zeros before build strips the dots, e.g. "5.2b" becomes
                // "5.20" here and "520" after build. The argument must be non-null, since
                // replaceAll is called on it directly.
                this.version = version.replaceAll("[a-zA-Z]", "0");
                return this;
            }
        }

        @Override
        public String toString() {
            // Prints InfraGen in decimal and in hex, e.g. 100860416(0x6030200), and prints nothing
            // after the equals sign when it is unset.
            return "Config{" +
                    "productLine='" + productLine + '\'' +
                    ", endpoint='" + endpoint + '\'' +
                    ", platform='" + platform + '\'' +
                    ", version='" + version + '\'' +
                    ", infraGen=" + (infraGen != null ? infraGen.value + "(0x" + Integer.toHexString(infraGen.value) + ")" : "") +
                    ", customFqdnPattern=" + customFqdnPattern +
                    ", customFqdnList=" + customFqdnList +
                    ", beqa=" + beqa +
                    '}';
        }
    }
}

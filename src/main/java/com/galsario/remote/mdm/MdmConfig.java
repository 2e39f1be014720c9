/*
 * Immutable holder of one custom FQDN that can only be created through MdmConfigBuilder. The
 * builder itself implements ConfigProvider, so it can stand wherever a provider such as
 * BundleConfigProvider is expected.
 */
package com.galsario.remote.mdm;

public class MdmConfig {
    public final String customFqdn;

    private MdmConfig(MdmConfigBuilder builder) {
        this.customFqdn = builder.fqdn;
    }

    public static class MdmConfigBuilder implements MdmConfig.ConfigProvider {
        private String fqdn;

        public MdmConfigBuilder setFqdn(String fqdn) {
            this.fqdn = fqdn;
            return this;
        }

        @Override
        public MdmConfig build() {
            return new MdmConfig(this);
        }
    }
    /**
     * Config provider
     */
    public interface ConfigProvider {
        /**
         * Create a MDM config
         */
        MdmConfig build();
    }
}

/*
 * Runs one region lookup for an account through LookupManager. The manager is built from a Null
 * lookup repository and the server addresses a ServerAddressFactory derives from the lookup
 * config. The test then checks that the answer carries region code "local" and an https API
 * address on LocalCloud's host.
 */
package com.galsario.remote.lookup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.galsario.fulong.cloud.LocalCloud;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Region lookup as sign-in and the update check run it: lookup servers, failover, the region's hosts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LookupManagerTest {

    @Test
    public void resolvesTheAccountsRegionHosts() {
        // The lookup client is configured before any manager or address factory is built.
        LookupClient.getInstance().configure("acmeremote2/3.8.4", "3.8.4.0");
        AddressProvider.LookupConfig config = new AddressProvider.LookupConfig.Builder()
                .setProductLine("stb")
                .setEndpoint("v1")
                .setVersion("3.8.4.0")
                .build();
        // The same config both seeds the server address list and is set as the customizer.
        LookupManager lookup = new LookupManager(new NullLookupRepository(),
                new ServerAddressFactory(config).resolveAddresses(), "3.8.4.0").setFqdnCustomizer(config);

        // resolveFqdn returns its result directly, so no looper pumping is needed before the
        // assertions.
        LookupWorker.Resource<FqdnBean> result = lookup.resolveFqdn(new LookupContext.LookupContextBuilder()
                .setAccount("alice@example.test")
                .setPurpose("signin")
                .setGluVersion(config.version)
                .build());

        assertTrue(result.isSuccess());
        assertEquals("local", result.data.getRegionCode());
        assertEquals("https://" + LocalCloud.HOST, result.data.getApi());
    }
}

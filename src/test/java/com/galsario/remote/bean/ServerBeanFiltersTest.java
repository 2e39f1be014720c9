/*
 * Checks ServerBeanFilters.CompositeFilter, which runs an array of filters over a list of
 * candidate servers and returns the candidates that pass. With the no-LAN and no-relay filters, a
 * list holding one LAN candidate and one relay candidate is expected to come back as null.
 */
package com.galsario.remote.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The candidate filters the session handshake applies before probing. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServerBeanFiltersTest {

    /**
     * Builds a candidate from three values: a type, an address and a port.
     */
    private static ServerBean candidate(int type, String ip, int port) {
        return new ServerBean().setCandidateType(type).setMacIP(ip).setMacPort(port);
    }

    @Test
    public void dropsInvalidDuplicateLocalRelayAndLanCandidates() {
        ServerBean lan = candidate(1, "192.168.1.20", 7070);
        ServerBean relay = candidate(2, "203.0.113.5", 443);
        // Five candidates: a type-1 LAN entry, its exact duplicate, a type-2 entry on a 10.x
        // address, a type-2 entry on a public address, and a type-0 entry with port 0.
        List<ServerBean> list = Arrays.asList(lan, candidate(1, "192.168.1.20", 7070), candidate(2, "10.0.0.9", 443),
                relay, candidate(0, "203.0.113.9", 0));
        ServerBeanFilters.Filter[] filters = {new ServerBeanFilters.ValidityFilter(), new ServerBeanFilters.DuplicateFilter(),
                new ServerBeanFilters.AddressFilter(), new ServerBeanFilters.NoLocalRelayFilter()};

        // The first filter set keeps only the first LAN candidate and the public type-2 one, and
        // keeps them in input order.
        assertEquals(Arrays.asList(lan, relay), new ServerBeanFilters.CompositeFilter(filters).filter(list));

        ServerBeanFilters.Filter[] noLan = {new ServerBeanFilters.NoLanFilter(), new ServerBeanFilters.NoRelayFilter()};
        assertNull(new ServerBeanFilters.CompositeFilter(noLan).filter(Arrays.asList(lan, relay)));
    }
}

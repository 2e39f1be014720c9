/*
 * Accessor contract exposing a lookup's account, version, server index, FQDN customizer and
 * persistence store.
 */
package com.galsario.remote.lookup;

public interface LookupContext2 {

        String getAccount();

        String getVersion();

        int getServerIndex(String def);

        AddressProvider.LookupConfig getFqdnCustomizer();

        LookupPersist getPersist();
}

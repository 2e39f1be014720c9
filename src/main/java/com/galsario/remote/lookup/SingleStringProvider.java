/*
 * Address provider that always resolves to the single value it was constructed with.
 */
package com.galsario.remote.lookup;

import java.util.ArrayList;

public class SingleStringProvider implements AddressProvider {
    private final String value;

    public SingleStringProvider(String value) {
        this.value = value;
    }

    @Override
    public ArrayList<String> resolveAddresses() {
        // Returns a fresh one-element list on each call, holding value even when it is null.
        ArrayList<String> strings = new ArrayList<>();
        strings.add(value);
        return strings;
    }

}

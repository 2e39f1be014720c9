// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong;

import java.util.BitSet;

/** A set of numbered features (client, server or policy capabilities). */
public class FeatureSet {
    private final BitSet bits = new BitSet();

    public FeatureSet add(int feature) {
        bits.set(feature);
        return this;
    }

    public boolean contains(int feature) { return feature >= 0 && bits.get(feature); }
    public boolean hasFeature(int feature) { return contains(feature); }
    public boolean isSupported(int feature) { return contains(feature); }
    public boolean isEnabled(int feature) { return contains(feature); }
    /** Feature 95 is QUIC (as on server feature sets); an empty set says nothing, so the default holds. */
    public boolean isQuicAllowed(boolean defValue) { return bits.isEmpty() ? defValue : contains(95); }
}

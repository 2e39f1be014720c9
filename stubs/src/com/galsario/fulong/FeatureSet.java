// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.BitSet;

/** A set of numbered features (client, server or policy capabilities); in JSON a list of the numbers. */
@JsonAdapter(FeatureSet.Json.class)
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

    static class Json extends TypeAdapter<FeatureSet> {
        @Override
        public void write(JsonWriter out, FeatureSet set) throws IOException {
            out.beginArray();
            for (int i = set.bits.nextSetBit(0); i >= 0; i = set.bits.nextSetBit(i + 1)) {
                out.value(i);
            }
            out.endArray();
        }

        @Override
        public FeatureSet read(JsonReader in) throws IOException {
            FeatureSet set = new FeatureSet();
            in.beginArray();
            while (in.hasNext()) {
                set.add(in.nextInt());
            }
            in.endArray();
            return set;
        }
    }
}

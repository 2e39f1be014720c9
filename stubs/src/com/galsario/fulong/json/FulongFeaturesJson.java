// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong.json;

import java.util.List;
import java.util.Map;

public class FulongFeaturesJson {
    public List<Integer> features;
    /** Named features (business_team, support_team, ...) by name. */
    public Map<String, Item> items;
    /** The user's SOS sessions: how many free ones, and whether each invite is one session. */
    public int maxFreeSession;
    public boolean sessionPerInvite;
    public List<Integer> getFeatures() { return features; }
    public Map<String, Item> getItems() { return items; }

    public static class Item {
        public Integer code;
        public Integer value;
        public long teamId;
        public boolean enabled;
        public boolean available;
        public List<Integer> functions;
        public List<String> roles;
    }
}

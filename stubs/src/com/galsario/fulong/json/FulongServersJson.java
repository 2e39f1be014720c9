// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong.json;

import java.util.List;
import java.util.Map;

public class FulongServersJson {
    public List<FulongServerJson> servers;
    public List<FulongServerJson> getServers() { return servers; }
    /** The account's named computer groups by id. */
    public Map<Integer, String> groups;
    public Map<Integer, String> getGroups() { return groups; }
    public static class OobeNode {
        public String instruction;
        public String link;
        public String getInstruction() { return instruction; }
        public String getLink() { return link; }
    }
}

// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong.json;

import java.util.List;

public class FulongServersJson {
    public List<FulongServerJson> servers;
    public List<FulongServerJson> getServers() { return servers; }
    public static class OobeNode {
        public String instruction;
        public String link;
        public String getInstruction() { return instruction; }
        public String getLink() { return link; }
    }
}

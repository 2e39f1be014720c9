// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong.json;

import java.util.List;

public class FulongServersJson {
    public List<FulongServerJson> servers;
    public OobeNode instruction;
    public OobeNode link;
    public List<FulongServerJson> getServers() { return servers; }
    public OobeNode getInstruction() { return instruction; }
    public OobeNode getLink() { return link; }
    public static class OobeNode {
        public String title;
        public String url;
        public String getTitle() { return title; }
        public String getUrl() { return url; }
    }
}

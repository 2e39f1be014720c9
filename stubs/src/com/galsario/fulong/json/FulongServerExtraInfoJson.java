// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong.json;

import java.util.List;

public class FulongServerExtraInfoJson {
    public Long capability;
    public List<String> domain;
    public Integer forceAuth;
    public Integer forceAuthRmm;
    public String os;
    public int srsState;
    public Long getCapability() { return capability; }
    public List<String> getDomain() { return domain; }
    public Integer getForceAuth() { return forceAuth; }
    public Integer getForceAuthRmm() { return forceAuthRmm; }
    public String getOs() { return os; }
    public int getSrsState() { return srsState; }
}

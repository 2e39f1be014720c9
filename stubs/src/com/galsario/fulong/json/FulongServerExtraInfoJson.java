// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong.json;

public class FulongServerExtraInfoJson {
    public Long capability;
    public String domain;
    public Integer forceAuth;
    public Integer forceAuthRmm;
    public String os;
    public int srsState;
    public Long getCapability() { return capability; }
    public String getDomain() { return domain; }
    public Integer getForceAuth() { return forceAuth; }
    public Integer getForceAuthRmm() { return forceAuthRmm; }
    public String getOs() { return os; }
    public int getSrsState() { return srsState; }
}

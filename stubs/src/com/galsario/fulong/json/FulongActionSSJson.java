// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong.json;

public class FulongActionSSJson {
    public String action;
    public FulongSupportSessionJson supportSession;
    public String getAction() { return action; }
    public FulongSupportSessionJson getSupportSession() { return supportSession; }
}

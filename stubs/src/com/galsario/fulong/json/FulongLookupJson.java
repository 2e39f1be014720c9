// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong.json;

public class FulongLookupJson {
    public String api;
    public String getApi() { return api; }
}

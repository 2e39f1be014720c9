// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong.json;

public class FulongScheduleServerJson {
    public String uuid;
    public String getUuid() { return uuid; }
}

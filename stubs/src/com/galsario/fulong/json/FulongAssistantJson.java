// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong.json;

public class FulongAssistantJson {
    public int id1;
    public int id2;
    public int mode1;
    public int mode2;
}

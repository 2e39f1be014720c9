// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong.json;

import java.util.List;

public class FulongPreferenceJson {
    public String email;
    public int version;
    public List<String> favorComputers;
    public String getEmail() { return email; }
    public int getVersion() { return version; }
    public List<String> getFavorComputers() { return favorComputers; }
}

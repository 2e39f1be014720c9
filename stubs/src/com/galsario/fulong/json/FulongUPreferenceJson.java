// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong.json;

import java.util.List;

public class FulongUPreferenceJson {
    public String email;
    public long version;
    public String action;
    public List<String> updated_computers;
    public List<String> failed_computers;
    public String getEmail() { return email; }
    public long getVersion() { return version; }
    public String getAction() { return action; }
    public List<String> getUpdated_computers() { return updated_computers; }
    public List<String> getFailed_computers() { return failed_computers; }
}

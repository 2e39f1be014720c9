// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong.json;

import java.util.List;

public class FulongClientSessionsJson {
    public String srcUuid;
    public List<FulongSessionJson> sessions;
    public String getSrcUuid() { return srcUuid; }
    public List<FulongSessionJson> getSessions() { return sessions; }
}

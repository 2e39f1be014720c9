// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong.json;

import java.util.List;

public class FulongSSListJson {
    public List<FulongSupportSessionJson> sessions;
    public List<FulongSupportSessionJson> getSessions() { return sessions; }
    public List<FulongChannelJson> channels;
    public List<FulongChannelJson> getChannels() { return channels; }
}

// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong.json;

import java.util.List;

public class FulongCallingCardListJson {
    public List<FulongCallingCardJson> cards;
    public List<FulongCallingCardJson> getCards() { return cards; }
}

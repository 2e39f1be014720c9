// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong.json;

import java.util.List;

public class FulongTeamListJson {
    public List<FulongTeamItemJson> teams = new java.util.ArrayList<>();
    public List<FulongTeamItemJson> getTeams() { return teams; }
}

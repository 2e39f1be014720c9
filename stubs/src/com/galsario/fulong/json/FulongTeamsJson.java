// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong.json;

public class FulongTeamsJson {
    public FulongTeamJson businessTeam;
    public FulongTeamJson supportTeam;
    public FulongTeamJson getBusinessTeam() { return businessTeam; }
    public FulongTeamJson getSupportTeam() { return supportTeam; }
}

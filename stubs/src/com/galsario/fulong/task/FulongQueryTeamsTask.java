// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong.task;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.cloud.LocalCloud;

public class FulongQueryTeamsTask extends FulongTask {
    private final String teamId;
    private com.galsario.fulong.json.FulongTeamsJson teams;

    public FulongQueryTeamsTask(FulongContext context, String teamId) {
        super(context);
        this.teamId = teamId;
    }

    @Override
    protected int request(LocalCloud cloud) {
        String token = token(cloud);
        if (token == null) return STATUS_FAILED;
        teams = LocalCloud.as(cloud.account(token).get("teams"), com.galsario.fulong.json.FulongTeamsJson.class);
        if (teams == null) teams = new com.galsario.fulong.json.FulongTeamsJson();
        return ok(teams);
    }

    public com.galsario.fulong.json.FulongTeamsJson getTeams() { return teams; }
}

// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong.task;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.cloud.LocalCloud;

public class Configs extends FulongTask {
    private com.galsario.fulong.json.FulongTeamListJson teamList;

    public Configs(FulongContext context) {
        super(context);
    }

    @Override
    protected int request(LocalCloud cloud) {
        String token = token(cloud);
        if (token == null) return STATUS_FAILED;
        teamList = LocalCloud.as(cloud.account(token).get("teamList"), com.galsario.fulong.json.FulongTeamListJson.class);
        if (teamList == null) teamList = new com.galsario.fulong.json.FulongTeamListJson();
        return ok(teamList);
    }

    public com.galsario.fulong.json.FulongTeamListJson getTeamList() { return teamList; }
}

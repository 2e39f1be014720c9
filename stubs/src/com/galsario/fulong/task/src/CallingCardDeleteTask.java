// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong.task.src;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.cloud.LocalCloud;
import com.galsario.fulong.cloud.ServiceDesk;
import com.galsario.fulong.task.FulongTask;

public class CallingCardDeleteTask extends FulongTask {
    private final String teamId;
    private final String cardId;

    public CallingCardDeleteTask(FulongContext context, String teamId, String cardId) {
        super(context);
        this.teamId = teamId;
        this.cardId = cardId;
    }

    @Override
    protected int request(LocalCloud cloud) {
        String token = token(cloud);
        if (token == null) return STATUS_FAILED;
        ServiceDesk.Result r = cloud.serviceDesk().deleteCard(token, cardId);
        if (r.code != 0) return fail(r.code, r.message);
        return ok(r.data);
    }
}

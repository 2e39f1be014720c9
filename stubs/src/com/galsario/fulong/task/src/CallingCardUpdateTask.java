// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong.task.src;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.cloud.LocalCloud;
import com.galsario.fulong.cloud.ServiceDesk;
import com.galsario.fulong.task.FulongTask;

public class CallingCardUpdateTask extends FulongTask {
    private com.galsario.fulong.json.FulongCallingCardJson resultJson;

    private Builder params;

    public CallingCardUpdateTask(FulongContext context) {
        super(context);
    }

    @Override
    protected int request(LocalCloud cloud) {
        String token = token(cloud);
        if (token == null) return STATUS_FAILED;
        if (params == null) return fail(ServiceDesk.ERR_PARAM, "no card");
        ServiceDesk.Result r = cloud.serviceDesk().updateCard(token, params.cardId, params.name, params.applicationName, params.techId, params.status);
        if (r.code != 0) return fail(r.code, r.message);
        resultJson = (com.galsario.fulong.json.FulongCallingCardJson) r.data;
        return ok(r.data);
    }

    public com.galsario.fulong.json.FulongCallingCardJson getResultJson() { return resultJson; }

    public static class Builder {
        private final FulongContext context;
        private final String teamId;
        private final String cardId;
        private String name;
        private String applicationName;
        private String techId;
        private Integer status;

        public Builder(FulongContext context, String teamId, String cardId) {
            this.context = context;
            this.teamId = teamId;
            this.cardId = cardId;
        }

        public Builder name(String name) { this.name = name; return this; }
        public Builder applicationName(String applicationName) { this.applicationName = applicationName; return this; }
        public Builder techId(String techId) { this.techId = techId; return this; }
        public Builder status(Integer status) { this.status = status; return this; }
        public CallingCardUpdateTask build() {
            CallingCardUpdateTask task = new CallingCardUpdateTask(context);
            task.params = this;
            return task;
        }
    }
}

// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong.task.src;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.cloud.LocalCloud;
import com.galsario.fulong.cloud.ServiceDesk;
import com.galsario.fulong.task.FulongTask;

public class CallingCardCreateTask extends FulongTask {
    private com.galsario.fulong.json.FulongCallingCardJson resultJson;

    private Builder params;

    public CallingCardCreateTask(FulongContext context) {
        super(context);
    }

    @Override
    protected int request(LocalCloud cloud) {
        String token = token(cloud);
        if (token == null) return STATUS_FAILED;
        if (params == null) return fail(ServiceDesk.ERR_PARAM, "no card");
        ServiceDesk.Result r = cloud.serviceDesk().createCard(token, params.channelId, params.name, params.download, params.assigneeId);
        if (r.code != 0) return fail(r.code, r.message);
        resultJson = (com.galsario.fulong.json.FulongCallingCardJson) r.data;
        return ok(r.data);
    }

    public com.galsario.fulong.json.FulongCallingCardJson getResultJson() { return resultJson; }

    public static class Builder {
        private final FulongContext context;
        private final String teamId;
        private final String channelId;
        private final String name;
        private String download;
        private String assigneeId;
        private int type;

        public Builder(FulongContext context, String teamId, String channelId, String name) {
            this.context = context;
            this.teamId = teamId;
            this.channelId = channelId;
            this.name = name;
        }

        public Builder download(String download) { this.download = download; return this; }
        public Builder assigneeId(String assigneeId) { this.assigneeId = assigneeId; return this; }
        public Builder type(int type) { this.type = type; return this; }
        public CallingCardCreateTask build() {
            CallingCardCreateTask task = new CallingCardCreateTask(context);
            task.params = this;
            return task;
        }
    }
}

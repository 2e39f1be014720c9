// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong.task.src;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.cloud.LocalCloud;
import com.galsario.fulong.task.FulongTask;

public class CallingCardCreateTask extends FulongTask {
    private com.galsario.fulong.json.FulongCallingCardJson resultJson;

    public CallingCardCreateTask(FulongContext context) {
        super(context);
    }

    @Override
    protected int request(LocalCloud cloud) {
        return unsupported();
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
        public CallingCardCreateTask build() { return new CallingCardCreateTask(context); }
    }
}

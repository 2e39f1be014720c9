// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong.task.src;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.cloud.LocalCloud;
import com.galsario.fulong.task.FulongTask;

public class FulongSrcTask extends FulongTask {
    private final com.galsario.fulong.json.FulongPolicySRCJson reported;
    private com.galsario.fulong.json.FulongPolicySRCJson policy;

    public FulongSrcTask(FulongContext context, com.galsario.fulong.json.FulongPolicySRCJson reported) {
        super(context);
        this.reported = reported;
    }

    @Override
    protected int request(LocalCloud cloud) {
        if (token(cloud) == null) return STATUS_FAILED;
        // the stand-in keeps no policy of its own and answers with the one the client reported
        policy = withPush(cloud, reported);
        return ok(policy);
    }

    public com.galsario.fulong.json.FulongPolicySRCJson getPolicy() { return policy; }

    /** The policy with its WebSocket section pointing at the stand-in's push service. */
    public static com.galsario.fulong.json.FulongPolicySRCJson withPush(LocalCloud cloud, com.galsario.fulong.json.FulongPolicySRCJson policy) {
        if (policy == null) policy = new com.galsario.fulong.json.FulongPolicySRCJson();
        if (policy.policy == null) policy.policy = new com.galsario.fulong.json.FulongPolicySRCJson.PolicySRC();
        if (policy.policy.webSocket == null) policy.policy.webSocket = new com.galsario.fulong.json.FulongPolicySRCJson.PolicySRC.WebSocket();
        policy.policy.webSocket.address = cloud.push().getAddress();
        if (policy.policy.webSocket.pingPong == null) policy.policy.webSocket.pingPong = 30L;
        return policy;
    }
}

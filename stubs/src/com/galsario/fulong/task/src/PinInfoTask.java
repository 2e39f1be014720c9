// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong.task.src;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.cloud.LocalCloud;
import com.galsario.fulong.cloud.ServiceDesk;
import com.galsario.fulong.task.FulongTask;

public class PinInfoTask extends FulongTask {
    private final String category;
    private final String target;
    private com.galsario.fulong.json.FulongPinInfoJson result;

    public PinInfoTask(FulongContext context, String category, String target) {
        super(context);
        this.category = category;
        this.target = target;
    }

    @Override
    protected int request(LocalCloud cloud) {
        String token = token(cloud);
        if (token == null) return STATUS_FAILED;
        ServiceDesk.Result r = cloud.serviceDesk().pin(token, category, target);
        if (r.code != 0) return fail(r.code, r.message);
        result = (com.galsario.fulong.json.FulongPinInfoJson) r.data;
        return ok(r.data);
    }

    public com.galsario.fulong.json.FulongPinInfoJson getResult() { return result; }
}

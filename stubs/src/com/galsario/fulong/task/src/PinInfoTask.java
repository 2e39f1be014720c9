// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong.task.src;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.cloud.LocalCloud;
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
        return unsupported();
    }

    public com.galsario.fulong.json.FulongPinInfoJson getResult() { return result; }
}

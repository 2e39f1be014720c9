// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong.task.src;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.cloud.LocalCloud;
import com.galsario.fulong.task.FulongTask;

public class FulongPreferenceTask extends FulongTask {
    private com.galsario.fulong.json.FulongPreferenceJson result;

    public FulongPreferenceTask(FulongContext context) {
        super(context);
    }

    @Override
    protected int request(LocalCloud cloud) {
        return unsupported();
    }

    public com.galsario.fulong.json.FulongPreferenceJson getResult() { return result; }
}

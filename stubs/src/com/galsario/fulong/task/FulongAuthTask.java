// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong.task;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.cloud.LocalCloud;

public class FulongAuthTask extends FulongTask {


    public FulongAuthTask(FulongContext context) {
        super(context);
    }

    @Override
    protected int request(LocalCloud cloud) {
        return token(cloud) == null ? STATUS_FAILED : ok(null);
    }
}

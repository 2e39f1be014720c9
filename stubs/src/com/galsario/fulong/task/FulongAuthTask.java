// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong.task;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.cloud.LocalCloud;

/** Authenticates a context: one without a session of its own takes the session of the account it names, when that account is signed in. */
public class FulongAuthTask extends FulongTask {


    public FulongAuthTask(FulongContext context) {
        super(context);
    }

    @Override
    protected int request(LocalCloud cloud) {
        if (context != null && context.getAuth().getToken() == null) context.getAuth().setToken(cloud.sessionOf(context.getAccountId()));
        return token(cloud) == null ? STATUS_FAILED : ok(null);
    }
}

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
        String token = token(cloud);
        if (token == null) return STATUS_FAILED;
        LocalCloud.Favorites favorites = cloud.favorites(token);
        synchronized (favorites) {
            result = new com.galsario.fulong.json.FulongPreferenceJson();
            result.email = context.getEmail();
            result.version = favorites.version;
            result.favorComputers = new java.util.ArrayList<>(favorites.uuids);
        }
        return ok(result);
    }

    public com.galsario.fulong.json.FulongPreferenceJson getResult() { return result; }
}

// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong.task.src;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.cloud.LocalCloud;
import com.galsario.fulong.task.FulongTask;

public class FulongUPreferenceTask extends FulongTask {
    private com.galsario.fulong.json.FulongUPreferenceJson result;

    public FulongUPreferenceTask(FulongContext context) {
        super(context);
    }

    @Override
    protected int request(LocalCloud cloud) {
        return unsupported();
    }

    public com.galsario.fulong.json.FulongUPreferenceJson getResult() { return result; }

    private String add;
    private String remove;

    public void addFavorites(String uuids) { add = uuids; }

    public void removeFavorites(String uuids) { remove = uuids; }
}

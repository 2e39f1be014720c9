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
        String token = token(cloud);
        if (token == null) return STATUS_FAILED;
        boolean adding = add != null;
        String list = adding ? add : remove;
        if (list == null) return fail(40000, "no favorites given");
        LocalCloud.Favorites favorites = cloud.favorites(token);
        result = new com.galsario.fulong.json.FulongUPreferenceJson();
        result.email = context.getEmail();
        result.action = adding ? "add" : "remove";
        result.updated_computers = new java.util.ArrayList<>();
        result.failed_computers = new java.util.ArrayList<>();
        synchronized (favorites) {
            for (String uuid : list.split(",")) {
                // only the account's own computers can be favorites
                boolean known = cloud.computer(token, uuid) != null;
                boolean changed = known && (adding ? favorites.uuids.add(uuid) : favorites.uuids.remove(uuid));
                (changed ? result.updated_computers : result.failed_computers).add(uuid);
            }
            if (!result.updated_computers.isEmpty()) favorites.version++;
            result.version = favorites.version;
        }
        return ok(result);
    }

    public com.galsario.fulong.json.FulongUPreferenceJson getResult() { return result; }

    private String add;
    private String remove;

    public void addFavorites(String uuids) { add = uuids; }

    public void removeFavorites(String uuids) { remove = uuids; }
}

// Stands in for the maker's backend SDK (com.galsario.fulong): the cloud message-center poll.
package com.galsario.fulong.task;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.cloud.LocalCloud;
import com.google.gson.JsonObject;

/**
 * Fetches the signed-in account's message list ("messages" of its record in the cloud data: an
 * object with msgVersion, subscribedCategory and messages). The list is empty when the record has
 * none; the version the client already has comes back unchanged.
 */
public class MessageTask extends FulongTask {
    private final String msgVersion;

    public MessageTask(FulongContext context, String msgVersion) {
        super(context);
        this.msgVersion = msgVersion;
    }

    @Override
    protected int request(LocalCloud cloud) {
        String token = token(cloud);
        if (token == null) return STATUS_FAILED;
        JsonObject account = cloud.account(token);
        JsonObject data = account.has("messages") ? account.getAsJsonObject("messages").deepCopy() : new JsonObject();
        if (!data.has("msgVersion") && msgVersion != null) data.addProperty("msgVersion", msgVersion);
        return ok(data);
    }
}

// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong.task;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.cloud.LocalCloud;

import java.util.HashMap;
import java.util.Map;

/** Sends the note of a session; the cloud stand-in records it as a report of the account. */
public class SessionNoteTask extends FulongTask {
    private final Map<String, String> params = new HashMap<>();

    public SessionNoteTask(FulongContext context, String sessionId, String serverId, String subject, String notes) {
        super(context);
        params.put("type", "session_note");
        params.put("sessionId", sessionId);
        params.put("serverId", serverId);
        params.put("subject", subject);
        params.put("notes", notes);
    }

    @Override
    protected int request(LocalCloud cloud) {
        String token = token(cloud);
        if (token == null) return STATUS_FAILED;
        cloud.report(token, params);
        return ok(null);
    }
}

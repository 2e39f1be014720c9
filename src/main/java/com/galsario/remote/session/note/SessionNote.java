package com.galsario.remote.session.note;

/**
 * The note a technician writes about one local session: subject (title) and text (content), with
 * the server it was written for.
 */
public class SessionNote {
    public final long localSessionId;
    private final long serverId;
    private final String title;
    private final String content;

    public SessionNote(long localSessionId, long serverId, String title, String content) {
        this.localSessionId = localSessionId;
        this.serverId = serverId;
        this.title = title;
        this.content = content;
    }

    public long getServerId() {
        return serverId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}

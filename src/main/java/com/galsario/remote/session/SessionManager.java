package com.galsario.remote.session;

import androidx.annotation.Nullable;

import com.galsario.remote.session.note.SessionNote;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide session bookkeeping: the note written for each local session until it is sent or
 * dropped, and the address last reached for each requested server URI.
 */
public enum SessionManager {
    INSTANCE;

    private final Map<Long, SessionNote> notes = new ConcurrentHashMap<>();
    private final Map<String, String> sessionRecords = new ConcurrentHashMap<>();

    public void saveNote(long localSessionId, long serverId, String title, String content) {
        notes.put(localSessionId, new SessionNote(localSessionId, serverId, title, content));
    }

    @Nullable
    public SessionNote getNote(long localSessionId) {
        return notes.get(localSessionId);
    }

    public void removeNote(long localSessionId) {
        notes.remove(localSessionId);
    }

    /** Remembers the address a session to uri actually reached (null forgets it). */
    public void updateSessionRecord(@Nullable String uri, @Nullable String address) {
        if (uri == null) {
            return;
        }
        if (address == null) {
            sessionRecords.remove(uri);
        } else {
            sessionRecords.put(uri, address);
        }
    }

    @Nullable
    public String getSessionRecord(@Nullable String uri) {
        return uri == null ? null : sessionRecords.get(uri);
    }
}

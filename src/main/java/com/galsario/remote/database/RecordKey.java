package com.galsario.remote.database;

import androidx.annotation.NonNull;

/**
 * One stored credential of a computer: user, computer id and record (the host it is for).
 */
public class RecordKey implements Query {
    @NonNull
    public final String userId;
    public final String id;
    public final String recordId;

    public RecordKey(@NonNull String userId, String id, String recordId) {
        this.userId = userId;
        this.id = id;
        this.recordId = recordId;
    }
}

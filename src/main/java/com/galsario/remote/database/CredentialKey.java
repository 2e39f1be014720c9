package com.galsario.remote.database;

import androidx.annotation.NonNull;

/**
 * Rows of one user, or the one row id of that user when id is set.
 */
public class CredentialKey implements Query {
    @NonNull
    public final String userId;
    public final String id;

    public CredentialKey(@NonNull String userId, String id) {
        this.userId = userId;
        this.id = id;
    }
}

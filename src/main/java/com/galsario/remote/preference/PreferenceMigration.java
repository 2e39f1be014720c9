package com.galsario.remote.preference;

import com.galsario.remote.security.LegacyCrypto;

/** Moves single values from the old store to the new one; each call says whether it moved one. */
public interface PreferenceMigration {
    boolean migrateEncrypted(String fromKey, String toKey, LegacyCrypto crypto);

    boolean migratePlain(String fromKey, String toKey);
}

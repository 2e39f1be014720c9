package com.galsario.remote.session;

import androidx.annotation.Nullable;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Names a computer reached by a token or SOS code with a uuid made from that code, so the same code
 * always gives the same uuid (for saved credentials, recent entries and task lookups).
 */
public final class TokenUuidHelper {
    public static final TokenUuidHelper INSTANCE = new TokenUuidHelper();

    private TokenUuidHelper() {
    }

    @Nullable
    public String toUuid(@Nullable String token) {
        return token == null ? null : UUID.nameUUIDFromBytes(token.getBytes(StandardCharsets.UTF_8)).toString();
    }
}

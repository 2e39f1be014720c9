package com.galsario.remote.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public final class LinkUtils {
    private LinkUtils() {
    }

    /**
     * A custom-token link carries Base64-URL text of "teamId:token"; the token is returned only
     * when it was issued for this team. Null for a missing, malformed or other team's token.
     */
    public static String decodeCustomToken(String teamName, String customToken) {
        if (teamName == null || teamName.isEmpty() || customToken == null || customToken.isEmpty()) {
            return null;
        }
        final String text;
        try {
            text = new String(Base64.decode(customToken, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING),
                    StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
        final String prefix = teamName + ":";
        if (!text.startsWith(prefix) || text.length() == prefix.length()) {
            return null;
        }
        return text.substring(prefix.length());
    }
}

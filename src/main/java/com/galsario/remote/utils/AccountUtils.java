package com.galsario.remote.utils;

import java.util.Locale;

public final class AccountUtils {

    private AccountUtils() {
    }

    /**
     * The key an account's stored rows are filed under: the lower-cased account id, followed by
     * the lower-cased e-mail for a special account (whose id alone is not unique).
     */
    public static String buildKey(boolean isSpecialAccount, String accountId, String email) {
        String id = accountId == null ? "" : accountId.trim().toLowerCase(Locale.ROOT);
        if (isSpecialAccount && email != null && !email.isEmpty()) {
            return id + "/" + email.trim().toLowerCase(Locale.ROOT);
        }
        return id;
    }
}

/*
 * Takes an optional account and purpose from its Builder and turns them into the query of the
 * lookup call. The data of that call is read as LookupJson.
 */
package com.galsario.lookup.api;

import com.galsario.lookup.json.LookupJson;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Asks which regions serve an account, for a purpose such as "signup".
 */
public class LookupRequest implements LookupApiRequest {
    private final String account;
    private final String purpose;

    private LookupRequest(Builder builder) {
        account = builder.account;
        purpose = builder.purpose;
    }

    @Override
    public String getPath() {
        return "/v1/lookup";
    }

    @Override
    public Map<String, String> getQuery() {
        // Only non-null values become parameters, in insertion order: account, then purpose. An
        // account with no purpose gives just {account=...}.
        final Map<String, String> query = new LinkedHashMap<>();
        if (account != null) {
            query.put("account", account);
        }
        if (purpose != null) {
            query.put("purpose", purpose);
        }
        return query;
    }

    @Override
    public Class<?> getDataType() {
        return LookupJson.class;
    }

    /**
     * Fields left unset stay null and are left out of the query.
     */
    public static class Builder {
        private String account;
        private String purpose;

        public Builder setAccount(String account) {
            this.account = account;
            return this;
        }

        public Builder setPurpose(String purpose) {
            this.purpose = purpose;
            return this;
        }

        public LookupRequest build() {
            return new LookupRequest(this);
        }
    }
}

// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong.response;

import com.galsario.fulong.json.FulongCommandJson;

/** What the backend answered to one request: message, payload and any piggy-backed command. */
public class FulongResponse {
    private final int code;
    private final String message;
    private final Object data;
    private final FulongCommandJson command;

    public FulongResponse(int code, String message, Object data, FulongCommandJson command) {
        this.code = code;
        this.message = message;
        this.data = data;
        this.command = command;
    }

    public int getCode() { return code; }
    public String getMessage() { return message; }
    @SuppressWarnings("unchecked")
    public <T> T getData() { return (T) data; }
    public FulongCommandJson getCommand() { return command; }
}

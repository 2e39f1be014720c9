// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong.task;

/** Why a task failed. */
public class FulongError {
    private final int code;
    private final String message;

    public FulongError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() { return code; }
    public String getErrorCode() { return String.valueOf(code); }
    public String getMessage() { return message; }
    public String getDescription() { return message; }
}

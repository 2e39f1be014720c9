// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong.task;

import java.util.concurrent.atomic.AtomicInteger;

/** The one backend request of a task: its id and the backend's response code and message. */
public class ConnectTask {
    private static final AtomicInteger IDS = new AtomicInteger();
    private final int id = IDS.incrementAndGet();
    private int code;
    private String message;

    void setResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getId() { return id; }
    public int getCode() { return code; }
    public int getErrorCode() { return code; }
    public String getMessage() { return message; }
    public String getErrorMessage() { return code == 0 ? null : message; }
}

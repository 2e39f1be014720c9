// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong.task;

public class TaskException extends Exception {
    public TaskException(Throwable cause) {
        super(cause);
    }

    public String getReason() {
        return getCause() == null ? getMessage() : getCause().toString();
    }
}

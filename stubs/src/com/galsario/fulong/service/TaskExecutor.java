// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong.service;

/** Where a service worker runs its blocking jobs. */
public interface TaskExecutor {
    void execute(Runnable command);
}

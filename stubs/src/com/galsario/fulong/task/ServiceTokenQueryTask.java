// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong.task;

import com.galsario.fulong.cloud.LocalCloud;

/** Runs a ServiceTokenTask so that a worker thread can wait for it. */
public class ServiceTokenQueryTask extends FulongTask {
    private final ServiceTokenTask serviceTask;

    public ServiceTokenQueryTask(ServiceTokenTask serviceTask) {
        super(serviceTask.getContext());
        this.serviceTask = serviceTask;
    }

    @Override
    protected int request(LocalCloud cloud) {
        return serviceTask.run();
    }

    @Override
    public int await() throws InterruptedException {
        return super.await();
    }

    @Override
    public void cancel() {
        serviceTask.cancel();
        super.cancel();
    }

    public ServiceTokenTask getServiceTask() { return serviceTask; }
}

/*
 * Binds to ClientService with the ACTION_BIND_CLOUD_SERVICE action and exposes the returned binder
 * to subclasses as a CloudServiceApi. Unlike ClientServiceConnection it queues nothing: the
 * reference is set on connect, passed to the hooks, and cleared on disconnect or unbind.
 */
package com.galsario.remote.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class CloudServiceConnection implements ServiceConnection {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Main");

    private CloudServiceApi cloudService;


    public final void bindCloudService(Context context) {
        LOG.trace("");
        Intent i = new Intent(context, ClientService.class).setAction("ACTION_BIND_CLOUD_SERVICE");
        context.bindService(i, this, Context.BIND_AUTO_CREATE);
    }

    public final void unbindCloudService(Context context) {
        LOG.trace("");

        unbindCloudApi(cloudService);

        try {
            context.unbindService(this);
        } catch (IllegalArgumentException ex) {
            LOG.error("doUnbindCloudService exception:\n",ex);
        }
        cloudService = null;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        LOG.trace("");
        // The direct cast requires the service to return an object implementing CloudServiceApi
        // for this action, such as CloudService.
        cloudService = (CloudServiceApi) service;
        onCloudServiceConnected(cloudService);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        LOG.trace("");
        onCloudServiceDisconnected(cloudService);
        cloudService = null;
    }

    public abstract void unbindCloudApi(CloudServiceApi cloudService);

    public abstract void onCloudServiceConnected(CloudServiceApi cloudService);

    public abstract void onCloudServiceDisconnected(CloudServiceApi cloudService);
}

package com.galsario.remote.serverlist;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.galsario.fulong.FulongContext;

/**
 * The version the client service reports for the signed-in account; a change means the
 * account's computers changed on the service side.
 */
public class ServerRefreshViewModel extends ViewModel {
    private final MutableLiveData<Integer> serviceVersion = new MutableLiveData<>();
    private FulongContext context;

    public void onServiceVersion(FulongContext context, int version) {
        final Integer last = serviceVersion.getValue();
        if (context != this.context || last == null || last != version) {
            this.context = context;
            serviceVersion.setValue(version);
        }
    }

    /** Emits when the reported version changes. */
    public LiveData<Integer> getServiceVersion() {
        return serviceVersion;
    }
}

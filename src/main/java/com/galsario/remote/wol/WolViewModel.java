package com.galsario.remote.wol;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.galsario.fulong.task.FulongTask;
import com.galsario.fulong.task.WakeupTask;
import com.galsario.remote.Resource;
import com.galsario.remote.SessionSupplier;
import com.galsario.remote.bean.ServerInfo;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Wakes a computer: through the cloud (another computer of the account wakes it) and, when that
 * fails, with a magic packet from this device. An error carries 4 when no way was left to try.
 */
public class WolViewModel extends ViewModel {
    public static final int RESULT_UNAVAILABLE = 4;

    private final SessionSupplier sessionSupplier;
    private final WakeOnLanHelperJni helper;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private boolean viaCloud = true;
    private boolean viaLan = true;

    public WolViewModel(SessionSupplier sessionSupplier, WakeOnLanHelperJni helper) {
        this.sessionSupplier = sessionSupplier;
        this.helper = helper;
    }

    public WolViewModel setRetryPolicy(boolean viaCloud, boolean viaLan) {
        this.viaCloud = viaCloud;
        this.viaLan = viaLan;
        return this;
    }

    /** Starts waking the server; the result arrives in the returned LiveData. */
    public LiveData<Resource> setListener(ServerInfo server) {
        final MutableLiveData<Resource> result = new MutableLiveData<>(Resource.loading(null));
        if (viaCloud && sessionSupplier.get() != null) {
            new WakeupTask(sessionSupplier.get(), server.getUuid()).execute((task, status, finished) -> {
                if (status == FulongTask.STATUS_SUCCESS) {
                    result.setValue(Resource.success(null));
                } else {
                    wakeOnLan(server, result);
                }
            });
        } else {
            wakeOnLan(server, result);
        }
        return result;
    }

    private void wakeOnLan(ServerInfo server, MutableLiveData<Resource> result) {
        if (!viaLan || server.getMacAddress() == null) {
            result.setValue(Resource.error(null, RESULT_UNAVAILABLE));
            return;
        }
        // A cloud reply that arrives after onCleared finds the executor shut down; nobody waits
        // for the result any more.
        if (executor.isShutdown()) {
            return;
        }
        executor.execute(() -> result.postValue(helper.wake(server.getMacAddress())
                ? Resource.success(null) : Resource.error(null, FulongTask.STATUS_FAILED)));
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        executor.shutdown();
    }
}

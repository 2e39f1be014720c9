package com.galsario.remote.session.connector.mvvm.viewmodel;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.SessionConfig;
import com.galsario.remote.session.RemoteConfig;
import com.galsario.remote.session.builder.Session;
import com.galsario.remote.session.connector.mvvm.model.ConnectModel;
import com.galsario.remote.session.connector.mvvm.model.ConnectResource;
import com.galsario.remote.session.connector.mvvm.model.ConnectResult;

import sessiontracker.TrackingSessionHolder;

/**
 * The session screens' connection: starts, continues and cancels it through the model and keeps
 * its latest step for the screen to observe.
 */
public class ConnectorViewModel extends ViewModel implements ConnectModel.Callback {
    private final ConnectModel model;
    private final MutableLiveData<ConnectResource<ConnectResult>> result = new MutableLiveData<>();
    @Nullable
    private TrackingSessionHolder sessionTracker;

    public ConnectorViewModel(@NonNull ConnectModel model, @NonNull RemoteConfig.ConfigProvider settings) {
        this.model = model;
        model.setCallback(this);
        model.setSettings(settings);
        model.release();
    }

    @Override
    public void onResult(@NonNull ConnectResource<ConnectResult> resource) {
        result.postValue(resource);
    }

    public LiveData<ConnectResource<ConnectResult>> get() {
        return result;
    }

    public long connect(@NonNull ServerBean server, @NonNull SessionConfig option) {
        return model.connect(server, option);
    }

    /**
     * Continues the paused connection, with what the user changed on getServerBean().
     */
    public void retryConnect() {
        model.disconnect();
    }

    public void cancel() {
        model.cancel();
    }

    /**
     * Drops the current attempt and its last step, before the screen connects again.
     */
    public void reset() {
        model.cancel();
        result.setValue(null);
    }

    @Nullable
    public Session getSession() {
        return model.getSession();
    }

    /**
     * The server of the running attempt (the service's own copy, so changes reach the attempt).
     */
    @Nullable
    public ServerBean getServerBean() {
        return model.getServer();
    }

    @Nullable
    public SessionConfig getSessionOption() {
        return model.getServerParams();
    }

    public void setSessionTracker(@Nullable TrackingSessionHolder sessionTracker) {
        this.sessionTracker = sessionTracker;
    }

    @Nullable
    public TrackingSessionHolder getSessionTracker() {
        return sessionTracker;
    }

    /**
     * A screen that closes ends its attempt (a paused one would answer the next connect with its
     * old state); a connected session no longer has an attempt to end.
     */
    @Override
    protected void onCleared() {
        model.setCallback(null);
        model.cancel();
        model.unbind();
    }
}

package com.galsario.remote.session.connector.mvvm.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.SessionConfig;
import com.galsario.remote.session.RemoteConfig;
import com.galsario.remote.session.builder.Session;

/**
 * Opens one connection through the session service and reports its progress as ConnectResource
 * values.
 */
public interface ConnectModel {
    interface Callback {
        void onResult(@NonNull ConnectResource<ConnectResult> result);
    }

    void setCallback(@Nullable Callback callback);

    void setSettings(@NonNull RemoteConfig.ConfigProvider settings);

    /**
     * Binds the service; a connect made before it is ready is sent once it is.
     */
    void release();

    void unbind();

    long connect(@NonNull ServerBean server, @NonNull SessionConfig serverParams);

    void cancel();

    /**
     * Lets a paused connection go on (after the user answered a prompt).
     */
    void disconnect();

    @Nullable
    Session getSession();

    @Nullable
    ServerBean getServer();

    @Nullable
    SessionConfig getServerParams();
}

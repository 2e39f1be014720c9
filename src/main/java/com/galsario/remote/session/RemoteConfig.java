/*
 * Groups the connection-settings interface with the ViewModel factory for the session screens. The
 * factory builds a ConnectorViewModel from a ConnectSessionModel and a RemoteConfigProvider over
 * AppPreferences, both given the application context it stored.
 */
package com.galsario.remote.session;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.galsario.remote.bean.ProxyInfo;
import com.galsario.remote.preference.AppPreferences;
import com.galsario.remote.session.connector.mvvm.model.ConnectSessionModel;
import com.galsario.remote.session.connector.mvvm.viewmodel.ConnectorViewModel;

/**
 * The settings a connection reads, and the factory of the session screens' ConnectorViewModel.
 */
public final class RemoteConfig {
    /**
     * Private constructor: the class only holds nested types.
     */
    private RemoteConfig() {
    }

    /**
     * Connection settings: background timeouts per session type, proxy, network degradation.
     */
    public interface ConfigProvider {
        int getTimeout(int cmd);

        boolean isProxyEnabled();

        @NonNull
        ProxyInfo getProxyInfo();

        boolean isNetworkDegradationEnabled();
    }

    public static class SessionConnectViewModelFactory implements ViewModelProvider.Factory {
        private final Context context;

        public SessionConnectViewModelFactory(@NonNull Context context) {
            // Keeps the application context, so the factory and what it builds do not hold on to
            // an activity.
            this.context = context.getApplicationContext();
        }

        @NonNull
        @Override
        @SuppressWarnings("unchecked")
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            // isAssignableFrom accepts ConnectorViewModel and its supertypes, so a request for
            // ViewModel.class also receives a ConnectorViewModel.
            if (modelClass.isAssignableFrom(ConnectorViewModel.class)) {
                return (T) new ConnectorViewModel(new ConnectSessionModel(context),
                        new RemoteConfigProvider(new AppPreferences(context)));
            }
            // Any other class is rejected, so a wrong request fails at creation rather than later.
            throw new IllegalArgumentException("Unknown ViewModel class: " + modelClass);
        }
    }
}

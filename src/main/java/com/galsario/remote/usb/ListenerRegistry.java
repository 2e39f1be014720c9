package com.galsario.remote.usb;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;

import java.util.List;

/**
 * Registers listeners per device, keyed by a device key string.
 */
public interface ListenerRegistry {
    boolean register(String deviceKey, DeviceListener listener);
    boolean unregister(String deviceKey, DeviceListener listener);
    @NonNull LiveData<List<DeviceListener>> listListeners(String deviceKey);
    boolean hasListener(String deviceKey);
}

package com.galsario.remote.usb;

import androidx.annotation.NonNull;
import androidx.lifecycle.V_2;

import java.util.List;

/**
 * Registers listeners per device, keyed by a device key string.
 */
public interface ListenerRegistry {
    boolean register(String deviceKey, DeviceListener listener);
    boolean unregister(String deviceKey, DeviceListener listener);
    @NonNull V_2<List<DeviceListener>> listListeners(String deviceKey);
    boolean hasListener(String deviceKey);
}

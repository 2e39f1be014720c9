/*
 * Contract for attaching UsbRedirectRule listeners to a device key, with boolean results for
 * register and unregister and an observable, non-null listener list per key.
 */
package com.galsario.remote.usb;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;

import java.util.List;

public interface ListenerRegistry {
    boolean register(String deviceKey, UsbRedirectRule listener);
    boolean unregister(String deviceKey, UsbRedirectRule listener);
    @NonNull LiveData<List<UsbRedirectRule>> listListeners(String deviceKey);
    boolean hasListener(String deviceKey);
}

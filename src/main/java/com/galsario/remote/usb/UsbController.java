/*
 * Contract for a USB redirection service. init, with an optional filter, and stop bound its
 * lifetime; sessions are bound, opened, closed and released by id, and redirect listeners attach
 * per session. Device lists, adapter maps, permission requests and readiness are all exposed as
 * LiveData, so results arrive by observation.
 */
package com.galsario.remote.usb;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;

import com.galsario.remote.session.builder.SessionDesktop;
import com.galsario.remote.usb.adapter.AdapterEntry;
import com.galsario.usb.UsbDeviceInfo;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;
import java.util.Map;

import request.UsbDeviceListEvent;
import request.UsbRequestResult;
import config.UsbFilterConfig;

public interface UsbController {

    void init(Context context, @Nullable UsbFilterConfig config);

    void stop();

    SessionDesktop openDevice(final UsbDeviceInfo device);

    void close(long sessionId);

    void bind(long sessionId, SessionDesktop session, @Nullable UsbFilterConfig config);

    void removeSession(long sessionId);

    void connectVhci(long sessionId);

    SessionDesktop getSession(long sessionId);

    void addListeners(long sessionId, List<UsbRedirectRule> listeners);

    void addListener(long sessionId, @NonNull UsbRedirectRule listener);

    void removeListener(long sessionId, @NonNull UsbRedirectRule listener);

    void releaseSession(long sessionId);

    LiveData<List<UsbDeviceInfo>> getAllDevices();

    LiveData<List<UsbDeviceInfo>> getDevices(long sessionId);

    LiveData<Map<Long, List<AdapterEntry>>> observeAdapters();

    LiveData<UsbRequestResult<RequestState, Void>> requestPermission(long sessionId, UsbDeviceInfo device);

    LiveData<UsbRequestResult<RequestState, Void>> requestAccess(long sessionId, UsbDeviceInfo device);

    LiveData<UsbRequestResult<RequestState, Void>> checkPermission(UsbDeviceInfo device);

    LiveData<UsbRequestResult<UsbDeviceListEvent, List<UsbDeviceInfo>>> observeDevices();

    LiveData<AvailabilityState> observeStatus();

    LiveData<ReadyState> observeState(long sessionId);

    /**
     * Per-session readiness, as returned by observeState.
     */
    enum ReadyState {
        IDLE,
        READY,
    }

    /**
     * UsbRequestTracker maps no devices to IDLE, any connected device to REQUESTING, and only
     * pending devices to FAILED.
     */
    enum RequestState {
        IDLE,
        REQUESTING,
        FAILED,
    }

    /**
     * Service-wide availability, as returned by observeStatus.
     */
    enum AvailabilityState {
        IDLE,
        UNAVAILABLE,
        READY,
    }

    /**
     * Source retention keeps this annotation out of class files, so reflection cannot see it at
     * runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface SourceOnlyMarker {}

    /**
     * Interface fields are implicitly public static final; the last three name device-limit and
     * rejected-state conditions.
     */
    int CODE_0 = 0;
    int CODE_1 = 1;
    int CODE_2 = 2;
    int CODE_3 = 3;
    int CODE_REMOTE_DEVICE_LIMIT = 4;
    int CODE_LOCAL_DEVICE_LIMIT = 5;
    int CODE_STATE_REJECTED = 6;
}

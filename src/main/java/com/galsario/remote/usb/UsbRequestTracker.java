/*
 * Tracks which USB devices are connected and which were left pending with an error, keyed by
 * device id, and derives a RequestState from the two maps after each change. The single listener
 * hears only actual state changes. For example, addConnected(A) gives REQUESTING, then
 * addPending(A, 5) moves A to pending and gives FAILED with latestErrorCode 5. A later
 * addConnected(B) gives REQUESTING again, although A stays pending. Pending entries and error
 * codes leave only through clear.
 */
package com.galsario.remote.usb;

import com.galsario.usb.UsbDeviceInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UsbRequestTracker {
    public interface StateListener {
        void onStateChanged(UsbController.RequestState state);
    }

    private final Logger logger = LoggerFactory.getLogger("ST-USB");

    private final Map<String, UsbDeviceInfo> connectedDevices = new ConcurrentHashMap<>();
    private final Map<String, UsbDeviceInfo> pendingDevices = new ConcurrentHashMap<>();
    /**
     * History of codes from addPending, appended in order; getErrorCodes returns this list itself,
     * not a copy.
     */
    private final List<Integer> errorCodes = new ArrayList<>();
    private StateListener listener;
    private UsbController.RequestState state = UsbController.RequestState.IDLE;

    private boolean isFailed() {
        return connectedDevices.isEmpty() && !pendingDevices.isEmpty();
    }

    private boolean isIdle() {
        return connectedDevices.isEmpty() && pendingDevices.isEmpty();
    }

    /**
     * The three cases cover every combination of the two maps, so each call settles on exactly one
     * state, and any connected device outweighs pending ones.
     */
    private void updateState() {
        if (isIdle()) {
            setState(UsbController.RequestState.IDLE);
        } else if (hasConnected()) {
            setState(UsbController.RequestState.REQUESTING);
        } else if (isFailed()) {
            setState(UsbController.RequestState.FAILED);
        }
    }

    private void setState(UsbController.RequestState state) {
        // The listener runs only on a change, on the thread that made it.
        if (this.state != state) {
            this.state = state;
            if (listener != null) {
                listener.onStateChanged(state);
            }
        }
    }

    /**
     * The last code recorded, or null before any addPending or after clear.
     */
    public Integer latestErrorCode() {
        if (errorCodes.isEmpty()) {
            return null;
        }
        return errorCodes.get(errorCodes.size() - 1);
    }

    public List<Integer> getErrorCodes() {
        return errorCodes;
    }

    public int connectedCount() {
        return connectedDevices.size();
    }

    public boolean hasConnected() {
        return !connectedDevices.isEmpty();
    }

    /**
     * A null device is ignored and records no code. The device is taken out of connected first, so
     * a connected device that fails stops counting toward REQUESTING.
     */
    public void addPending(UsbDeviceInfo device, int errorCode) {
        if (device == null) {
            return;
        }

        connectedDevices.remove(device.getId());
        pendingDevices.put(device.getId(), device);
        errorCodes.add(errorCode);
        updateState();
    }

    public void addConnected(UsbDeviceInfo device) {
        if (device == null) {
            return;
        }

        connectedDevices.put(device.getId(), device);
        updateState();
    }

    /**
     * Leaves pending untouched: removing the last connected device gives FAILED if any device is
     * pending, else IDLE.
     */
    public void removeConnected(UsbDeviceInfo device) {
        if (device == null) {
            return;
        }

        connectedDevices.remove(device.getId());
        updateState();
    }

    /**
     * Empties the maps and codes without calling updateState, so the stored state and the listener
     * keep their last value until the next add or remove.
     */
    public void clear() {
        logger.trace("");
        connectedDevices.clear();
        pendingDevices.clear();
        errorCodes.clear();
    }

    /**
     * Holds one listener; a new one replaces the old, and null stops notifications.
     */
    public void setListener(StateListener listener) {
        this.listener = listener;
    }
}

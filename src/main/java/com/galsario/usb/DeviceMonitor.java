/*
 * Sits between the native USB server's events and one Listener. Each device list from the server
 * is narrowed by the filter and compared with the previous list. The result is reported as the
 * full list, each added and each removed device, and the attached subset, and is also posted to
 * the LiveData that refresh returns. VHCI connections are kept in a separate list under their own
 * lock, and request outcomes are matched to known devices by hardware id. Listener calls happen
 * after locks are released.
 */
package com.galsario.usb;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.List;

import config.UsbFilterConfig;
import request.UsbAttachStatus;
import request.UsbDeviceListEvent;
import request.UsbRequestResult;

/**
 * Shared by the daemon, the VHCI server and the sessions' VHCIs: holds the devices the server
 * exports (narrowed by the merged session filter) and the connected VHCIs, and reports changes to
 * one listener.
 */
public class DeviceMonitor implements SRUsbServerJNI.EventListener {

    public interface Listener {
        void onRefreshEvent(UsbDeviceListEvent event);

        void onDevicesChanged(List<UsbDeviceInfo> devices);

        void onDeviceAdded(UsbDeviceInfo device);

        void onDeviceRemoved(UsbDeviceInfo device);

        void onVhciListChanged(List<UsbVhci> vhciList);

        void onVhciConnected(UsbVhci vhci);

        void onVhciDisconnected(UsbVhci vhci);

        void onAdapterDevicesChanged(List<UsbDeviceInfo> devices);

        void onAccessResult(UsbDevice device, int result, int vhciId);

        void onPermissionResult(UsbDevice device, int result, int vhciId);

        void onAttachStatus(int requestID, UsbDeviceInfo device, UsbAttachStatus status, Integer execCode);

        void onDetachStatus(int requestID, UsbDeviceInfo device, UsbAttachStatus status, Integer execCode);
    }

    private volatile SRUsbJNI usbJni;
    private volatile Listener listener;
    /**
     * Null lets every device pass.
     */
    private UsbFilterConfig filter;
    private List<UsbDeviceInfo> devices = new ArrayList<>();
    private final List<UsbVhci> vhcis = new ArrayList<>();
    /**
     * The same object is returned by every refresh call and updated by refresh and by every device
     * list.
     */
    private final MutableLiveData<UsbRequestResult<UsbDeviceListEvent, List<UsbDeviceInfo>>> refreshLiveData = new MutableLiveData<>();

    public void setUsbJni(SRUsbJNI usbJni) {
        this.usbJni = usbJni;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public synchronized void setFilter(UsbFilterConfig filter) {
        // Stores a new UsbFilterConfig made from the argument; the current list is not refiltered
        // until the next onDevicesChanged.
        this.filter = filter != null ? new UsbFilterConfig(filter) : null;
    }

    public synchronized int size() {
        return devices.size();
    }

    /** Asks the server to list its devices again; the answer arrives through onDevicesChanged. */
    public LiveData<UsbRequestResult<UsbDeviceListEvent, List<UsbDeviceInfo>>> refresh() {
        // LOADING is posted first; with postValue, only the last value posted before the main
        // thread runs may reach observers.
        refreshLiveData.postValue(UsbRequestResult.requesting(UsbDeviceListEvent.LOADING));
        Listener l = listener;
        if (l != null) l.onRefreshEvent(UsbDeviceListEvent.LOADING);
        // A missing usbJni, or a refresh the server refuses, reports ERROR with code 1 at once.
        if (usbJni == null || !SRUsbServerJNI.getInstance().refresh()) {
            refreshLiveData.postValue(UsbRequestResult.failed(UsbDeviceListEvent.ERROR, null, 1));
            if (l != null) l.onRefreshEvent(UsbDeviceListEvent.ERROR);
        }
        return refreshLiveData;
    }

    private boolean passes(UsbDeviceInfo d) {
        if (filter == null) return true;
        // A device passes when either its class or its vendor and product id pair is listed.
        return filter.getClasses().contains(d.getDeviceClass())
                || filter.getIdPairs().contains(new UsbFilterConfig.UsbIdPair(d.getVendorId(), d.getProductId()));
    }

    @Override
    public void onDevicesChanged(List<UsbDeviceInfo> list) {
        List<UsbDeviceInfo> added = new ArrayList<>();
        List<UsbDeviceInfo> removed;
        List<UsbDeviceInfo> attached = new ArrayList<>();
        List<UsbDeviceInfo> now = new ArrayList<>();
        synchronized (this) {
            for (UsbDeviceInfo d : list) {
                if (!passes(d)) continue;
                now.add(d);
                // Added and removed devices are found with contains and removeAll, so they depend
                // on UsbDeviceInfo equality.
                if (!devices.contains(d)) added.add(d);
                // Devices with a VHCI id count as attached and are reported through
                // onAdapterDevicesChanged.
                if (d.getVhciId() != null) attached.add(d);
            }
            removed = new ArrayList<>(devices);
            removed.removeAll(now);
            devices = now;
        }
        refreshLiveData.postValue(UsbRequestResult.success(UsbDeviceListEvent.LOADED, new ArrayList<>(now)));
        Listener l = listener;
        if (l == null) return;
        // Calls run in this order: LOADED, the full list, each addition, each removal, then the
        // attached list. Each list handed out is a fresh copy.
        l.onRefreshEvent(UsbDeviceListEvent.LOADED);
        l.onDevicesChanged(new ArrayList<>(now));
        for (UsbDeviceInfo d : added) l.onDeviceAdded(d);
        for (UsbDeviceInfo d : removed) l.onDeviceRemoved(d);
        l.onAdapterDevicesChanged(attached);
    }

    @Override
    public void onAccessResult(UsbDevice device, int result, int vhciId) {
        Listener l = listener;
        if (l != null) l.onAccessResult(device, result, vhciId);
    }

    @Override
    public void onPermissionResult(UsbDevice device, int result, int vhciId) {
        Listener l = listener;
        if (l != null) l.onPermissionResult(device, result, vhciId);
    }

    /** Called by a session's VHCI when it connects to or disconnects from the server. */
    public void onVhciState(UsbVhci vhci, boolean connected) {
        List<UsbVhci> list;
        synchronized (vhcis) {
            // A VHCI already present is not added twice, though listeners are still told it
            // connected.
            if (connected && !vhcis.contains(vhci)) vhcis.add(vhci);
            if (!connected) vhcis.remove(vhci);
            list = new ArrayList<>(vhcis);
        }
        Listener l = listener;
        if (l == null) return;
        l.onVhciListChanged(list);
        if (connected) l.onVhciConnected(vhci);
        else l.onVhciDisconnected(vhci);
    }

    /** Called by a session's VHCI with the outcome of an attach or detach by hardware id. */
    public void onRequestStatus(int requestId, String hardwareId, UsbAttachStatus status, Integer execCode) {
        UsbDeviceInfo device = null;
        synchronized (this) {
            for (UsbDeviceInfo d : devices) {
                // Keeps the last device with that hardware id; if none is known, device stays null
                // and listeners receive null.
                if (d.getHardwareId().equals(hardwareId)) device = d;
            }
        }
        Listener l = listener;
        if (l == null) return;
        // Only ATTACHING, ATTACHED and ATTACH_ERROR go to onAttachStatus; any other status is
        // reported as a detach.
        if (status == UsbAttachStatus.ATTACHING || status == UsbAttachStatus.ATTACHED || status == UsbAttachStatus.ATTACH_ERROR) {
            l.onAttachStatus(requestId, device, status, execCode);
        } else {
            l.onDetachStatus(requestId, device, status, execCode);
        }
    }
}

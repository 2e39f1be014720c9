/*
 * Connects local USB devices, seen through a daemon service and its DeviceMonitor, to remote
 * desktop sessions that each have a virtual host controller (UsbVhci). Daemon callbacks move a
 * manager-wide AvailabilityState to READY, and only then can sessions be bound, each wrapped in a
 * SessionContext. Each SessionContext holds its filter, its redirect rules, its filtered device
 * list and a two-state machine that goes from AutoConnectState to AutoRedirectState. Monitor
 * events are copied and handed to every context, VHCI events are routed by hashCode, and results
 * are published through LiveData. Attach and detach requests share one UsbRequestTracker per
 * direction, and per-session filters are merged in vhciRedirector before they reach the monitor.
 */
package com.galsario.remote.usb;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.galsario.remote.session.SessionStateBuilder;
import com.galsario.remote.session.TrackingHelper;
import com.galsario.remote.session.TrackingReporter;
import com.galsario.remote.session.builder.Session;
import com.galsario.remote.session.builder.SessionDesktop;
import com.galsario.remote.tracking.SystemEntry;
import com.galsario.remote.usb.adapter.AdapterEntry;
import com.galsario.remote.utils.ObjectUtils;
import com.galsario.usb.DeviceMonitor;
import com.galsario.usb.UsbDeviceInfo;
import com.galsario.usb.UsbVhci;
import com.galsario.usb.service.DaemonConnector;
import com.galsario.usb.service.DaemonListenerAdapter;
import com.galsario.usb.service.DaemonService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import config.UsbFilterConfig;
import request.UsbAttachStatus;
import request.UsbDeviceListEvent;
import request.UsbRequestResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UsbManager2 implements UsbController {

    private static final Logger LOG = LoggerFactory.getLogger("ST-USB");

    /**
     * Applied both per session and across all sessions in the attach paths: a session already
     * holding 4 adapter entries, or 4 entries in total across sessions, refuses the next device.
     */
    public static final int MAX_VHCI_COUNT = 4;


    private static final String LOG_TAG = "[UsbManager]";
    /**
     * Created and bound in init, and stop never clears it, so applyGlobalFilter still reaches the
     * old connector after a stop.
     */
    private DaemonConnector usbDaemon;
    /**
     * Assigned only in onClientChanged and cleared on service disconnect; the READY branch of
     * onStateChanged requires it, so code that runs only when READY, such as observeDevices,
     * dereferences it directly.
     */
    private DeviceMonitor usbDevices;
    @NonNull
    private AvailabilityState state = AvailabilityState.IDLE;
    private MutableLiveData<AvailabilityState> stateLiveData = new MutableLiveData<>();


    /**
     * Holds one filter per session id; the result of put or remove offers merge(), and that merged
     * filter is what every path here hands to the monitor.
     */
    private final ConfigMap vhciRedirector = new ConfigMap();
    /**
     * The fan-out code copies the values while synchronized on this map, then calls each context
     * outside the lock.
     */
    private final Map<Long, SessionContext> sessions = new ConcurrentHashMap<>();
    private UsbFilterConfig globalFilter;

    /**
     * The monitor's full, unfiltered device list; bind replays its last value to a new session,
     * and stop resets it to null.
     */
    private final MutableLiveData<List<UsbDeviceInfo>> devicesLiveData = new MutableLiveData<>();
    /**
     * Per-session lists of devices that currently sit on a VHCI; it is rebuilt whole on each
     * adapter change and read to count VHCI slots before an attach.
     */
    private final MutableLiveData<Map<Long, List<AdapterEntry>>> redirectLiveData = new MutableLiveData<>();

    private final MutableLiveData<UsbRequestResult<RequestState, Void>> attachResultLiveData = new MutableLiveData<>();
    private final MutableLiveData<UsbRequestResult<RequestState, Void>> detachResultLiveData = new MutableLiveData<>();
    /**
     * One tracker per direction is shared by all sessions, so requests made at the same time from
     * different sessions accumulate in the same tracker and its latest error code.
     */
    private final UsbRequestTracker attachTracker = new UsbRequestTracker();
    private final UsbRequestTracker detachTracker = new UsbRequestTracker();

    /**
     * Follows the daemon service lifecycle and derives the manager's AvailabilityState from it.
     */
    private final DaemonConnector.DaemonListener daemonCallback = new DaemonListenerAdapter() {
        @Override
        public void onClientChanged(DeviceMonitor monitor) {
            super.onClientChanged(monitor);
            LOG.trace("");

            // The stored global filter is sent again to the daemon each time the client changes,
            // before the new monitor is wired up.
            applyGlobalFilter(globalFilter);

            usbDevices = monitor;
            usbDevices.setListener(vhciCallback);
        }

        @Override
        public void onDeviceAdded(UsbDevice device) {
            super.onDeviceAdded(device);
        }

        @Override
        public void onStateChanged(DaemonService.DaemonState daemonState, String errMessage) {
            super.onStateChanged(daemonState, errMessage);
            LOG.trace("state:{}", daemonState);

            if (daemonState == null) return;

            // READY needs both a started daemon and a monitor; if the daemon reports started
            // before onClientChanged has supplied a monitor, the else branch sets IDLE instead.
            if (daemonState.isStarted() && usbDevices != null) {
                setState(AvailabilityState.READY);
                usbDaemon.startVhciServer(0);
                // observeForever keeps this observer attached regardless of any lifecycle, so both
                // other branches remove it explicitly.
                usbDaemon.getDeviceList().observeForever(daemonDeviceObserver);
            } else if (daemonState.isError()) {
                setState(AvailabilityState.UNAVAILABLE);
                usbDaemon.getDeviceList().removeObserver(daemonDeviceObserver);
            } else {
                setState(AvailabilityState.IDLE);
                usbDaemon.getDeviceList().removeObserver(daemonDeviceObserver);
            }
        }

        @Override
        public void onServiceDisconnected() {
            super.onServiceDisconnected();
            LOG.trace("");
            // The listener is cleared before the reference is dropped, which unhooks vhciCallback
            // from the monitor being discarded.
            usbDevices.setListener(null);
            usbDevices = null;
            setState(AvailabilityState.IDLE);
        }
    };

    /**
     * Any change in the daemon's own enumeration triggers a monitor refresh; the delivered list is
     * used only for the log line, and the field check covers the time after a service disconnect.
     */
    private final Observer<List<UsbDevice>> daemonDeviceObserver = new Observer<List<UsbDevice>>() {
        /**
         * Called when the data is changed.
         *
         * @param usbDevices The new data
         */
        @Override
        public void onChanged(@Nullable List<UsbDevice> usbDevices) {
            if (UsbManager2.this.usbDevices != null) {
                LOG.debug("Auto refresh due to UsbDaemonService device enumeration changed, size:{}",
                        usbDevices != null ? usbDevices.size() : 0);
                UsbManager2.this.usbDevices.refresh();
            }
        }
    };


    /**
     * Receives monitor events on behalf of all sessions: device lists are copied and handed to
     * each context, VHCI events are routed to their owner by hashCode, and attach or detach
     * outcomes are fed into the trackers.
     */
    private final DeviceMonitor.Listener vhciCallback = new DeviceMonitor.Listener() {

        // Returns null, and so nothing is reported, when the device is null or when no bound
        // session owns vhciId; otherwise it fills a tracking entry from the device fields and the
        // session's mode.
        private SystemEntry buildEntry(com.galsario.usb.UsbDevice device, int result, int vhciId) {
            if (device == null) return null;
            SessionContext sessionContext = findSessionByVhci(vhciId);
            if (sessionContext == null) {
                LOG.warn("[UsbTracking] Can't find the attached session for device");
                return null;
            }
            Session session = sessionContext.session;

            SessionStateBuilder sessionState = session != null ? session.sessionMode : null;
            String serial = device.getSerialNumber();
            String productName = device.getProductName();

            SystemEntry entry = TrackingHelper.createSystemEntry(sessionState)
                    .setDeviceClass(device.clazz)
                    .setDeviceSubclass(device.subclass)
                    .setSerial(serial)
                    .setProductName(productName)
                    .setConfigurations(device.configurations)
                    .setInterfaces(device.interfaces)
                    .setUsbVersion(device.usbVersion)
                    .setProtocol(device.protocol)
                    .setResult(result);

            LOG.trace("entry:{}", entry);

            return entry;
        }

        @Override
        public void onRefreshEvent(UsbDeviceListEvent event) {

        }

        @Override
        public void onDevicesChanged(List<UsbDeviceInfo> devices) {
            // A fresh copy is published so observers of getAllDevices hold their own list
            // instance.
            List<UsbDeviceInfo> tmpList = new ArrayList<>();
            if (devices != null) {
                tmpList.addAll(devices);
            }
            devicesLiveData.setValue(tmpList);

            List<SessionContext> tmpContexts = new ArrayList<>();
            synchronized (sessions) {
                tmpContexts.addAll(sessions.values());
            }
            for (SessionContext context : tmpContexts) {
                // Each context receives the original list, which may be null, and filters it with
                // its own config.
                context.onDevicesChanged(devices);
            }
        }


        @Override
        public void onDeviceAdded(UsbDeviceInfo device) {
            if (device == null) return;

            List<SessionContext> tmpContexts = new ArrayList<>();
            synchronized (sessions) {
                tmpContexts.addAll(sessions.values());
            }
            for (SessionContext context : tmpContexts) {
                // Every context is told, and each one drops devices its filter does not support
                // before its state sees them.
                context.onDeviceAttached(device);
            }
        }

        @Override
        public void onDeviceRemoved(UsbDeviceInfo device) {
            if (device == null) return;

            List<SessionContext> tmpContexts = new ArrayList<>();
            synchronized (sessions) {
                tmpContexts.addAll(sessions.values());
            }
            for (SessionContext context : tmpContexts) {
                context.onDeviceDetached(device);
            }
        }


        @Override
        public void onVhciListChanged(List<UsbVhci> vhciList) {
        }

        @Override
        public void onVhciConnected(UsbVhci vhci) {
            LOG.trace("");
            if (vhci == null) return;

            // A SessionContext records its UsbVhci's hashCode at construction, so the same value
            // finds the owner here.
            SessionContext sessionContext = findSessionByVhci(vhci.hashCode());
            if (sessionContext != null) {
                sessionContext.onVhciConnected(vhci);
            } else {
                LOG.warn("{} onVhciConnected, can't find session context for Vhci:{}",
                        LOG_TAG, vhci.hashCode());
            }
        }

        @Override
        public void onVhciDisconnected(UsbVhci vhci) {
            LOG.trace("");
            if (vhci == null) {
                return;
            }

            SessionContext sessionContext = findSessionByVhci(vhci.hashCode());
            if (sessionContext != null) {
                sessionContext.onVhciDisconnected();
            } else {
                LOG.warn("{} onVhciDisconnected, can't find session context for Vhci:{}",
                        LOG_TAG, vhci.hashCode());
            }
        }


        @Override
        public void onAdapterDevicesChanged(List<UsbDeviceInfo> devices) {
            // The map is built from scratch on every call, so a session with no devices left on a
            // VHCI drops out of it and countSessionVhci returns 0 for it.
            Map<Long, List<AdapterEntry>> adapters = new HashMap<>();
            if (devices != null && !devices.isEmpty()) {
                for (UsbDeviceInfo device : devices) {
                    // Devices without a VHCI id count toward no session and no limit.
                    Integer vhciId = device.getVhciId();
                    if (vhciId == null) {
                        continue;
                    }
                    com.galsario.remote.usb.UsbManager2.SessionContext sessionContext = findSessionByVhci(vhciId);
                    if (sessionContext != null) {
                        long sessionId = sessionContext.session.sessionId;
                        List<AdapterEntry> entryList = adapters.get(sessionId);
                        if (entryList == null) {
                            entryList = new ArrayList<>();
                            adapters.put(sessionId, entryList);
                        }
                        UsbRedirectEntry redirect = sessionContext.findRedirect(device);
                        // attached here only records whether the session holds a redirect entry
                        // for the device's key.
                        AdapterEntry adapter = new AdapterEntry.Builder()
                                .setDevice(device)
                                .setSessionId(sessionId)
                                .setAttached(redirect != null)
                                .build();
                        entryList.add(adapter);
                    } else {
                        LOG.warn("{} can't find VHCI for attached device:{}",
                                LOG_TAG, device);
                    }

                }
            }
            // Published even when empty so observers see devices leave; because the AdapterEntry
            // objects are new, any autoRedirect flags set by addListener on the previous map are
            // not carried over.
            redirectLiveData.setValue(adapters);
        }

        @Override
        public void onAccessResult(com.galsario.usb.UsbDevice device, int result, int vhciId) {
            LOG.trace("device:{}, result:{}", device, result);

            SystemEntry entry = buildEntry(device, result, vhciId);
            if (entry != null) {
                TrackingReporter.report(entry);
            }
        }

        @Override
        public void onPermissionResult(com.galsario.usb.UsbDevice device, int result, int vhciId) {
            LOG.trace("device:{}, result:{}", device, result);

            SystemEntry entry = buildEntry(device, result, vhciId);
            if (entry != null) {
                TrackingReporter.report(entry);
            }
        }

        // Maps a native exec code to a request issue code
        private int toErrorCode(Integer execCode) {

            // A missing exec code maps to 1, the same value as the default branch.
            if (execCode == null) {

                return 1;
            }

            // Example: execCode -2 returns 4 and -4 returns 3; any code not listed, positive ones
            // included, falls to 1.
            switch (execCode) {
                case -1:
                case -3:
                case -5:
                case -6:
                case -7:
                    return 2;
                case -2:
                    return 4;
                case -4:
                    return 3;
                default:
                    return 1;
            }

        }

        @Override
        public void onAttachStatus(int requestID, UsbDeviceInfo device, UsbAttachStatus status, Integer execCode) {
            LOG.trace("status:{}, error:{}", status, execCode);
            if (device == null || status == null) return;

            // Success removes the device from the tracker's connected set; an error records it as
            // pending with the mapped code, which is what latestErrorCode gives the FAILED branch
            // of the listener set in init. Other statuses are ignored.
            switch (status) {
                case ATTACHED:
                    attachTracker.removeConnected(device);
                    break;
                case ATTACH_ERROR:
                    attachTracker.addPending(device, toErrorCode(execCode));
                    return;
            }
        }

        @Override
        public void onDetachStatus(int requestID, UsbDeviceInfo device, UsbAttachStatus status, Integer execCode) {
            if (device == null || status == null) {
                return;
            }

            switch (status) {
                case DETACHED:
                    detachTracker.removeConnected(device);
                    break;

                case DETACH_ERROR:
                    detachTracker.addPending(device, toErrorCode(execCode));
                    return;
            }
        }
    };

    /**
     * Sessions are matched by the hashCode of their UsbVhci, captured at construction.
     * Sessions without a VHCI all carry 0, and the first match in map order wins.
     */
    private SessionContext findSessionByVhci(int vhciId) {
        synchronized (sessions) {
            for (Map.Entry<Long, SessionContext> entry : sessions.entrySet()) {
                SessionContext context = entry.getValue();
                if (context.vhciId == vhciId) {
                    return context;
                }
            }
            return null;
        }
    }

    private boolean isReady() {
        return state == AvailabilityState.READY;
    }

    /**
     * Publishes through setValue, so every path that reaches setState must run on the main thread.
     */
    private void setState(AvailabilityState state) {
        if (this.state != state) {
            this.state = state;
            LOG.trace("state:{}", state);
            stateLiveData.setValue(state);
        }
    }

    /**
     * Sums the entries of all sessions in the last published adapter map; for example, sessions
     * with 3 and 1 entries give 4, which already reaches MAX_VHCI_COUNT.
     */
    private int countGlobalVhci() {
        Map<Long, List<AdapterEntry>> map = redirectLiveData.getValue();
        if (map != null) {
            int count = 0;
            for (List<AdapterEntry> adapterList : map.values()) {
                if (adapterList == null) {
                    continue;
                }
                count += adapterList.size();
            }
            return count;
        }
        return 0;
    }

    /**
     * Returns 0 before any adapter map has been published, and also when the session has no entry
     * in it.
     */
    private int countSessionVhci(long sessionId) {
        Map<Long, List<AdapterEntry>> map = redirectLiveData.getValue();
        if (map != null) {
            List<AdapterEntry> adapterList = map.get(sessionId);
            return adapterList != null ? adapterList.size() : 0;
        }
        return 0;
    }

    @Override
    public void init(Context context, UsbFilterConfig defaultFilter) {
        LOG.info("{} start", LOG_TAG);

        globalFilter = defaultFilter;

        // A null default is replaced by the provider's configuration before either branch below
        // uses it.
        if (globalFilter == null) {
            globalFilter = new DefaultConfigProvider().get();
        }

        // A repeated init while READY only re-applies the filter, and keeps the connector and
        // tracker listeners from the first call.
        if (isReady()) {
            LOG.warn("{} already started", LOG_TAG);
            applyGlobalFilter(globalFilter);
            return;
        }

        // The connector reports back through daemonCallback, so READY is reached later and
        // asynchronously, not within init.
        usbDaemon = new DaemonConnector(context, daemonCallback);
        usbDaemon.bind();

        // These listeners publish through setValue, so tracker state changes must arrive on the
        // main thread. A failed state carries the tracker's latest error code.
        attachTracker.setListener(requestState -> {
            switch (requestState) {
                case IDLE:
                    attachResultLiveData.setValue(UsbRequestResult.idle(requestState));
                    break;

                case REQUESTING:
                    attachResultLiveData.setValue(UsbRequestResult.requesting(requestState));
                    break;

                case FAILED:
                    attachResultLiveData.setValue(UsbRequestResult.failed(requestState,
                            null, attachTracker.latestErrorCode()));
                    break;
            }
        });

        detachTracker.setListener(requestState -> {
            switch (requestState) {
                case IDLE:
                    detachResultLiveData.setValue(UsbRequestResult.idle(requestState));
                    break;

                case REQUESTING:
                    detachResultLiveData.setValue(UsbRequestResult.requesting(requestState));
                    break;

                case FAILED:
                    detachResultLiveData.setValue(UsbRequestResult.failed(requestState,
                            null, detachTracker.latestErrorCode()));
                    break;
            }
        });

    }


    @Override
    public void stop() {
        LOG.info("{} stop", LOG_TAG);
        // stop acts only from READY; from IDLE or UNAVAILABLE it returns without stopping or
        // unbinding the daemon.
        if (!isReady()) {
            LOG.warn("{} already stopped", LOG_TAG);
            return;
        }

        // Each config is unbound while the monitor is still attached, so each unbindConfig pushes
        // a new merged filter before the daemon is stopped.
        for (SessionContext context : sessions.values()) {
            context.unbindConfig();
        }
        usbDaemon.stopAll();
        usbDaemon.unbind();
        // Each session's redirection listener and vhciRedirector entry are released above, then
        // the sessions are dropped.
        sessions.clear();

        setState(AvailabilityState.IDLE);

        // init installs these listeners again on the next start.
        attachTracker.setListener(null);
        detachTracker.setListener(null);

        // Observers of getAllDevices get null after a stop, and bind skips its replay while the
        // value stays null.
        devicesLiveData.setValue(null);
    }

    /**
     * Does nothing until init has created usbDaemon; a null config is passed on to the daemon
     * unchanged.
     */
    private void applyGlobalFilter(@Nullable UsbFilterConfig config) {
        if (usbDaemon == null) return;
        LOG.info("{} apply global usb filter", LOG_TAG);
        usbDaemon.setUsbConfig(config);

    }

    /**
     * Requires READY. A session id already present is ignored, so its first context and filter are
     * kept.
     */
    @Override
    public void bind(long sessionId, SessionDesktop session, @Nullable UsbFilterConfig sessionFilter) {
        LOG.trace("");

        if (!isReady()) {
            LOG.warn("{} bindSession failed, due to manager had not started yet", LOG_TAG);
            return;
        }

        if (sessions.containsKey(sessionId)) {
            return;
        }

        // initState enters AutoConnectState, which binds the monitor to the session's UsbVhci;
        // enterReady does nothing yet, because the context's vhci field stays null until
        // onVhciConnected.
        SessionContext context = new SessionContext(session, usbDevices);
        context.initState();
        // With a null sessionFilter, config stays null and isSupported rejects every device, so
        // the session's device list stays empty.
        context.bindConfig(sessionFilter);

        // Once stored, the context gets the last monitor list replayed, so its filtered list fills
        // without waiting for the next monitor event.
        sessions.put(sessionId, context);

        List<UsbDeviceInfo> devices = devicesLiveData.getValue();
        if (devices != null) {
            context.onDevicesChanged(devices);
        }

    }

    @Override
    public SessionDesktop getSession(long sessionId) {
        SessionContext context = sessions.get(sessionId);
        return context != null ? context.session : null;
    }

    /**
     * In AutoConnectState this may ask the VHCI to connect; in AutoRedirectState it falls to the
     * base no-op.
     */
    @Override
    public void connectVhci(long sessionId) {
        LOG.trace("");
        if (!isReady()) {
            LOG.warn("{} doConnectVhci failed, due to manager had not started yet", LOG_TAG);
            return;
        }
        SessionContext context = sessions.get(sessionId);
        if (context != null) {
            context.connectVhci();
        }
    }

    @Override
    public LiveData<ReadyState> observeState(long sessionId) {
        SessionContext context = sessions.get(sessionId);
        return context != null ? context.stateLiveData : null;
    }

    /**
     * The rule goes to the context, then matching entries in the published adapter map are flagged
     * in place and the same map is set again to notify observers; the flags are updated even when
     * the session isn't bound.
     */
    @Override
    public void addListener(long sessionId, @NonNull UsbRedirectRule rule) {
        LOG.trace("");
        SessionContext context = sessions.get(sessionId);
        if (context != null) {
            context.addRedirect(rule);
        } else {
            LOG.warn("{} session:{} hadn't bound yet, skip the onAutoRedirectAdd",
                    LOG_TAG, sessionId);
        }

        Map<Long, List<AdapterEntry>> entryMap = redirectLiveData.getValue();
        if (entryMap != null) {
            List<AdapterEntry> adapterList = entryMap.get(sessionId);

            if (adapterList != null) {
                for (AdapterEntry adapter : adapterList) {
                    UsbDeviceInfo device = adapter.device;
                    if (device != null && rule.matches(device)) {
                        adapter.setAutoRedirect(true);
                    }
                }

            }
        }

        // Setting the same map object again is what triggers observers; when no map has been
        // published yet, null is set.
        redirectLiveData.setValue(entryMap);
    }

    @Override
    public void removeListener(long sessionId, @NonNull UsbRedirectRule rule) {
        LOG.trace("");
        SessionContext context = sessions.get(sessionId);
        if (context != null) {
            context.removeRedirect(rule);
        } else {
            LOG.warn("{} session:{} hadn't bound yet, skip the onAutoRedirectRelease",
                    LOG_TAG, sessionId);
        }
        Map<Long, List<AdapterEntry>> entryMap = redirectLiveData.getValue();
        if (entryMap != null) {
            List<AdapterEntry> adapterList = entryMap.get(sessionId);

            if (adapterList != null) {
                for (AdapterEntry adapter : adapterList) {
                    UsbDeviceInfo device = adapter.device;
                    if (device != null && rule.matches(device)) {
                        adapter.setAutoRedirect(false);
                    }
                }

            }
        }

        redirectLiveData.setValue(entryMap);
    }

    /**
     * Replaces the whole rule set through updateRedirectList; unlike addListener it leaves the
     * adapter map flags untouched.
     */
    @Override
    public void addListeners(long sessionId, List<UsbRedirectRule> list) {
        LOG.trace("");
        SessionContext context = sessions.get(sessionId);
        if (context != null) {
            context.updateRedirectList(list);
        } else {
            LOG.warn("{} session:{} hadn't bound yet, skip the autoList",
                    LOG_TAG, sessionId);
        }
    }

    /**
     * Returns the session owning the device's VHCI, but only for devices whose policy allows them;
     * a device not yet on a VHCI gives null.
     */
    @Override
    public SessionDesktop openDevice(UsbDeviceInfo device) {

        if (device == null) {

            return null;
        }

        if (!device.getPolicy().isAllowed()) {

            return null;
        }

        Integer vhciId = device.getVhciId();
        if (vhciId == null) {
            return null;
        }
        SessionContext sessionContext = findSessionByVhci(vhciId);

        return sessionContext != null ? sessionContext.session : null;
    }

    /**
     * Looks up a session through the adapter map by comparing each entry's hardware id with
     * deviceId, then reads the owning session id from the matching entry.
     */
    private SessionContext findSessionByDeviceId(String deviceId) {

        Map<Long, List<AdapterEntry>> entryMap = redirectLiveData.getValue();
        SessionContext found = null;

        if (entryMap == null) {
            return null;
        }

        for (List<AdapterEntry> entries : entryMap.values()) {
            if (entries == null) {
                continue;
            }
            for (AdapterEntry entry : entries) {
                if (entry == null) {
                    continue;
                }

                if (Objects.equals(entry.device.getHardwareId(), deviceId)) {
                    Long sessionId = entry.sessionId;
                    found = sessions.get(sessionId);
                    break;
                }
            }
        }
        return found;
    }


    @Override
    public LiveData<AvailabilityState> observeStatus() {
        return stateLiveData;
    }

    /**
     * Once the last session is removed the whole manager stops, daemon unbind included, provided
     * it is READY at that moment.
     */
    @Override
    public void close(long sessionId) {
        LOG.trace("");
        SessionContext context = sessions.remove(sessionId);
        if (context != null) {
            context.unbindConfig();
        }

        if (sessions.isEmpty()) {
            stop();
        }

    }

    /**
     * Same effect as close.
     */
    @Override
    public void releaseSession(long sessionId) {
        close(sessionId);
    }

    @Override
    public LiveData<Map<Long, List<AdapterEntry>>> observeAdapters() {
        return redirectLiveData;
    }

    /**
     * Only asks the session's UsbVhci to disconnect; the context stays in sessions, and an
     * onVhciDisconnected from the monitor is what moves its state back to idle.
     */
    @Override
    public void removeSession(long sessionId) {
        LOG.trace("");
        if (!isReady()) {
            LOG.warn("{} doDisconnectVhci failed, due to manager had not started yet",
                    LOG_TAG);
            return;
        }
        SessionContext context = sessions.get(sessionId);
        if (context != null) {
            UsbVhci vhci = context.session.usbManager;
            if (vhci != null) {
                vhci.disconnect();
            }
        }
    }

    /**
     * Rechecks permission and starts a monitor refresh, returning that refresh's LiveData; when
     * the manager is not READY it returns null, so callers must handle null.
     */
    @Override
    public LiveData<UsbRequestResult<UsbDeviceListEvent, List<UsbDeviceInfo>>> observeDevices() {
        LOG.trace("");
        if (isReady()) {
            usbDaemon.recheckPermission();
            return usbDevices.refresh();
        } else {
            LOG.warn("{} doRefresh failed, due to manager hadn't started yet",
                    LOG_TAG);
        }
        return null;
    }

    @Override
    public LiveData<List<UsbDeviceInfo>> getAllDevices() {
        return devicesLiveData;
    }

    @Override
    public LiveData<List<UsbDeviceInfo>> getDevices(long sessionId) {
        SessionContext context = sessions.get(sessionId);
        return context != null ? context.devicesLiveData : null;
    }

    /**
     * The device joins the tracker before the limit checks, so connectedCount includes it: with 4
     * requests in flight plus this one the count is 5, which exceeds MAX_VHCI_COUNT and gives
     * CODE_LOCAL_DEVICE_LIMIT.
     */
    @Override
    public LiveData<UsbRequestResult<RequestState, Void>> requestPermission(long sessionId, UsbDeviceInfo device) {
        LOG.trace("");

        SessionContext context = sessions.get(sessionId);
        if (context != null) {
            // The tracker is cleared only when no earlier request is still in flight, so
            // overlapping requests accumulate in it.
            if (!attachTracker.hasConnected()) {
                attachTracker.clear();
            } else {
                LOG.warn("{} session:{} multi devices attach simultaneously", LOG_TAG, sessionId);
            }
            attachTracker.addConnected(device);
            int gCnt = countGlobalVhci();
            int sCnt = countSessionVhci(sessionId);

            LOG.trace("global vhci cnt:{}, session vhci cnt:{}", gCnt, sCnt);
            if (sCnt >= MAX_VHCI_COUNT) {
                attachTracker.addPending(device, CODE_REMOTE_DEVICE_LIMIT);
                LOG.warn("{} session:{} Exceeding maximum devices on remote computer", LOG_TAG, sessionId);
            } else if (gCnt >= MAX_VHCI_COUNT || attachTracker.connectedCount() > MAX_VHCI_COUNT) {
                attachTracker.addPending(device, CODE_LOCAL_DEVICE_LIMIT);
                LOG.warn("{} session:{} Exceeding maximum devices on local computer", LOG_TAG, sessionId);
            } else {
                // This calls tryAttach directly, so with no VHCI connected AutoConnectState
                // refuses the device and the request fails with CODE_STATE_REJECTED; unlike
                // requestAccess there is no READY check.
                if (!context.tryAttach(device)) {
                    attachTracker.addPending(device, CODE_STATE_REJECTED);
                }
            }

        } else {
            LOG.warn("{} session:{} hadn't bound yet, skip the doAttach", LOG_TAG, sessionId);
        }
        return attachResultLiveData;
    }

    /**
     * The owner is found by the device's VHCI id, not by a session id, so a device that is on no
     * VHCI logs a warning and leaves the tracker untouched.
     */
    @Override
    public LiveData<UsbRequestResult<RequestState, Void>> checkPermission(UsbDeviceInfo device) {
        LOG.trace("");
        if (device == null) {
            return null;
        }
        SessionContext context = device.getVhciId() != null
                ? findSessionByVhci(device.getVhciId()) : null;
        if (context != null) {
            if (!detachTracker.hasConnected()) {
                detachTracker.clear();
            } else {
                LOG.warn("{} multi devices detach simultaneously", LOG_TAG);
            }
            detachTracker.addConnected(device);
            // Only AutoRedirectState accepts a detach; in the idle state doDetach returns false
            // and the request is recorded as rejected.
            if (!context.detach(device)) {
                detachTracker.addPending(device, CODE_STATE_REJECTED);
            }
        } else {
            LOG.warn("{} doDetach can't find the device's sessionContext, device:{}",
                    LOG_TAG, device);
        }
        return detachResultLiveData;
    }

    /**
     * Runs the same limit checks as requestPermission, but goes through attach, which can connect
     * the VHCI first.
     */
    @Override
    public LiveData<UsbRequestResult<RequestState, Void>> requestAccess(long sessionId, UsbDeviceInfo device) {
        LOG.trace("");

        if (!isReady()) {
            LOG.warn("{} doConnectAndAttach failed, due to manager had not started yet", LOG_TAG);
            return attachResultLiveData;
        }
        SessionContext context = sessions.get(sessionId);


        if (context != null) {
            if (!attachTracker.hasConnected()) {
                attachTracker.clear();
            } else {
                LOG.warn("{} session:{} multi devices attach simultaneously", LOG_TAG, sessionId);
            }
            attachTracker.addConnected(device);
            int gCnt = countGlobalVhci();
            int sCnt = countSessionVhci(sessionId);
            LOG.trace("global vhci cnt:{}, session vhci cnt:{}", gCnt, sCnt);
            if (sCnt >= MAX_VHCI_COUNT) {
                attachTracker.addPending(device, CODE_REMOTE_DEVICE_LIMIT);
                LOG.warn("{} session:{} Exceeding maximum devices on remote computer", LOG_TAG, sessionId);
            } else if (gCnt >= MAX_VHCI_COUNT || attachTracker.connectedCount() > MAX_VHCI_COUNT) {
                attachTracker.addPending(device, CODE_LOCAL_DEVICE_LIMIT);
                LOG.warn("{} session:{} Exceeding maximum devices on local computer", LOG_TAG, sessionId);
            } else {
                // attach queues the device and reports success when no VHCI is connected yet; the
                // queued device is attached from onVhciConnected once the connection arrives.
                if (!context.attach(device)) {
                    attachTracker.addPending(device, CODE_STATE_REJECTED);
                }
            }
        } else {
            LOG.warn("{} doConnectAndAttach can't find the device's sessionContext, device:{}",
                    LOG_TAG, device);
        }
        return attachResultLiveData;
    }

    /**
     * Per-session state: the session's filter, redirect entries keyed by rule key, the filtered
     * device list, the devices waiting for a VHCI, and the current SessionState, which changes
     * only through changeState.
     */
    private class SessionContext {

        private UsbFilterConfig config;
        @NonNull
        private final SessionDesktop session;
        @NonNull
        private SessionState state;
        @NonNull
        private final DeviceMonitor usbClient;
        @Nullable
        private UsbVhci vhci;
        /**
         * The hashCode of the session's UsbVhci at construction, or 0 without one; every
         * VHCI-based lookup compares against it.
         */
        private final int vhciId;
        private final Map<String, UsbRedirectEntry> redirects = new ConcurrentHashMap<>();
        private final MutableLiveData<ReadyState> stateLiveData = new MutableLiveData<>();
        private final MutableLiveData<List<UsbDeviceInfo>> devicesLiveData = new MutableLiveData<>();
        /**
         * The filtered snapshot scanned by the auto-connect and auto-redirect passes;
         * onDevicesChanged keeps it equal to the published devicesLiveData value.
         */
        private List<UsbDeviceInfo> devices = new ArrayList<>();
        /**
         * Holds devices requested before the VHCI connected; onVhciConnected drains it and a
         * disconnect empties it.
         */
        private final List<UsbDeviceInfo> pendingDevices = new ArrayList<>();
        /**
         * A single AutoConnectState instance is reused on each return to idle, so changeState's
         * identity check skips re-entering it when the session is already idle.
         */
        private final SessionState idleState = new AutoConnectState(this);
        /**
         * Rebuilds the session filter from the redirection status bit mask that the VHCI reports.
         */
        private final UsbVhciJni.RedirectionListener vhciListener = new UsbVhciJni.RedirectionListener() {
            @Override
            public void onRedirectionStatus(int status) {
                // Works on a copy so config stays as it was until the comparison at the end.
                UsbFilterConfig filter = new UsbFilterConfig(config);
                boolean isRegulateDevice = false;

                // Low two bits equal to 2: redirection disabled by admin
                if ((status & 3) == 2) {
                    LOG.warn("{} session:{} --> DEVICE_REDIRECTION_STATUS: Disabled by Admin",
                            LOG_TAG, session.sessionId);
                    isRegulateDevice = true;
                    filter.clearClasses();
                    filter.setIdPairs(null);
                }

                // Either blocking condition empties the classes and id pairs and skips the
                // per-class bits below. Example: status 6 has low bits 2 and bit 4 set, so both
                // blocks clear the filter.
                if (4 == (status & 4)) {
                    LOG.warn("{} session:{} --> DEVICE_REDIRECTION_STATUS: Null Usb class",
                            LOG_TAG, session.sessionId);
                    isRegulateDevice = true;

                    filter.clearClasses();
                    filter.setIdPairs(null);
                }

                // Example: status 0x18 enables HID and printer and disables the card reader, and
                // status 0 disables all three.
                if (!isRegulateDevice) {
                    // USB class 3: HID
                    if (8 == (status & 8)) {
                        LOG.info("{} session:{} --> DEVICE_REDIRECTION_STATUS: Enable HID",
                                LOG_TAG, session.sessionId);
                        filter.enableClass(UsbConstants.USB_CLASS_HID);
                        UsbClassGroups.enable(filter, UsbClassGroups.HID);

                    } else {
                        LOG.warn("{} session:{} --> DEVICE_REDIRECTION_STATUS: Disable HID",
                                LOG_TAG, session.sessionId);
                        filter.disableClass(UsbConstants.USB_CLASS_HID);
                        UsbClassGroups.disable(filter, UsbClassGroups.HID);
                    }


                    // USB class 7: printer
                    if (16 == (status & 0x10)) {
                        LOG.info("{} session:{} --> DEVICE_REDIRECTION_STATUS: Enable Printer",
                                LOG_TAG, session.sessionId);
                        filter.enableClass(UsbConstants.USB_CLASS_PRINTER);

                    } else {
                        LOG.warn("{} session:{} --> DEVICE_REDIRECTION_STATUS: Disable Printer",
                                LOG_TAG, session.sessionId);
                        filter.disableClass(UsbConstants.USB_CLASS_PRINTER);
                    }


                    // USB class 11: smart card
                    if (32 == (status & 0x20)) {
                        LOG.info("{} session:{} --> DEVICE_REDIRECTION_STATUS: Enable card reader",
                                LOG_TAG, session.sessionId);
                        filter.enableClass(UsbConstants.USB_CLASS_CSCID);
                        UsbClassGroups.enable(filter, UsbClassGroups.CARD_READER);

                    } else {
                        LOG.warn("{} session:{} --> DEVICE_REDIRECTION_STATUS: Disable card reader",
                                LOG_TAG, session.sessionId);
                        filter.disableClass(UsbConstants.USB_CLASS_CSCID);
                        UsbClassGroups.disable(filter, UsbClassGroups.CARD_READER);
                    }
                }

                // Only a changed filter is applied: it replaces this session's entry in
                // vhciRedirector, the merged result goes to the monitor, config is updated, and a
                // device refresh follows.
                if (!ObjectUtils.isEqual(filter, config)) {
                    UsbFilterConfig merged = vhciRedirector.put(session.sessionId, filter).merge();
                    usbClient.setFilter(merged);
                    config = filter;
                    notifyRefresh();
                }
            }
        };


        /**
         * vhciId is fixed here. The vhci field stays null until onVhciConnected, even if the
         * session already has a UsbVhci.
         */
        public SessionContext(@NonNull SessionDesktop session, DeviceMonitor usbClient) {
            this.session = session;
            this.usbClient = usbClient;
            UsbVhci vhci = session.usbManager;
            this.vhciId = vhci != null ? vhci.hashCode() : 0;
        }


        /**
         * Calls the outer observeDevices, which does nothing beyond a log line when the manager is
         * not READY.
         */
        private void notifyRefresh() {
            LOG.trace("");
            observeDevices();
        }


        /**
         * A new rule is activated at once; adding a key again keeps the existing entry and its
         * current activation.
         */
        public void addRedirect(UsbRedirectRule rule) {
            LOG.trace("");
            if (rule == null) {
                return;
            }
            String key = rule.getKey();
            if (!redirects.containsKey(key)) {
                UsbRedirectEntry entry = new UsbRedirectEntry(rule);
                entry.activate();
                redirects.put(key, entry);
            }
        }

        /**
         * Removal is by key only and triggers no state refresh, so this path detaches nothing.
         */
        public void removeRedirect(UsbRedirectRule rule) {
            LOG.trace("");
            if (rule == null) {
                return;
            }
            redirects.remove(rule.getKey());
        }

        /**
         * A null config installs no filter entry and no redirection listener. The cast requires
         * the session's UsbVhci to be a UsbVhciJni, and any other type throws ClassCastException.
         */
        private void bindConfig(@Nullable UsbFilterConfig config) {
            LOG.trace("");
            if (config != null) {
                UsbFilterConfig merged = vhciRedirector.put(session.sessionId, config)
                        .merge();
                usbClient.setFilter(merged);
                this.config = config;
                UsbVhci vhci = session.usbManager;
                if (vhci != null) {
                    ((UsbVhciJni) vhci).setRedirectionListener(vhciListener);
                }

            }

        }

        private void initState() {

            changeState(idleState, ReadyState.IDLE);
        }

        /**
         * Runs even when bindConfig skipped a null config; the removal is keyed by session id and
         * the new merged filter is pushed to the monitor.
         */
        private void unbindConfig() {
            LOG.trace("");
            UsbFilterConfig merged = vhciRedirector.remove(session.sessionId).merge();
            usbClient.setFilter(merged);
            config = null;
            UsbVhci vhci = session.usbManager;
            if (vhci != null) {
                ((UsbVhciJni) vhci).setRedirectionListener(null);
            }


        }

        /**
         * Drops entries whose rule is not in list (compared with equals), then adds entries for
         * missing keys without activating them. Any change calls onRefresh on the current state,
         * which may start auto-connect or auto-redirect. A null list changes nothing.
         */
        public void updateRedirectList(List<UsbRedirectRule> list) {
            LOG.trace("list:{}", list);
            boolean isChanged = false;
            if (list != null) {
                synchronized (redirects) {
                    Iterator<Map.Entry<String, UsbRedirectEntry>> iterator = redirects.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<String, UsbRedirectEntry> entry = iterator.next();
                        if (!list.contains(entry.getValue().rule)) {
                            isChanged = true;
                            iterator.remove();
                        }
                    }

                    for (UsbRedirectRule rule : list) {
                        String key = rule.getKey();
                        if (!redirects.containsKey(key)) {
                            isChanged = true;
                            UsbRedirectEntry entry = new UsbRedirectEntry(rule);
                            redirects.put(key, entry);
                        }
                    }

                }
            }
            if (isChanged) {
                if (state == null) {

                    throw new IllegalStateException("State should not null");
                }

                state.onRefresh();
            }
        }

        /**
         * The filtered list is always published, but the state is told only when the raw list is
         * non-empty. Neither state shown overrides onDevicesChanged, so that call ends in the base
         * no-op.
         */
        public void onDevicesChanged(List<UsbDeviceInfo> devices) {
            List<UsbDeviceInfo> tmpList = new ArrayList<>();
            if (devices != null) {
                for (UsbDeviceInfo device : devices) {
                    if (isSupported(device)) {
                        tmpList.add(device);
                    } else {
                        LOG.warn("{} Filter out unsupported USB device:{} for session:{}",
                                LOG_TAG,
                                device.getDisplayName(),
                                session.sessionId);
                    }
                }
            }
            devicesLiveData.setValue(tmpList);

            this.devices.clear();
            this.devices.addAll(tmpList);
            if (devices == null || devices.isEmpty()) {
                return;
            }
            if (state == null) {

                throw new IllegalStateException("State should not null");
            }

            state.onDevicesChanged(tmpList);
        }

        /**
         * The field is set before the state is told, so enterReady sees it and moves to
         * AutoRedirectState; queued devices are then attached through that new state.
         */
        public void onVhciConnected(UsbVhci vhci) {
            this.vhci = vhci;
            if (state == null) {

                throw new IllegalStateException("State should not null");
            }
            state.onVhciConnected(vhci);

            List<UsbDeviceInfo> tmpList = null;
            // Pending devices are copied and cleared under the lock, then attached outside it in
            // their original order.
            synchronized (pendingDevices) {
                if (!pendingDevices.isEmpty()) {
                    tmpList = new ArrayList<>(pendingDevices);
                    pendingDevices.clear();
                }
            }

            if (tmpList != null) {
                for (UsbDeviceInfo device : tmpList) {
                    tryAttach(device);
                }
            }
        }

        /**
         * The field is cleared before the state reacts, so resetToIdle in AutoRedirectState sees
         * null and returns to idle; queued requests are dropped.
         */
        public void onVhciDisconnected() {
            LOG.trace("");
            this.vhci = null;
            if (state == null) {

                throw new IllegalStateException("State should not null");
            }

            state.onVhciDisconnected();

            clearPending();
        }

        /**
         * The result depends only on the current state: false in AutoConnectState, and true after
         * attachDevice is issued in AutoRedirectState.
         */
        public boolean tryAttach(UsbDeviceInfo device) {
            LOG.trace("");
            if (state == null) {

                throw new IllegalStateException("State should not null");
            }
            return state.doAttach(device);
        }

        /**
         * Only devices that pass the session filter reach the state.
         */
        private void onDeviceAttached(UsbDeviceInfo device) {

            if (!isSupported(device)) {
                return;
            }
            state.onDeviceAttached(device);
        }

        /**
         * The removed device's redirect entry is deactivated, so it becomes active again only
         * through the next auto-redirect pass.
         */
        private void onDeviceDetached(UsbDeviceInfo device) {
            if (!isSupported(device)) {
                return;
            }

            UsbRedirectEntry redirect = findRedirect(device);
            if (redirect != null) {
                redirect.deactivate();
            }
        }

        /**
         * Without a connected VHCI it asks for a connection and queues the device, returning true
         * even though nothing is attached yet; the tracker hears the real outcome only through
         * onAttachStatus.
         */
        public boolean attach(UsbDeviceInfo device) {
            LOG.trace("");

            if (vhci == null) {
                connectVhci();
                addPending(device);
                return true;
            }

            return tryAttach(device);
        }

        public void connectVhci() {
            LOG.trace("");

            if (state == null) {

                throw new IllegalStateException("State should not null");
            }
            state.doConnectVhci();
        }

        public boolean detach(UsbDeviceInfo device) {
            LOG.trace("");
            if (state == null) {

                throw new IllegalStateException("State should not null");
            }
            return state.doDetach(device);

        }

        private void clearPending() {
            LOG.trace("");
            synchronized (pendingDevices) {
                pendingDevices.clear();
            }
        }

        /**
         * The identity check stops the same state object from being entered twice. onEnter runs
         * before the ReadyState is published, so an AutoRedirectState finishes its entry pass
         * before observers see READY.
         */
        private void changeState(SessionState state, ReadyState readyState) {
            LOG.trace("state:{}", state);
            if (this.state != state) {
                this.state = state;
                this.state.onEnter();
                stateLiveData.setValue(readyState);
            }
        }

        /**
         * A device that is equal to one already queued is not queued again.
         */
        private void addPending(UsbDeviceInfo device) {
            LOG.trace("");
            if (device == null) {
                return;
            }
            synchronized (pendingDevices) {
                if (!pendingDevices.contains(device)) {
                    pendingDevices.add(device);
                }
            }
        }

        /**
         * Devices are keyed the same way rules are, through UsbRedirectRule.keyOf, so a device
         * finds the rule written for it.
         */
        private UsbRedirectEntry findRedirect(UsbDeviceInfo config) {
            if (config == null) {
                return null;
            }
            String key = UsbRedirectRule.keyOf(config);
            return redirects.get(key);
        }

        /**
         * A device passes if its class is listed or its vendor and product pair is listed; with no
         * config every device fails. Example: a config with classes [3] and no pairs admits only
         * class-3 devices.
         */
        public boolean isSupported(UsbDeviceInfo device) {
            boolean isSupport = false;
            if (device == null) {
                return false;
            }
            if (config != null) {
                List<Integer> classes = config.getClasses();
                if (classes != null) {
                    isSupport = classes.contains(device.getDeviceClass());
                }

                if (!isSupport) {
                    List<UsbFilterConfig.UsbIdPair> pairs = config.getIdPairs();
                    if (pairs != null) {
                        isSupport = pairs.contains(
                                new UsbFilterConfig.UsbIdPair(device.getVendorId(),
                                        device.getProductId()));
                    }
                }
            }

            if (!isSupport) {
                LOG.warn("{} UsbDevice not supported by session config:{}, device:{}",
                        LOG_TAG,
                        config,
                        device.getDisplayName());
            }

            return isSupport;
        }
    }


    /**
     * Default behaviour for every state: attach and detach are refused with false and the rest are
     * no-ops; subclasses override only what they accept.
     */
    private abstract static class SessionState {
        protected SessionContext session;

        public void onEnter() {

        }

        public boolean doAttach(UsbDeviceInfo device) {
            LOG.warn("{} doAttach failed, IllegalStateException:{}", LOG_TAG, getClass());
            return false;
        }


        public void doConnectVhci() {

        }


        public boolean doDetach(UsbDeviceInfo device) {
            LOG.warn("{} doDetach failed, IllegalStateException:{}", LOG_TAG, getClass());
            return false;
        }

        public void doDisconnectVhci() {
            LOG.warn("{} doDisconnectVhci failed, IllegalStateException:{}", LOG_TAG, getClass());
        }

        public void onDeviceAttached(@NonNull UsbDeviceInfo device) {

        }

        public void onRefresh() {

        }

        public void onDevicesChanged(List<UsbDeviceInfo> devices) {

        }

        public void onVhciConnected(UsbVhci vhci) {

        }

        public void onVhciDisconnected() {

        }


        private SessionState(SessionContext session) {
            this.session = session;
        }

    }

    /**
     * Idle state: waits for a VHCI connection, and requests one itself when a device has an
     * auto-redirect rule that its policy allows.
     */
    private static class AutoConnectState extends SessionState {

        /**
         * Stops at the first device that triggers a connection, since one connect request serves
         * the whole session.
         */
        private void autoConnectDevices() {
            LOG.trace("+");
            if (session.devices.isEmpty()) {
                LOG.trace("-, stub list empty");
                return;
            }
            List<UsbDeviceInfo> tmpList = new ArrayList<>(session.devices);
            for (UsbDeviceInfo device : tmpList) {
                if (tryAutoConnect(device)) {
                    break;
                }
            }
            LOG.trace("-");
        }

        private boolean tryAutoConnect(@NonNull UsbDeviceInfo device) {
            UsbRedirectEntry entry = session.findRedirect(device);
            boolean isAutoConnect = false;
            // All three must hold: an entry for the device key, the entry's auto-redirect flag,
            // and the device policy's auto permission.
            if (entry != null && entry.isAutoRedirect() && device.getPolicy().isAutoAllowed()) {
                LOG.info("{} do auto connect vhci:{}", LOG_TAG, session.session.sessionId);
                isAutoConnect = true;
                doConnectVhci();
            }

            return isAutoConnect;
        }

        /**
         * Moves to READY only once the context's vhci field is set, which happens in
         * onVhciConnected; each move creates a new AutoRedirectState.
         */
        private void enterReady() {

            if (session.usbClient != null && session.session != null && session.vhci != null) {
                session.changeState(new AutoRedirectState(session), ReadyState.READY);
            }

        }

        /**
         * The monitor is bound to the session's UsbVhci on every entry to the idle state, and
         * the state becomes READY immediately when a VHCI is already known.
         */
        @Override
        public void onEnter() {
            UsbVhci vhci = session.session.usbManager;
            if (vhci != null) {
                vhci.bindMonitor(session.usbClient);
            }
            enterReady();
        }

        @Override
        public void onRefresh() {
            if (!session.devices.isEmpty()) {
                autoConnectDevices();
            }
        }

        @Override
        public void onDeviceAttached(@NonNull UsbDeviceInfo device) {
            super.onDeviceAttached(device);
            tryAutoConnect(device);
        }

        /**
         * If the VHCI is already connected, this moves straight to READY. Otherwise it only asks
         * the UsbVhci to connect, and the transition follows from onVhciConnected.
         */
        @Override
        public void doConnectVhci() {

            if (session.vhci != null) {
                LOG.warn("{} doConnectVhci:{}, vhci already connected",
                        LOG_TAG, session.session.sessionId);
                enterReady();
            } else {
                UsbVhci vhci = session.session.usbManager;
                if (vhci != null) {
                    LOG.debug("{} doConnectVhci:{}", LOG_TAG, session.session.sessionId);
                    vhci.connect();
                }
            }

        }

        @Override
        public void onVhciConnected(UsbVhci vhci) {
            LOG.trace("");
            enterReady();
        }

        private AutoConnectState(SessionContext session) {
            super(session);
        }
    }

    /**
     * Ready state: attaches matching devices through the connected VHCI and falls back to the
     * shared idle state when the VHCI disconnects.
     */
    private static class AutoRedirectState extends SessionState {

        private void autoRedirectDevices() {
            LOG.trace("+");
            if (session.devices.isEmpty()) {
                LOG.trace("-, empty stub list");
                return;
            }
            List<UsbDeviceInfo> tmpList = new ArrayList<>(session.devices);
            for (UsbDeviceInfo device : tmpList) {
                autoRedirectDevice(device);
            }
            LOG.trace("-");
        }

        /**
         * The attach is issued before the entry is activated, and activation does not wait for the
         * outcome, which arrives later through onAttachStatus.
         */
        private void autoRedirectDevice(@NonNull UsbDeviceInfo device) {
            UsbRedirectEntry entry = session.findRedirect(device);
            if (entry != null && entry.isAutoRedirect() && device.getPolicy().isAutoAllowed()) {
                LOG.info("{} do auto redirect device:{}",
                        LOG_TAG,
                        device.getDisplayName());
                doAttach(device);
                entry.activate();
            }
        }

        /**
         * Returns to idle only when the field has been cleared, and onVhciDisconnected clears it
         * before calling here.
         */
        private void resetToIdle() {
            if (session.vhci == null) {
                session.changeState(session.idleState, ReadyState.IDLE);
            }
        }


        @Override
        public void onEnter() {
            if (!session.devices.isEmpty()) {
                autoRedirectDevices();
            }
        }

        /**
         * Returns true as soon as the request is sent, and the real result comes through
         * onAttachStatus. session.vhci is non-null on entry, because enterReady checks it.
         */
        @Override
        public boolean doAttach(UsbDeviceInfo device) {
            LOG.trace("hardwareId:{}", device.getHardwareId());
            session.vhci.attachDevice(device.getHardwareId());
            return true;
        }


        /**
         * Like doAttach, returns true as soon as the request is sent, and the result arrives
         * through onDetachStatus.
         */
        @Override
        public boolean doDetach(UsbDeviceInfo device) {
            LOG.trace("");
            session.vhci.detachDevice(device.getHardwareId());
            return true;
        }


        @Override
        public void onRefresh() {
            if (!session.devices.isEmpty()) {
                autoRedirectDevices();
            }
        }

        /**
         * A device that arrives while the session is ready is redirected at once when its rule and
         * policy allow it.
         */
        @Override
        public void onDeviceAttached(@NonNull UsbDeviceInfo device) {
            super.onDeviceAttached(device);
            LOG.trace("");
            autoRedirectDevice(device);
        }

        @Override
        public void onVhciDisconnected() {
            super.onVhciDisconnected();
            resetToIdle();
        }

        private AutoRedirectState(SessionContext session) {
            super(session);
        }
    }
}

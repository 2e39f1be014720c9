/*
 * Connects a ViewModel to the in-process DaemonService and mirrors the daemon's state into
 * LiveData. bind() binds and starts the service; on connection this class takes the LocalBinder's
 * DeviceMonitor and messenger, registers as a client, pushes the USB filter and asks for the
 * current state. Commands go out as Messages whose what is a MessageType ordinal and whose replyTo
 * is replyMessenger. Replies arrive on the main looper in DaemonMessageHandler, which decodes them
 * for an inner listener; that listener updates the device list, state, port and LiveData, then
 * forwards to the caller's listener. unbind() unregisters and drops the connection.
 */
package com.galsario.usb.service;

import config.UsbFilterConfig;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.hardware.usb.UsbDevice;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.galsario.usb.DeviceMonitor;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Binds in-process to DaemonService and talks to it through Messengers. It mirrors daemon state,
 * the device list and the VHCI port into MutableLiveData holders and an optional DaemonListener.
 * listener may be null, and every callback site checks it.
 */
public class DaemonConnector extends ViewModel {
    private static final Logger LOGGER = LoggerFactory.getLogger("ST-DaemonService");

    private final Context context;
    private final DaemonListener listener;
    /**
     * daemonApi and daemonMessenger are set only in onServiceConnected and cleared on disconnect
     * or unbind; a non-null daemonMessenger is what isBound() and every send method test.
     */
    private DaemonCallback daemonApi;
    private Messenger daemonMessenger;
    /**
     * Stays true from bind() until unbind(), so unbindService is only called for a bind that was
     * actually requested.
     */
    private boolean bindRequested;
    /**
     * Attached as replyTo on every outgoing message, so the daemon's replies are delivered to
     * DaemonMessageHandler on the main looper.
     */
    private final Messenger replyMessenger;
    private final MutableLiveData<DaemonService.DaemonState> stateLiveData = new MutableLiveData<>();
    /**
     * Holds the text that came with the last state change passed on by the handler; it is null
     * until the first one arrives.
     */
    private String lastMessage = null;
    private final MutableLiveData<List<UsbDevice>> deviceListLiveData = new MutableLiveData<>();
    /**
     * Working list kept in step with add and remove messages; observers are only ever given fresh
     * copies of it, never this list itself.
     */
    private final List<UsbDevice> devices = new ArrayList<>();
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LOGGER.trace("");
            // The cast to LocalBinder only works because the service runs in this process and
            // hands back its own binder object.
            daemonApi = ((DaemonService.LocalBinder) service).getService();
            DeviceMonitor deviceMonitor = daemonApi.getDeviceMonitor();
            clientLiveData.postValue(deviceMonitor);
            daemonMessenger = new Messenger(daemonApi.getMessengerBinder());
            // The filter push and the state request go out only after the registration message has
            // been sent successfully on the same messenger, so they queue behind it.
            if (registerClient()) {
                pushUsbFilter();
                sendCommand(DaemonService.MessageType.C2S_GET_STATE);
            }
            if (listener != null) {
                listener.onClientChanged(deviceMonitor);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LOGGER.trace("");
            daemonApi = null;
            daemonMessenger = null;
            clientLiveData.postValue(null);
            if (listener != null) {
                listener.onServiceDisconnected();
            }
        }
    };
    private final MutableLiveData<ConnectState> refreshStateLiveData = new MutableLiveData<>();
    private final MutableLiveData<DeviceMonitor> clientLiveData = new MutableLiveData<>();
    private UsbFilterConfig usbConfig;
    /**
     * Stays -1 until the first VHCI state message reports a port.
     */
    private int port = -1;
    private final MutableLiveData<DaemonService.DaemonState> portStateLiveData = new MutableLiveData<>();

    public interface DaemonListener {
        void onServiceDisconnected();

        void onStateChanged(DaemonService.DaemonState state, String message);

        void onDeviceList(List<UsbDevice> list);

        void onDeviceRemoved(UsbDevice device);

        void onDeviceAdded(UsbDevice device);

        void onVhciState(DaemonService.DaemonState state, int port);

        void onConnectState(ConnectState state);

        void onClientChanged(DeviceMonitor deviceMonitor);
    }

    public DaemonConnector(Context context, DaemonListener listener) {
        this.context = context;
        this.listener = listener;
        // The handler runs on the main looper, so the device list is only changed on the main
        // thread. This inner listener is the handler's only consumer: it updates fields and
        // LiveData first, then forwards to the outer listener.
        replyMessenger = new Messenger(new DaemonMessageHandler(Looper.getMainLooper(), new DaemonListener() {
            @Override
            public void onDeviceList(List<UsbDevice> list) {
                LOGGER.trace("list size:{}", list.size());
                // Any device list reply ends a refresh started by refreshDevices, so the refresh
                // state goes back to IDLE here.
                refreshStateLiveData.postValue(ConnectState.IDLE);
                devices.clear();
                devices.addAll(list);
                // This local copy shadows the field, so later add and remove calls on the field
                // cannot change a list that observers already hold.
                List<UsbDevice> devices = new ArrayList<>();
                devices.addAll(list);
                deviceListLiveData.postValue(devices);
                if (listener != null) {
                    listener.onDeviceList(list);
                    listener.onConnectState(ConnectState.IDLE);
                }
            }

            @Override
            public void onServiceDisconnected() {

            }

            @Override
            public void onStateChanged(DaemonService.DaemonState state, String message) {
                stateLiveData.postValue(state);
                // Reached only when the handler's notifyState saw a new state, so the message sent
                // with a repeated state never reaches lastMessage.
                lastMessage = message;
                if (listener != null) {
                    listener.onStateChanged(state, message);
                }
            }

            @Override
            public void onDeviceRemoved(UsbDevice device) {
                if (device != null) {
                    // Removal relies on UsbDevice equality; a device that was never in the list
                    // leaves the list unchanged but is still forwarded to the listener.
                    devices.remove(device);
                    List<UsbDevice> devices = new ArrayList<>();
                    devices.addAll(DaemonConnector.this.devices);
                    deviceListLiveData.postValue(devices);
                    if (listener != null) {
                        listener.onDeviceRemoved(device);
                    }
                }
            }

            @Override
            public void onDeviceAdded(UsbDevice device) {
                if (device != null) {
                    devices.add(device);
                    List<UsbDevice> devices = new ArrayList<>();
                    devices.addAll(DaemonConnector.this.devices);
                    deviceListLiveData.postValue(devices);
                    if (listener != null) {
                        listener.onDeviceAdded(device);
                    }
                }
            }

            @Override
            public void onVhciState(DaemonService.DaemonState state, int port) {
                LOGGER.trace("state:{}, port:{}", state, port);
                portStateLiveData.postValue(state);
                DaemonConnector.this.port = port;
                if (listener != null) {
                    listener.onVhciState(state, port);
                }
            }

            // Connect state and client changes are raised by this class directly from
            // refreshDevices and the ServiceConnection, never by the handler, so these three
            // methods have empty bodies.
            @Override
            public void onConnectState(ConnectState state) {

            }

            @Override
            public void onClientChanged(DeviceMonitor deviceMonitor) {

            }
        }));
    }

    private boolean sendCommand(DaemonService.MessageType what) {
        return sendCommandWithObject(what, null);
    }

    /**
     * The port travels in arg1; the other helpers send 0 there.
     */
    private boolean sendCommandWithPort(DaemonService.MessageType what, int port) {
        return sendMessage(what, null, port);
    }

    private boolean sendCommandWithObject(DaemonService.MessageType what, Object obj) {
        return sendMessage(what, obj, 0);
    }

    private boolean registerClient() {
        LOGGER.trace("");
        return sendCommand(DaemonService.MessageType.C2S_REGISTER_CLIENT);
    }

    /**
     * Returns false when not bound or when the send throws, and a failure also shows a Toast
     * through context. what is the enum ordinal, so both sides must share the MessageType order;
     * obj is attached only when non-null.
     */
    private boolean sendMessage(DaemonService.MessageType what, Object obj, int port) {
        if (daemonMessenger != null) {
            try {
                Message message = Message.obtain(null, what.ordinal());
                if (obj != null) {
                    message.obj = obj;
                }
                message.arg1 = port;
                message.replyTo = replyMessenger;
                daemonMessenger.send(message);
                return true;
            } catch (RemoteException e) {
                Toast.makeText(context, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                LOGGER.error("Sending daemon msg, perhaps daemon is disconnected?, {}",
                        e.getLocalizedMessage());
                return false;
            }
        } else {
            return false;
        }
    }

    private static class DaemonMessageHandler extends Handler {
        /**
         * Last state forwarded; it starts as null, so the first state message always gets through.
         */
        private DaemonService.DaemonState state = null;
        private final DaemonListener listener;

        DaemonMessageHandler(Looper looper, DaemonListener listener) {
            super(looper);
            this.listener = listener;
        }

        private void handleDeviceList(@NonNull Message msg) {
            LOGGER.trace("");
            Bundle bundle = msg.getData();
            // The list is read from the "list" key of the message's data bundle.
            ArrayList<UsbDevice> list = bundle.getParcelableArrayList("list");
            if (listener != null) {
                listener.onDeviceList(list);
            }
        }

        private void handleDeviceRemoved(@NonNull Message msg) {
            UsbDevice device = (UsbDevice) msg.obj;
            if (listener != null && device != null) {
                listener.onDeviceRemoved(device);
            }
        }

        private void handleDeviceAdded(@NonNull Message msg) {
            UsbDevice device = (UsbDevice) msg.obj;
            if (listener != null && device != null) {
                listener.onDeviceAdded(device);
            }
        }

        private void handleState(@NonNull Message msg) {
            Bundle bundle = msg.getData();
            String message = bundle.getString("message");
            try {
                // arg1 carries the DaemonState ordinal; an out-of-range value throws when the
                // array is indexed, and the catch logs the error and drops the message.
                notifyState(DaemonService.DaemonState.values()[msg.arg1], message);
            } catch (Exception e) {
                LOGGER.error("Exception:\n", e);
            }
        }

        private void handleVhciState(@NonNull Message msg) {
            Bundle bundle = msg.getData();
            // Bundle.getInt returns 0 when the "port" key is missing.
            int port = bundle.getInt("port");
            try {
                DaemonService.DaemonState state = DaemonService.DaemonState.values()[msg.arg1];
                if (listener != null) {
                    listener.onVhciState(state, port);
                }
            } catch (Exception e) {
                LOGGER.error("Exception:\n", e);
            }
        }

        private void notifyState(DaemonService.DaemonState state, String message) {
            // Objects.equals copes with the initial null. For example, two S2C_STATE_CHANGED
            // messages with the same state but different text produce only one onStateChanged
            // call, carrying the first text.
            if (!Objects.equals(this.state, state)) {
                this.state = state;
                if (listener != null) {
                    listener.onStateChanged(state, message);
                }
            }
        }

        @Override
        public void handleMessage(Message msg) {
            // msg.what is used as an index into MessageType.values(); the five server-to-client
            // types are dispatched here, and any other value falls through to Handler's default
            // handling.
            DaemonService.MessageType type = DaemonService.MessageType.values()[msg.what];
            switch (type) {
                case S2C_STATE_CHANGED:
                    this.handleState(msg);
                    break;
                case S2C_VHCI_STATE_CHANGED:
                    this.handleVhciState(msg);
                    break;
                case S2C_DEVICE_ADDED:
                    this.handleDeviceAdded(msg);
                    break;
                case S2C_DEVICE_REMOVED:
                    this.handleDeviceRemoved(msg);
                    break;
                case S2C_DEVICE_LIST:
                    this.handleDeviceList(msg);
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    /**
     * Works like sendMessage, except the payload travels in the data bundle, arg1 is left unset
     * and a failure is only logged, with no Toast.
     */
    private boolean sendBundle(DaemonService.MessageType what, Bundle bundle) {
        if (daemonMessenger != null) {
            try {
                Message message = Message.obtain(null, what.ordinal());
                message.setData(bundle);
                message.replyTo = replyMessenger;
                daemonMessenger.send(message);
                return true;
            } catch (RemoteException e) {
                LOGGER.error("Sending daemon msg, perhaps daemon is disconnected?, {}",
                        e.getLocalizedMessage());
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Does nothing until a config has been set. A list that converts to null leaves its key out of
     * the bundle, and null entries are sent as 0. The send result is ignored; if the connector is
     * unbound, onServiceConnected pushes the filter again on the next connection.
     */
    private void pushUsbFilter() {
        if (usbConfig == null) {
            return;
        }

        Bundle bundle = new Bundle();
        int[] classes = UsbSupportFilter.toIntArray(usbConfig.getClasses());
        if (classes != null) {
            bundle.putIntArray("filter_class", classes);
        }
        int[] vidPids = UsbSupportFilter.toIntArray(usbConfig.getVidPids());
        if (vidPids != null) {
            bundle.putIntArray("filter_vid_pid", vidPids);
        }

        sendBundle(DaemonService.MessageType.C2S_SET_USB_FILTER, bundle);
    }

    private void unregisterClient() {
        LOGGER.trace("");
        sendCommand(DaemonService.MessageType.C2S_UNREGISTER_CLIENT);
    }

    public void recheckPermission() {
        LOGGER.trace("");
        sendCommand(DaemonService.MessageType.C2S_DEVICE_RECHECK_PERMISSION);
    }

    public void setUsbConfig(UsbFilterConfig config) {
        LOGGER.trace("config:{}", config);
        // Stores a new UsbFilterConfig built from the argument rather than the caller's instance;
        // null clears the config, so later connections push no filter.
        usbConfig = config != null ? new UsbFilterConfig(config) : null;
        pushUsbFilter();
    }

    public void startVhciServer(int port) {
        LOGGER.trace("port:{}", port);
        sendCommandWithPort(DaemonService.MessageType.C2S_START_VHCI_SERVER, port);
    }

    /**
     * Three separate sends that do not depend on each other: a failed send does not stop the later
     * ones, and the results are ignored.
     */
    public void stopAll() {
        LOGGER.trace("");
        sendCommand(DaemonService.MessageType.C2S_STOP_SERVER);
        sendCommand(DaemonService.MessageType.C2S_STOP_VHCI_SERVER);
        sendCommand(DaemonService.MessageType.C2S_SHUTDOWN);
    }

    public void stopVhciServer() {
        LOGGER.trace("");
        sendCommand(DaemonService.MessageType.C2S_STOP_VHCI_SERVER);
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public enum ConnectState {
        // no device list refresh in progress
        IDLE,
        // device list refresh requested
        REFRESHING
    }

    public MutableLiveData<DaemonService.DaemonState> getState() {
        return stateLiveData;
    }

    public MutableLiveData<List<UsbDevice>> getDeviceList() {
        return deviceListLiveData;
    }

    public MutableLiveData<ConnectState> getRefreshState() {
        return refreshStateLiveData;
    }

    public MutableLiveData<DeviceMonitor> getClient() {
        return clientLiveData;
    }

    public int getPort() {
        return port;
    }

    public MutableLiveData<DaemonService.DaemonState> getPortState() {
        return portStateLiveData;
    }

    /**
     * Becomes true only once onServiceConnected has run, not directly after bind().
     */
    public boolean isBound() {
        return daemonMessenger != null;
    }

    /**
     * Unregistering has to happen before daemonMessenger is cleared, because sendCommand needs it.
     * Android does not call onServiceDisconnected after unbindService, so this method clears the
     * handles and notifies the listener itself. It is synchronized with bind().
     */
    public synchronized void unbind() {
        LOGGER.trace("");
        if (daemonMessenger != null) {
            unregisterClient();
        }
        if (bindRequested) {
            bindRequested = false;
            context.unbindService(serviceConnection);
        }
        daemonMessenger = null;
        daemonApi = null;
        clientLiveData.postValue(null);
        if (listener != null) {
            listener.onServiceDisconnected();
        }
    }

    public synchronized void bind() {
        LOGGER.trace("");
        // Returns early once a connection is established.
        if (isBound()) {
            return;
        }

        Intent serviceIntent = new Intent(context, DaemonService.class);
        // BIND_ABOVE_CLIENT ranks the service above this client. startService also puts the
        // service in the started state, which keeps it alive after the binding is dropped until it
        // is stopped.
        context.bindService(serviceIntent, serviceConnection, Context.BIND_ABOVE_CLIENT);
        bindRequested = true;
        context.startService(serviceIntent);
    }

    public void requestState() {
        LOGGER.trace("");
        sendCommand(DaemonService.MessageType.C2S_GET_STATE);
    }

    public void refreshDevices() {
        LOGGER.trace("");
        // REFRESHING is set before sending, and an S2C_DEVICE_LIST reply or a dropped send sets
        // IDLE again.
        refreshStateLiveData.postValue(ConnectState.REFRESHING);
        // sent is false when unbound or when the send threw a RemoteException.
        boolean sent = sendCommand(DaemonService.MessageType.C2S_DEVICE_LIST);
        if (listener != null) {
            listener.onConnectState(ConnectState.REFRESHING);
        }
        if (!sent) {
            refreshStateLiveData.postValue(ConnectState.IDLE);
            if (listener != null) {
                listener.onConnectState(ConnectState.IDLE);
            }
        }
    }
}

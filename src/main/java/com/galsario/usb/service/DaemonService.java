/*
 * Runs an Android service that starts a native USB daemon, watches USB attach and detach, asks the
 * user for device permission one device at a time, and passes opened device descriptors to the
 * daemon through a UsbDaemonSocket. Client requests arrive as Messenger messages on the main
 * thread through IncomingHandler. Starting and stopping the daemon and attaching or detaching
 * devices run on a HandlerThread through WorkerHandler. On the main thread, enumeration compares
 * the UsbManager list with currentDevices and routes each change to the worker or to the
 * permission queue. Results go back to every registered client Messenger as S2C messages keyed by
 * MessageType ordinal, and to an optional plugin host. A separate VHCI server is started and
 * stopped on the main thread and reports its own state and port.
 */
package com.galsario.usb.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.widget.Toast;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.core.content.ContextCompat;

import com.galsario.usb.DeviceMonitor;
import com.galsario.usb.SRUsbJNI;
import com.galsario.usb.SRUsbServerJNI;

import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements DaemonCallback so in-process clients bound through LocalBinder can reach the
 * Messenger binder and the shared DeviceMonitor.
 */
public class DaemonService extends Service implements DaemonCallback {

  /**
   * Bundle key of the ParcelableArrayList of in-use devices in an S2C_DEVICE_LIST reply.
   */
  public static final String EXTRA_LIST = "list";

  /**
   * Bundle key of the one-shot text attached to an S2C_STATE_CHANGED notification; it is absent
   * when no message is pending.
   */
  public static final String EXTRA_MESSAGE = "message";

  /**
   * Bundle key of the VHCI server port in S2C_VHCI_STATE_CHANGED; it holds the value the server
   * start returned, which is negative on failure.
   */
  public static final String EXTRA_PORT = "port";

  /**
   * Bundle key of an int array of device classes for C2S_SET_USB_FILTER; when it is absent, the
   * current class setting is kept.
   */
  public static final String EXTRA_FILTER_CLASS = "filter_class";

  /**
   * Bundle key of an int array for C2S_SET_USB_FILTER, converted by UsbSupportFilter.toIdPairList
   * into the whitelist; when it is absent, the whitelist is kept.
   */
  public static final String EXTRA_FILTER_VID_PID = "filter_vid_pid";

  /**
   * Used for both the native daemon (state) and the VHCI server (serverState); ordinals are sent
   * to clients as arg1, so the constant order matters to receivers.
   */
  public enum DaemonState {
    UNKNOWN,
    STOPPED,
    STARTING,
    STARTED,
    ERROR;

    public boolean isError() {
      return ERROR == this;
    }

    /**
     * Only idle states let a start proceed: a start call in STARTING, STARTED or ERROR returns
     * without doing anything.
     */
    public boolean isIdle() {
      return UNKNOWN == this || STOPPED == this;
    }

    public boolean isStarted() {
      return STARTED == this;
    }

    public boolean isStarting() {
      return STARTING == this;
    }
  }

  private static final String TAG = "galsario-daemon";
  /**
   * C2S: register client messenger
   * C2S: unregister client messenger
   * C2S: request state
   * C2S: start usb server
   * C2S: stop usb server
   * C2S: start vhci server
   * C2S: stop vhci server
   * C2S: request shutdown local-server
   * C2S: request usbDevice list
   * C2S: check pending device permission requests
   * S2C: state has been changed
   * S2C: device list has been returned
   * S2C: device added
   * S2C: device removed
   * S2C: vhci state has been changed
   * C2S: set usb filter
   */
  public enum MessageType {
    /**
     * msg.what carries these ordinals in both directions, so the order of the constants is the
     * wire format; inserting or reordering changes what existing clients send and receive.
     */
    C2S_REGISTER_CLIENT,
    C2S_UNREGISTER_CLIENT,
    C2S_GET_STATE,
    C2S_START_SERVER,
    C2S_STOP_SERVER,
    C2S_START_VHCI_SERVER,
    C2S_STOP_VHCI_SERVER,
    C2S_SHUTDOWN,
    C2S_DEVICE_LIST,
    C2S_DEVICE_RECHECK_PERMISSION,
    /**
     * STATE_CHANGED and VHCI_STATE_CHANGED put a state ordinal in arg1, DEVICE_ADDED and
     * DEVICE_REMOVED carry the UsbDevice as obj, and DEVICE_LIST carries a bundle under
     * EXTRA_LIST.
     */
    S2C_STATE_CHANGED,
    S2C_DEVICE_LIST,
    S2C_DEVICE_ADDED,
    S2C_DEVICE_REMOVED,
    S2C_VHCI_STATE_CHANGED,
    /**
     * Placed after the S2C values, so its ordinal is 15.
     */
    C2S_SET_USB_FILTER
  }

  /**
   * Action of the PendingIntent passed to UsbManager.requestPermission; the grant result returns
   * to permissionReceiver as a broadcast with this action.
   */
  private static final String USB_PERMISSION_ACTION = "com.galsario.usb.USB_PERMISSION";

  private static final Logger LOG = LoggerFactory.getLogger("ST-USB-Daemon");

  /**
   * What codes for WorkerHandler only; they are separate from MessageType and stay inside the
   * process.
   */
  private static final int MSG_START = 1;

  private static final int MSG_STOP = 2;

  private static final int MSG_ATTACH = 3;

  private static final int MSG_DETACH = 4;

  /**
   * Volatile because both are assigned on the main thread in onCreate and read from the worker
   * thread.
   */
  private volatile Looper workerLooper;

  private volatile Handler workerHandler;

  /**
   * Written by startUsbDaemon and stopUsbDaemon on the worker thread; read on the main thread by
   * notifyState and on the worker by handleAttach and handleDetach.
   */
  @NonNull
  private DaemonState state = DaemonState.UNKNOWN;

  private SRUsbJNI jni;

  private DeviceMonitor deviceMonitor;

  /**
   * save current enumerated devices.
   */
  private final ArrayList<UsbDevice> currentDevices = new ArrayList<>();

  /**
   * using connections for plug device
   */
  private final Map<String, UsbDeviceConnection> inUseConnections = new ConcurrentHashMap<>();

  /**
   * Lets the unregister methods skip a receiver that was never registered.
   */
  private boolean usbReceiverRegistered = false;

  private boolean permissionReceiverRegistered = false;

  /**
   * One-shot text for the next state notification; notifyState sends it to every client and then
   * clears it.
   */
  private String pendingMessage = null;

  /**
   * Decides which devices are ignored (blacklisted) and which get a permission request
   * (supported); seeded in onCreate and changed by C2S_SET_USB_FILTER.
   */
  private final UsbSupportFilter deviceFilter = new UsbSupportFilter();

  /**
   * FIFO of devices waiting for the user's permission; the head is the device whose request is
   * outstanding, and it stays queued until permissionReceiver gets its result.
   */
  private final Queue<UsbDevice> permissionQueue = new LinkedList<>();

  /**
   * Runs on the main looper and holds the service weakly; once the service is collected, messages
   * are dropped.
   */
  static class IncomingHandler extends Handler {
    private final WeakReference<DaemonService> serviceRef;

    IncomingHandler(Looper looper, DaemonService daemonService) {
      super(looper);
      serviceRef = new WeakReference<>(daemonService);
    }

    @Override
    public void handleMessage(@NonNull Message msg) {
      DaemonService service = serviceRef.get();
      if (service == null) return;

      // what must be a MessageType ordinal; a value outside 0..15 throws here, before the switch.
      MessageType msgType = MessageType.values()[msg.what];
      switch(msgType) {
        case C2S_REGISTER_CLIENT:
          service.handleRegisterClient(msg);
          break;

        case C2S_UNREGISTER_CLIENT:
          service.handleUnregisterClient(msg);
          break;

        case C2S_GET_STATE:
          service.notifyState();
          break;

        case C2S_SHUTDOWN:
          service.stopSelf();
          break;

        case C2S_DEVICE_LIST:
          service.handleDeviceList(msg);
          // The list reply is sent before the rescan, so it reflects the connections in use when
          // the request arrived.
          service.scanDevices();
          break;

        case C2S_DEVICE_RECHECK_PERMISSION:
          service.scanDevices();
          break;

        case C2S_START_SERVER:
          // Dropping a queued MSG_START first collapses repeated start requests into one.
          service.workerHandler.removeMessages(MSG_START);
          service.workerHandler.obtainMessage(MSG_START).sendToTarget();
          break;

        case C2S_STOP_SERVER:
          // Clears every pending worker message and callback, including queued attaches, detaches
          // and the delayed listener start, so the stop is the next worker task.
          service.workerHandler.removeCallbacksAndMessages(null);
          service.workerHandler.obtainMessage(MSG_STOP).sendToTarget();
          break;

        case C2S_START_VHCI_SERVER:
          // Runs on the main thread, not the worker; arg1 is the requested port.
          service.startVhciServer(msg.arg1);
          break;

        case C2S_STOP_VHCI_SERVER:
          service.stopVhciServer();
          break;

        case C2S_SET_USB_FILTER:
          service.handleSetFilter(msg);
          break;

        default:
          LOG.error("[UsbDaemon] Unknown handled message:{}", msgType);
          super.handleMessage(msg);
          break;
      }
    }
  }

  private final class WorkerHandler extends Handler {
    public WorkerHandler(Looper looper) {
      super(looper);
    }

    /**
     * Acts only while the daemon is STARTED; a device arriving in any other state is logged and
     * not retried here.
     */
    @WorkerThread
    private void handleAttach(UsbDevice device) {
      LOG.trace("");
      if (device == null) return;
      if (state.isStarted()) {
        String speed = UsbDeviceUtils.getUsbSpeed(device);
        openDevice(device, speed);
      } else {
        LOG.warn("[UsbDaemon] daemon haven't started, skip it");
      }
    }

    /**
     * Acts only for a device with an open connection in inUseConnections. If the socket confirms
     * the removal, the connection is closed, unmapped and reported 50 ms later on this worker;
     * otherwise it stays mapped until closeConnections runs.
     */
    @WorkerThread
    private void handleDetach(UsbDevice device) {
      LOG.trace("");
      if (device == null) return;
      if (!state.isStarted()) return;
      if (!inUseConnections.containsKey(device.getDeviceName())) return;
      try (UsbDaemonSocket daemonSocket = new UsbDaemonSocket()) {
        if (daemonSocket.removeDevice(device)) {
          DaemonService.this.workerHandler.postDelayed(() -> {
            UsbDeviceConnection connection = inUseConnections.remove(device.getDeviceName());
            if (connection != null) {
              connection.close();
            }
            notifyDeviceRemoved(device);
          }, 50);
        }
      }

    }

    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case MSG_ATTACH:
          handleAttach((UsbDevice) msg.obj);
          break;
        case MSG_DETACH:
          handleDetach((UsbDevice) msg.obj);
          break;
        case MSG_START: {
          DaemonService.this.startUsbDaemon();
          break;
        }
        case MSG_STOP: {
          DaemonService.this.stopUsbDaemon();
          break;
        }
        default:
          break;
      }
    }
  }

  /**
   * On a grant the device is attached on the worker. Granted or not, the device then leaves the
   * queue and the next head is requested, so requests go out one at a time. A result without a
   * device shows a toast and leaves the queue unchanged.
   */
  private final BroadcastReceiver permissionReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

      if (USB_PERMISSION_ACTION.equals(action)) {
        if (device == null) {
          Toast.makeText(getApplicationContext(), "Failed to retrieve selected device", Toast.LENGTH_LONG).show();
          return;
        }

        boolean permission = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);
        LOG.trace("[UsbDaemon] usb device:{} permission grant:{}", device.getProductName(), permission);

        if (permission) {
          // Use background threads to create VHCI sockets
          workerHandler.obtainMessage(MSG_ATTACH, device).sendToTarget();
        } else {
          LOG.warn("[UsbDaemon] usbPermission received NOT granted, device:{}", device.getProductName());
        }
        permissionQueue.remove(device);
        issuePermissionRequest();
      } else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {

      }
    }
  };

  /**
   * Attach and detach both trigger a full re-enumeration, which finds the change by comparing with
   * currentDevices rather than reading the device from the intent.
   */
  private final BroadcastReceiver usbReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      LOG.info("[UsbDaemon] usb action:{}", action);
      if (action != null) {
        if (action.equals(UsbManager.ACTION_USB_DEVICE_ATTACHED)) {
          reenumerateDevices();
        } else if (action.equals(UsbManager.ACTION_USB_DEVICE_DETACHED)) {
          reenumerateDevices();
        }
      }
    }
  };

  /**
   * Runs on the main thread after the daemon starts. Stale connections close first. The permission
   * receiver is registered before enumeration so it catches results of requests made during
   * enumeration; the attach/detach receiver comes last.
   */
  private void startListening() {
    LOG.trace("");
    closeConnections();

    registerPermissionReceiver();
    reenumerateDevices();
    registerUsbReceiver();
  }

  /**
   * Undoes startListening in reverse order; clearing currentDevices makes the next enumeration
   * treat every present device as newly plugged.
   */
  private void stopListening() {
    LOG.trace("");
    closeConnections();
    unregisterUsbReceiver();
    unregisterPermissionReceiver();
    currentDevices.clear();
  }

  /**
   * Each array is optional, and a missing one keeps that part of the filter. The rescan then
   * queues permission requests for devices the new filter supports.
   */
  @MainThread
  private void handleSetFilter(Message msg) {
    if (msg != null) {
      Bundle data = msg.getData();
      if (data != null) {
        int[] classList = data.getIntArray(EXTRA_FILTER_CLASS);
        if (classList != null) {
          deviceFilter.setClasses(UsbSupportFilter.toIntegerList(classList));
        }
        int[] idPairList = data.getIntArray(EXTRA_FILTER_VID_PID);
        if (idPairList != null) {
          deviceFilter.setWhitelist(UsbSupportFilter.toIdPairList(idPairList));
        }
        LOG.info("[UsbDaemon] usb filter updated:{}", deviceFilter);
        scanDevices();
      }
    }
  }

  /**
   * Removes one occurrence of the reply messenger; a messenger that was never registered is
   * ignored.
   */
  private void handleUnregisterClient(Message msg) {
    clientMessengers.remove(msg.replyTo);
  }

  private void reportNoUsbService() {
    String msg = "No USB Service! Does your Android device support USB Host?";
    LOG.error("[UsbDaemon] {}", msg);
    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
  }

  /**
   * setPackage makes the result broadcast explicit to this app. FLAG_MUTABLE lets the system add
   * EXTRA_DEVICE and EXTRA_PERMISSION_GRANTED. The same request code and intent are used for every
   * device.
   */
  private void requestPermission (UsbDevice device) {
    LOG.trace("");
    final UsbManager usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
    if (usbManager == null) {
      reportNoUsbService();
      return;
    }
    Intent intent = new Intent(USB_PERMISSION_ACTION);
    intent.setPackage(getPackageName());
    PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_MUTABLE);
    usbManager.requestPermission(device, pendingIntent);
    LOG.debug("[UsbDaemon]request permission for device:{}", device.getProductName());
  }

  /**
   * Uses the plain registerReceiver overload for the system attach and detach broadcasts.
   */
  private void registerUsbReceiver() {
    IntentFilter filter = new IntentFilter();
    filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
    filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
    registerReceiver(usbReceiver, filter);
    usbReceiverRegistered = true;
  }

  private void registerPermissionReceiver() {
    IntentFilter filter = new IntentFilter(USB_PERMISSION_ACTION);
    // Registered as not exported, so other apps cannot send this action to this receiver.
    ContextCompat.registerReceiver(this, permissionReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    permissionReceiverRegistered = true;
  }

  /**
   * Static, so registrations are shared by every instance in the process and outlive onDestroy.
   * Copy-on-write lets the notify loops remove a dead messenger while iterating, because each loop
   * walks a snapshot.
   */
  private static final CopyOnWriteArrayList<Messenger> clientMessengers = new CopyOnWriteArrayList< >();

  /**
   * Each client gets its own Message, because a Message cannot be sent twice. The UsbDevice
   * travels as obj, which can cross processes because it is Parcelable.
   */
  private void notifyDeviceAdded(final UsbDevice device) {
    LOG.debug("[UsbDaemon] add device:{}", UsbDeviceUtils.describeDevice(device));
    if (device != null) {
      for (Messenger msgr : clientMessengers) {
        final Message ntfMessage = Message.obtain(null, MessageType.S2C_DEVICE_ADDED.ordinal(), device);
        try {
          msgr.send(ntfMessage);
        } catch (RemoteException e) {
          // The client process is gone, so its messenger is dropped
          clientMessengers.remove(msgr);
        }
      }
    }
  }

  private void notifyDeviceRemoved(final UsbDevice device) {
    LOG.warn("[UsbDaemon] remove device:{}", UsbDeviceUtils.describeDevice(device));
    if (device != null) {
      for (Messenger msgr : clientMessengers) {
        final Message ntfMessage = Message.obtain(null, MessageType.S2C_DEVICE_REMOVED.ordinal(), device);
        try {
          msgr.send(ntfMessage);
        } catch (RemoteException e) {
          // The client process is gone, so its messenger is dropped
          clientMessengers.remove(msgr);
        }
      }
    }
  }

  /**
   * arg1 is serverState's ordinal, and EXTRA_PORT is the last port stored by setServerState;
   * stopVhciServer leaves that port unchanged.
   */
  private void notifyVhciState() {
    for (final Messenger msgr : clientMessengers) {
      final Message ntf = Message.obtain(null, MessageType.S2C_VHCI_STATE_CHANGED.ordinal(), serverState.ordinal(), 0);
      Bundle bundle = new Bundle();
      bundle.putInt(EXTRA_PORT, port);
      ntf.setData(bundle);
      try {
        msgr.send(ntf);
      } catch (RemoteException e) {
        // The client process is gone, so its messenger is dropped
        clientMessengers.remove(msgr);
      }
    }
  }

  /**
   * Also answers C2S_GET_STATE, so a state query goes to every client, not only the one that
   * asked. The plugin host is told first. pendingMessage is cleared afterwards even when no client
   * is registered.
   */
  private void notifyState() {
    if (pluginHost != null){
      pluginHost.onState(state);
    }
    for (final Messenger msgr : clientMessengers) {
      final Message ntf = Message.obtain(null, MessageType.S2C_STATE_CHANGED.ordinal(), state.ordinal(), 0);
      if (pendingMessage != null) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_MESSAGE, pendingMessage);
        ntf.setData(bundle);
      }
      try {
        msgr.send(ntf);
      } catch (RemoteException e) {
        // The client process is gone, so its messenger is dropped
        clientMessengers.remove(msgr);
      }
    }
    pendingMessage = null;
  }

  /**
   * With a previous {A, B} and a new {B, C}: A goes to the worker as MSG_DETACH, C goes to
   * handleDevicePlugged, B is left alone, queued requests for absent devices are dropped, and
   * currentDevices becomes {B, C}.
   */
  @MainThread
  private void reenumerateDevices() {
    LOG.trace("");
    final UsbManager usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
    if (usbManager == null) {
      reportNoUsbService();
      return;
    }

    final HashMap<String, UsbDevice> list = usbManager.getDeviceList();
    LOG.info("[UsbDaemon] reenumerate UsbManager list size:{}", list.size());

    // Inspect the current list against the previous list (currentDevices) and
    // notify that a USB detach has occurred for any devices that are no longer present.

    for (UsbDevice device : currentDevices) {
      if (!list.containsValue(device)) {
        workerHandler.obtainMessage(MSG_DETACH, device).sendToTarget();
      }
    }

    for (UsbDevice device : list.values()) {
      if (currentDevices.contains(device)) {

      } else {
        handleDevicePlugged(device);
      }
    }

    // Queued requests for unplugged devices are dropped so issuePermissionRequest never asks for
    // an absent device; removal goes through the iterator because the queue is being walked.
    Iterator<UsbDevice> iterator = permissionQueue.iterator();
    while (iterator.hasNext()) {
      UsbDevice device = iterator.next();
      if (!list.containsValue(device)) {
        iterator.remove();
        LOG.trace("Remove permissionRequestQueue:{}", permissionQueue.size());
      }
    }

    // Copy the result
    currentDevices.clear();
    // The snapshot is replaced only after plugging, so handleDevicePlugged still sees the old
    // list.
    currentDevices.addAll(list.values());
  }

  /**
   * Asks only for the head, which stays queued until its result arrives. If the head is not in
   * currentDevices, nothing is requested now; the next result, scan or filter update calls this
   * again.
   */
  @MainThread
  private void issuePermissionRequest() {
    LOG.trace("pending size:{}, currentDevices size:{}", permissionQueue.size(), currentDevices.size());
    if (permissionQueue.isEmpty()) {
      return;
    }
    UsbDevice device = permissionQueue.peek();
    if (device == null) {
      return;
    }
    if (currentDevices.contains(device)) {
      requestPermission(device);
    } else {
      LOG.warn("[UsbDaemon] Device hasn't enumerated yet, skip issue permission");
    }
  }

  /**
   * Notifies only on a real change; when the state repeats, nothing is sent and the message is
   * discarded.
   */
  private void setState(DaemonState newState, String message) {
    if (state != newState) {
      LOG.trace("state:{}", newState);
      state = newState;
      pendingMessage = message;
      notifyState();
    }
  }

  /**
   * Stores the port with the state; as with setState, an unchanged state neither notifies nor
   * updates the port.
   */
  private void setServerState(DaemonState newState, int port) {
    if (serverState != newState) {
      LOG.trace("state:{}", newState);
      serverState = newState;
      this.port = port;
      notifyVhciState();
    }
  }

  private void sleepQuietly(final int millis) {
    try {
      Thread.sleep(millis);
    } catch (InterruptedException ignored) {
    }
  }

  /**
   * Runs on the worker and is synchronized with the other start and stop methods. Only UNKNOWN or
   * STOPPED can start, and clients see STARTING, then STARTED or ERROR. After a successful start,
   * the DeviceMonitor gets the JNI one second later on the worker, then listening begins on the
   * main thread.
   */
  @WorkerThread
  private synchronized void startUsbDaemon() {
    LOG.trace("");
    if (state.isStarted()) {
      return;
    }
    if (!state.isIdle()) {
      return;
    }
    setState(DaemonState.STARTING, null);
    if (jni == null) {
      jni = SRUsbJNI.getInstance(getApplicationContext());
    }
    boolean bOK = jni.start();
    setState(bOK ? DaemonState.STARTED : DaemonState.ERROR, null);
    if (!bOK) return;
    // Start listening for the appropriate events
    this.workerHandler.postDelayed(() -> {
      if (deviceMonitor != null) {
        deviceMonitor.setUsbJni(jni);
      }
      new Handler(Looper.getMainLooper()).post(this::startListening);
    }, 1000);
  }

  /**
   * VHCI server state, changed on the main thread by startVhciServer and stopVhciServer.
   */
  @NonNull
  private DaemonState serverState = DaemonState.UNKNOWN;

  /**
   * Stays -1 until setServerState stores a port.
   */
  private int port = -1;
  private SRUsbServerJNI serverJni;
  /**
   * The native start returns the local port, or a negative value on failure. The STARTING notice
   * carries the requested port and the final notice the returned value, so a failure returning -1
   * gives ERROR with port -1. On success the DeviceMonitor becomes the server's monitor and event
   * listener.
   */
  private synchronized void startVhciServer(int port) {
    LOG.trace("port:{}", port);
    if (serverState.isStarted()) {
      return;
    }
    if (!serverState.isIdle()) {
      return;
    }
    setServerState(DaemonState.STARTING, port);
    if (serverJni == null) {
      serverJni = SRUsbServerJNI.getInstance();
    }
    int localPort = serverJni.start(port);
    boolean bOK = localPort >= 0;
    if (bOK) {
      serverJni.setDeviceMonitor(deviceMonitor);
      serverJni.setEventListener(deviceMonitor);
    }
    setServerState(bOK ? DaemonState.STARTED : DaemonState.ERROR, localPort);
  }

  /**
   * An exception from unregistering is logged and the flag is still cleared, so a later call does
   * not retry.
   */
  private void unregisterUsbReceiver() {
    if (usbReceiverRegistered) {
      try {
        unregisterReceiver(usbReceiver);
      } catch (Exception e) {
        LOG.error("[UsbDaemon] stopUsbDeviceListening receiver exception:{}", e.getMessage());
      }
      usbReceiverRegistered = false;
    }
  }

  private void unregisterPermissionReceiver() {
    if (permissionReceiverRegistered) {
      try {
        unregisterReceiver(permissionReceiver);
      } catch (Exception e) {
        LOG.error("[UsbDaemon] stopUsbPermissionListening receiver exception:{}", e.getMessage());
      }
      permissionReceiverRegistered = false;
    }
  }

  /**
   * Returns unless the state is STARTED. STOPPED is set and broadcast right away from this thread,
   * while the receivers are removed later on the main thread.
   */
  private synchronized void stopUsbDaemon() {
    LOG.trace("+");
    if (state.isIdle() || !state.isStarted()) {
      LOG.trace("-");
      return;
    }
    if (jni != null) {
      jni.stop();
      if (deviceMonitor != null) {
        deviceMonitor.setUsbJni(null);
      }
    }
    new Handler(Looper.getMainLooper()).post(this::stopListening);
    setState(DaemonState.STOPPED, null);
    LOG.trace("-");
  }

  /**
   * Returns unless serverState is STARTED. It writes serverState directly rather than through
   * setServerState, then notifies clients with the previous port.
   */
  private synchronized void stopVhciServer() {
    LOG.trace("+");
    if (serverState.isIdle() || !serverState.isStarted()) {
      LOG.trace("-");
      return;
    }
    if (serverJni != null) {
      serverJni.stop();
      serverState = DaemonState.STOPPED;
      serverJni.setDeviceMonitor(null);
      serverJni.setEventListener(null);
    }
    notifyVhciState();
    LOG.trace("-");
  }

  /**
   * An exception while closing ends the loop, but the map is cleared anyway, so every entry is
   * dropped whether or not its connection closed.
   */
  private void closeConnections() {
    LOG.trace("");
    try {
      for (final UsbDeviceConnection conn : inUseConnections.values()) {
        if (conn != null) {
          conn.close();
        }
      }
    } catch (final Exception ee) {
      final Logger log = LOG;
      log.warn("[UsbDaemon] clearInUseArray exception:\n", ee);
    }
    inUseConnections.clear();
  }

  /**
   * Blacklisted devices are ignored first. A device that already has permission is attached on the
   * worker at once. Otherwise a supported device is queued once and requested only if it is now
   * the head.
   */
  @MainThread
  private void handleDevicePlugged(UsbDevice device) {
    LOG.trace("device:{}", device);
    if (deviceFilter.isBlacklisted(device)) {
      return;
    }
    UsbManager usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
    if (usbManager == null) {
      reportNoUsbService();
      return;
    }
    if (usbManager.hasPermission(device)) {
      // Use background threads to create VHCI sockets
      workerHandler.obtainMessage(MSG_ATTACH, device).sendToTarget();
      return;
    }
    if (deviceFilter.isSupported(device)) {
      if (!permissionQueue.contains(device)) {
        permissionQueue.add(device);
      }
      if (device.equals(permissionQueue.peek())) {
        requestPermission(device);
      }
    } else {
      LOG.warn("[UsbDaemon] Device handleDevicePlugged not support device:{}", device.getProductName());
    }
  }

  /**
   * Scans existing devices in USB Manager
   */
  @MainThread
  private void scanDevices() {
    // Queues each supported device that lacks permission and is not already queued, then requests
    // the head. Devices that already have permission are skipped; enumeration handles attaching
    // them.
    LOG.trace("");
    UsbManager usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
    if (usbManager == null) {
      reportNoUsbService();
      return;
    }
    final HashMap<String, UsbDevice> list = usbManager.getDeviceList();
    for (UsbDevice device : list.values()) {
      if (usbManager.hasPermission(device)) {
        continue;
      }
      if (permissionQueue.contains(device)) {
        continue;
      }
      if (deviceFilter.isSupported(device)) {
        permissionQueue.add(device);
      }
    }
    issuePermissionRequest();
  }

  /**
   * Replies only to the sender, matching device names between open connections and UsbManager's
   * current list. A missing replyTo means no reply, and a failed send is ignored.
   */
  @MainThread
  private void handleDeviceList(Message msg) {
    LOG.trace("");
    if ((msg == null) || (msg.replyTo == null)) {
      return;
    }

    UsbManager usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
    if (usbManager == null) {
      reportNoUsbService();
      return;
    }

    final HashMap<String, UsbDevice> list = usbManager.getDeviceList();
    final ArrayList<UsbDevice> foundDevices = new ArrayList<UsbDevice>();

    // Only return the devices that we care about...
    for(String deviceName : inUseConnections.keySet()) {
      UsbDevice device = list.get(deviceName);
      if (device != null) {
        foundDevices.add(device);
      }
    }

    final Bundle responseBundle = new Bundle();
    responseBundle.putParcelableArrayList(EXTRA_LIST, foundDevices);
    Message responseMsg = Message.obtain(null, MessageType.S2C_DEVICE_LIST.ordinal());
    responseMsg.setData(responseBundle);
    try {
      msg.replyTo.send(responseMsg);
    } catch (RemoteException e) {

    }
  }

  /**
   * There is no duplicate check, so a messenger added twice receives every notification twice.
   */
  private void handleRegisterClient(Message msg) {
    Messenger replyMessenger = msg.replyTo;
    clientMessengers.add(replyMessenger);
  }

  /**
   * Open a given USB device
   * @param device UsbDevice to open
   */
  @WorkerThread
  void openDevice(UsbDevice device,String speed) {
    // Called from handleAttach on the worker. With no speed given, the speed is read from the
    // device descriptors. If addDevice succeeds, the connection is stored under the device name
    // and clients are told; on failure or IOException it is closed.
    LOG.trace("speed:{}", speed);
    if (device == null) return;
    UsbManager usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
    if (usbManager == null) {
      reportNoUsbService();
      return;
    }
    UsbDeviceConnection connection = usbManager.openDevice(device);
    if (connection == null) {
      LOG.error("[UsbDaemon] add device failed, Could not open device connection == null, perhaps device now unplugged?");
      return;
    }
    if (speed ==null||speed.isEmpty()){
       speed = UsbDeviceUtils.getSpeedFromDescriptors(connection);
      LOG.warn("[UsbDaemon] add device, guess speed:{}", speed);
    }
    boolean okAdded = false;
    try(UsbDaemonSocket daemonSocket = new UsbDaemonSocket()) {
      // adoptFd wraps the connection's descriptor; detachFd gives it back, so closing
      // pfd does not close the descriptor that the connection still owns.
      try (final ParcelFileDescriptor pfd = ParcelFileDescriptor.adoptFd(connection.getFileDescriptor())) {
        okAdded = daemonSocket.addDevice(device, speed, new FileDescriptor[]{pfd.getFileDescriptor()}, connection.getRawDescriptors());
        pfd.detachFd();
      } catch (IOException e) {
        // The connection is closed below when the device was not added
      }
    }
    if (okAdded) {
      inUseConnections.put(device.getDeviceName(), connection);
      notifyDeviceAdded(device);
    } else {
      connection.close();
    }
  }

  /**
   * Optional callback from an Application that implements ServiceCallbackProvider; it receives the
   * service in onCreate and every state through notifyState.
   */
  @Nullable
  private ServiceCallback pluginHost;

  /**
   * Gives local clients the Messenger binder, because onBind returns the LocalBinder instead.
   */
  @Override
  public IBinder getMessengerBinder() {
    return messenger.getBinder();
  }

  @Override
  public DeviceMonitor getDeviceMonitor(){
    return deviceMonitor;
  }

  /**
   * In-process binder that exposes the service as a DaemonCallback.
   */
  public class LocalBinder extends android.os.Binder {
    public DaemonCallback getService() {
      return DaemonService.this;
    }
  }

  private final LocalBinder binder = new LocalBinder();

  @Override
  public IBinder onBind(Intent intent) {
    return binder;
  }

  /**
   * Built during construction on the main looper, so client requests run on the main thread in
   * arrival order.
   */
  private final Messenger messenger = new Messenger(new IncomingHandler(Looper.getMainLooper(),this));

  /**
   * Seeds the filter with one fixed id pair, wires the optional plugin host and creates the shared
   * DeviceMonitor. It then starts the worker thread and queues MSG_START, so the daemon starts
   * without any client request.
   */
  @Override
  public void onCreate() {
    LOG.trace("");
    deviceFilter.addWhitelist(0x0bda, 0x8153);

    if (getApplication() instanceof ServiceCallback.ServiceCallbackProvider) {
      ServiceCallback.ServiceCallbackProvider pluginHostClient = (ServiceCallback.ServiceCallbackProvider)getApplication();
      pluginHost = pluginHostClient.getCallback();
      if (pluginHost != null) {
        pluginHost.onService(this);
      }
    }
    deviceMonitor = new DeviceMonitor();

    LOG.info("[UsbDaemon] onCreate");
    final HandlerThread workerThread = new HandlerThread("UsbDaemonThread");
    workerThread.start();
    workerLooper = workerThread.getLooper();
    workerHandler = new WorkerHandler(workerLooper);
    workerHandler.obtainMessage(MSG_START).sendToTarget();
  }

  /**
   * START_STICKY asks the system to recreate the service after it is killed, and onCreate then
   * starts the daemon again.
   */
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    return START_STICKY;
  }

  /**
   * MSG_STOP is queued before quitSafely, which still delivers messages already due, so the daemon
   * stop runs, while delayed ones are dropped. stopListening then runs here directly; the copy
   * that stopUsbDaemon posts finds both receiver flags already cleared.
   */
  @Override
  public void onDestroy() {
    LOG.trace("+");
    LOG.info("[UsbDaemon] onDestroy");
    workerLooper.getThread();
    workerHandler.obtainMessage(MSG_STOP).sendToTarget();
    stopVhciServer();
    workerLooper.quitSafely();
    stopListening();

    LOG.trace("-");
  }
}

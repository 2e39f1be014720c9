/*
 * Shows a full-screen dialog that lists the local USB devices and the devices redirected into
 * remote sessions, and lets the user attach or release a device and toggle auto redirection for
 * it. The fragment gets its services in onCreate, its session id from its arguments and its
 * session from an activity-scoped SessionViewModel. Each session starts observeSession, which
 * watches controller availability and then that session's ready state. Those LiveData emissions
 * pick a UsbState through UsbStateController.setState, and the state's onEnter sets view
 * visibility and starts observing device lists. Clicks go through the controller to the current
 * state, and request results come back through the attach and detach observers, which show
 * progress and error dialogs.
 */
package com.galsario.remote.usb;

import com.galsario.remote.R;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.galsario.remote.AppContext;
import com.galsario.remote.SettingsAccessor;
import com.galsario.remote.dialog.CommonDialog;
import com.galsario.remote.dialog.WindowUtils;
import com.galsario.remote.session.SessionViewModel;
import com.galsario.remote.session.builder.Session;
import com.galsario.remote.session.builder.SessionDesktop;
import com.galsario.remote.usb.adapter.AdapterEntry;
import com.galsario.remote.usb.adapter.AttachedDeviceAdapter;
import com.galsario.remote.usb.adapter.LocalDeviceAdapter;
import com.galsario.remote.usb.adapter.SessionDeviceGroup;
import com.galsario.remote.utils.LocaleUtils;
import com.galsario.usb.UsbDeviceInfo;

import databinding.FragmentUsbRedirectionBinding;
import config.UsbFilterConfig;
import request.UsbDeviceListEvent;
import request.UsbRequestResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The fragment owns the binding and the services, and the inner controller reaches them through
 * getters, so a state holds no view reference and always reads the binding that is current after a
 * rebuild.
 */
public class UsbRedirectionFragment extends DialogFragment {
    public static final String TAG = "UsbRedirectionFragment";
    private static final Logger LOG = LoggerFactory.getLogger("ST-Server");

    /**
     * Carries the session id inside the fragment arguments, stored and read back with the class's
     * canonical name as the Bundle key, so writeToBundle and fromBundle must use that same key.
     */
    public static class SessionArgs implements Serializable {
        private final long sessionId;

        public SessionArgs(long sessionId) {
            this.sessionId = sessionId;
        }

        public static SessionArgs fromBundle(@NonNull Bundle args) {
            // Returns null when the bundle has no entry under that key.
            return (SessionArgs) args.getSerializable(SessionArgs.class.getCanonicalName());
        }

        public void writeToBundle(@NonNull Bundle outState) {
            outState.putSerializable(SessionArgs.class.getCanonicalName(), this);
        }
    }

    /**
     * Presenter for the dialog: it holds the current UsbState, the attached devices grouped by
     * session and the last refresh flag, and it forwards every click to the state. Each click
     * method throws IllegalStateException when called before the first setState, that is, before
     * any availability or session-state emission has picked a state.
     */
    private class UsbStateController {
        /**
         * Attached devices grouped per session and keyed by session id. The whole map is rebuilt
         * on each adapter-map emission, so a session missing from the new map loses its group.
         */
        private final Map<Long, SessionDeviceGroup> attachedDevices = new ConcurrentHashMap<>();
        private SessionDesktop session;
        private UsbState currentState;
        /**
         * Last refresh flag from a device-list event, reused when a new stub list arrives so the
         * spinner keeps its current state.
         */
        private boolean refreshing = false;

        private final UsbState loadingState = new LoadingState(this);
        private final UsbState unsupportedState = new UnsupportedState(this);

        /**
         * Tracks only the progress of a device-list refresh: the payload is ignored and the list
         * the local adapter already holds is shown again. refreshing is true only for a LOADING
         * result, so LOADING shows the spinner and disables the refresh button, and any later
         * result, null included, clears them.
         */
        private final Observer<UsbRequestResult<UsbDeviceListEvent, List<UsbDeviceInfo>>> devicesObserver = new Observer<UsbRequestResult<UsbDeviceListEvent, List<UsbDeviceInfo>>>() {
            @Override
            public void onChanged(UsbRequestResult<UsbDeviceListEvent, List<UsbDeviceInfo>> resource) {
                LOG.trace("res:{}", resource);
                final boolean refreshing = (resource != null && resource.state == UsbDeviceListEvent.LOADING);
                final LocalDeviceAdapter adapter = (LocalDeviceAdapter) binding.localDeviceList.getAdapter();
                final List<UsbDeviceInfo> list = (adapter != null) ? adapter.getDevices() : null;
                showDevices(refreshing, list);
            }
        };

        /**
         * Receives the device list kept for this fragment's session id and redraws it, keeping the
         * refresh indicator from the last device-list event.
         */
        private final Observer<List<UsbDeviceInfo>> stubDevicesObserver = new Observer<List<UsbDeviceInfo>>() {
            @Override
            public void onChanged(List<UsbDeviceInfo> list) {
                LOG.info("obsStubDevices list size:{}", (list != null) ? list.size() : 0);
                LOG.trace("obsStubDevices list:{}", list);
                showDevices(refreshing, list);
            }
        };

        /**
         * Rebuilds the per-session groups from a map of session id to attached entries. Each group
         * takes its name from the controller's session for that id, or an empty string when the
         * controller returns no session. A null map leaves no groups, which brings up the empty
         * view.
         */
        private final Observer<Map<Long, List<AdapterEntry>>> vhciDevicesObserver = new Observer<Map<Long, List<AdapterEntry>>>() {
            @Override
            public void onChanged(Map<Long, List<AdapterEntry>> map) {
                LOG.info("obsVhciDevices map size:{}", (map != null) ? map.size() : 0);
                LOG.trace("VhciDevice map:{}", map);
                attachedDevices.clear();
                if (map != null) {
                    final UsbController controller = getUsbManager();
                    for (Map.Entry<Long, List<AdapterEntry>> entry : map.entrySet()) {
                        long sid = entry.getKey();
                        List<AdapterEntry> list = entry.getValue();
                        Session session = controller.getSession(sid);
                        String name = (session != null) ? session.serverBean.getServerName() : "";
                        SessionDeviceGroup item = new SessionDeviceGroup(sid, name);
                        item.setDevices(list);
                        attachedDevices.put(sid, item);
                    }
                }
                refreshDeviceList();
            }
        };

        /**
         * Follows one attach request. REQUESTING closes any earlier failure dialog and shows the
         * attaching progress, while IDLE, null and any other state only close the progress. On
         * FAILED the progress closes and the code picks the message: codes 1 to 3 share the
         * generic text, each limit code gets its own text, and any other code shows nothing.
         */
        private final Observer<UsbRequestResult<UsbController.RequestState, Void>> attachObserver = new Observer<UsbRequestResult<UsbController.RequestState, Void>>() {
            @Override
            public void onChanged(UsbRequestResult<UsbController.RequestState, Void> res) {
                LOG.trace("obsAttaching, resource:{}", res);
                if (res == null) {
                    dismissDialog("ProgressDialogFragment");
                    return;
                }
                switch (res.state) {
                    case IDLE:
                        dismissDialog("ProgressDialogFragment");
                        break;
                    case REQUESTING:
                        dismissDialog(failedDialogTag);
                        showProgress(getResources().getString(R.string.usb_attaching));
                        break;
                    case FAILED: {
                        int errCode = res.code;
                        dismissDialog("ProgressDialogFragment");
                        switch (errCode) {
                            case 1:
                            case 2:
                            case 3:
                                showErrorDialog(
                                        getString(R.string.usb_redirection),
                                        getString(R.string.usb_failed_generic)
                                );
                                break;
                            case UsbController.CODE_REMOTE_DEVICE_LIMIT:
                                showErrorDialog(
                                        getString(R.string.usb_redirection),
                                        getString(R.string.usb_failed_attach)
                                );
                                break;
                            case UsbController.CODE_LOCAL_DEVICE_LIMIT:
                                showErrorDialog(
                                        getString(R.string.usb_redirection),
                                        getString(R.string.usb_failed_attach_other)
                                );
                                break;

                        }
                        break;
                    }
                    default:
                        dismissDialog("ProgressDialogFragment");
                }
            }
        };

        /**
         * Follows one release request like the attach observer, but only codes 1 to 3 bring up an
         * error dialog; any other failure code just closes the progress dialog.
         */
        private final Observer<UsbRequestResult<UsbController.RequestState, Void>> detachObserver = new Observer<UsbRequestResult<UsbController.RequestState, Void>>() {
            @Override
            public void onChanged(UsbRequestResult<UsbController.RequestState, Void> res) {
                LOG.trace("obsDetaching, resource:{}", res);
                if (res == null) {
                    dismissDialog("ProgressDialogFragment");
                    return;
                }
                switch (res.state) {
                    case IDLE:
                        dismissDialog("ProgressDialogFragment");
                        break;
                    case REQUESTING:
                        showProgress(getResources().getString(R.string.usb_releasing));
                        break;
                    case FAILED: {
                        int errCode = res.code;
                        dismissDialog("ProgressDialogFragment");
                        switch (errCode) {
                            case 1:
                            case 2:
                            case 3:
                                showErrorDialog(
                                        getString(R.string.usb_redirection),
                                        getString(R.string.usb_failed_generic)
                                );
                                break;
                        }
                        break;
                    }
                    default:
                        dismissDialog("ProgressDialogFragment");
                }
            }
        };

        /**
         * Redraws the attached list from the current groups; it does nothing while the list has no
         * adapter. The list shows only when the groups hold at least one device in total, so
         * groups that exist but are all empty still show the empty view. With the order set, the
         * fragment's own session comes first: seen from session 7, groups for session 7 named Beta
         * and session 3 named Alpha sort as Beta, then Alpha.
         */
        private void refreshDeviceList() {
            FragmentUsbRedirectionBinding binding = getBinding();
            final AttachedDeviceAdapter adapter = (AttachedDeviceAdapter) binding.attachedDeviceList.getAdapter();
            if (adapter != null) {
                // Copied into a list because the map's values collection cannot be sorted.
                List<SessionDeviceGroup> groups = new ArrayList<SessionDeviceGroup>(attachedDevices.values());
                int totalCount = 0;
                for (SessionDeviceGroup group : groups) {
                    totalCount += group.devices.size();
                }
                if (totalCount > 0) {
                    binding.attachedDeviceList.setVisibility(View.VISIBLE);
                    binding.attachedEmptyView.setVisibility(View.GONE);
                } else {
                    binding.attachedDeviceList.setVisibility(View.GONE);
                    binding.attachedEmptyView.setVisibility(View.VISIBLE);
                }
                if (sessionOrder != null) {
                    Collections.sort(groups, sessionOrder);
                }
                adapter.setGroups(groups);
            }
        }

        /**
         * Watches the device list kept for this fragment's session id.
         */
        private void observeStubDevices() {
            LifecycleOwner owner = getLifecycleOwner();
            usbManager.getDevices(getSessionId()).observe(owner, stubDevicesObserver);
        }

        /**
         * Draws the groups already held at once, before the first map emission, because the
         * entering state has just hidden the attached list.
         */
        private void observeVhciDevices() {
            LifecycleOwner owner = getLifecycleOwner();
            usbManager.observeAdapters().observe(owner, vhciDevicesObserver);
            refreshDeviceList();
        }

        private void setSession(SessionDesktop session) {
            LOG.trace("");
            this.session = session;
        }

        private void refreshDevices() {
            LOG.trace("");
            if (currentState != null) {
                currentState.onClickRefresh();
            } else {
                throw new IllegalStateException("State should not null");
            }
        }

        private void onAttachDevice(UsbDeviceInfo device) {
            LOG.trace("");
            if (currentState != null) {
                currentState.onClickUsbAttach(device);
            } else {
                throw new IllegalStateException("State should not null");
            }
        }

        private void onAutoRedirect(UsbDeviceInfo device, boolean checked) {
            LOG.trace("");
            if (currentState != null) {
                currentState.onClickUsbAutoRedirect(device, checked);
            } else {
                throw new IllegalStateException("State should not null");
            }
        }

        private void onRelease(UsbDeviceInfo device, boolean checked) {
            LOG.trace("");
            if (currentState != null) {
                currentState.onClickUsbRelease(device, checked);
            } else {
                throw new IllegalStateException("State should not null");
            }
        }

        /**
         * Shows the local list and the refresh controls. A null or empty list hides the list,
         * clears the adapter and, when not refreshing, shows the no-device message. A non-empty
         * list is sorted by display name in place before it goes to the adapter. While refreshing,
         * the message stays hidden and the refresh button stays disabled whatever the list holds.
         */
        @UiThread
        private void showDevices(boolean isRefreshing, List<UsbDeviceInfo> list) {
            LOG.trace("refreshing:{}, list size:{}", isRefreshing, (list != null) ? list.size() : 0);
            this.refreshing = isRefreshing;
            final boolean nullList = (list == null) || list.isEmpty();
            binding.localDeviceList.setVisibility(nullList ? View.GONE : View.VISIBLE);
            // update the list
            final LocalDeviceAdapter adapter = (LocalDeviceAdapter) binding.localDeviceList.getAdapter();
            if (adapter != null) {
                if (nullList) {
                    adapter.clearDevices(false);
                } else {
                    Collections.sort(list, deviceComparator);
                    adapter.setDevices(list);
                }
            }
            // Process refreshing
            if (isRefreshing) {
                binding.refreshProgress.setVisibility(View.VISIBLE);
                binding.refreshButton.setEnabled(false);
                binding.localDeviceMessage.setVisibility(View.GONE);

            } else {
                binding.refreshProgress.setVisibility(View.GONE);
                binding.refreshButton.setEnabled(true);
                if (!nullList) {
                    binding.localDeviceMessage.setVisibility(View.GONE);
                } else {
                    binding.localDeviceMessage.setVisibility(View.VISIBLE);
                    binding.localDeviceMessage.setText(R.string.usb_no_local_device);
                }
            }
        }

        private void setState(@NonNull UsbState state) {
            LOG.trace("state:{}", state);
            // The entry hook onEnter() runs only when a different object is set. loadingState and
            // unsupportedState are shared instances, so repeated IDLE or unsupported availability
            // values do not redraw. Idle and attached states are built fresh on each emission, so
            // their onEnter() runs every time.
            if (currentState != state) {
                currentState = state;
                currentState.onEnter();
            }
        }

        /**
         * Attach path used by AttachedState: asks the controller for permission to use the device
         * for this session and follows the result with attachObserver. A null device is ignored.
         */
        private void attachDevice(UsbDeviceInfo device) {
            if (device == null) {
                return;
            }
            UsbController controller = getUsbManager();
            controller.requestPermission(getSessionId(), device).observe(getLifecycleOwner(), attachObserver);
        }

        /**
         * Attach path used by IdleState2: requests access to the device for this session, sharing
         * attachObserver for progress and errors.
         */
        private void connectDevice(UsbDeviceInfo device) {
            if (device == null) {
                return;
            }
            UsbController controller = getUsbManager();
            controller.requestAccess(getSessionId(), device).observe(getLifecycleOwner(), attachObserver);
        }

        /**
         * Release path: the result of the controller's checkPermission for the device drives
         * detachObserver, which shows the releasing progress and any error.
         */
        private void detachDevice(UsbDeviceInfo device) {
            if (device == null) {
                return;
            }
            UsbController controller = getUsbManager();
            controller.checkPermission(device).observe(getLifecycleOwner(), detachObserver);
        }


        /**
         * Starts a device-list refresh by observing observeDevices; when the controller returns
         * null nothing is observed and the refresh indicator stays as it was.
         */
        private void observeDeviceList() {
            LiveData<UsbRequestResult<UsbDeviceListEvent, List<UsbDeviceInfo>>> liveData = usbManager.observeDevices();
            if (liveData != null) {
                liveData.observe(getLifecycleOwner(), devicesObserver);
            }
        }

        /**
         * These accessors give the states access to the fragment's fields. Values are read at call
         * time, so a state sees the binding that rebuildView created.
         */
        public SessionDesktop getSessionInfo() {
            return session;
        }

        public long getSessionId() {
            return sessionId;
        }

        public SettingsAccessor getSessionProvider() {
            return sessionProvider;
        }

        public UsbController getUsbManager() {
            return usbManager;
        }

        public FragmentUsbRedirectionBinding getBinding() {
            return binding;
        }

        /**
         * The owner is the fragment itself, not its view lifecycle, so observers added through
         * here stay active until the fragment is destroyed.
         */
        public LifecycleOwner getLifecycleOwner() {
            return UsbRedirectionFragment.this;
        }

        public void showProgress(String message) {
            UsbRedirectionFragment.this.showProgress(message);
        }

        public void dismissDialog(String tag) {
            UsbRedirectionFragment.this.dismissDialog(tag);
        }

        public ListenerRegistry getSessionManager() {
            return sessionManager;
        }

        public Resources getResources() {
            return UsbRedirectionFragment.this.getResources();
        }
    }

    /**
     * Base of the screen states. Each state holds the controller as presenter and reaches the view
     * only through it.
     */
    private static abstract class UsbState {
        protected final UsbStateController presenter;

        private UsbState(UsbStateController presenter) {
            this.presenter = presenter;
        }

        /**
         * Base behaviour: onEnter() does nothing and every action only logs a warning. LoadingState and
         * UnsupportedState keep these, so clicks in those states have no effect.
         */
        public void onEnter() {
        }

        protected void onClickRefresh() {
            LOG.warn("[UsbFragment] onClickRefresh failed, IllegalStateException:{}", this.getClass());
        }

        protected void onClickUsbAttach(UsbDeviceInfo device) {
            LOG.warn("[UsbFragment] onClickUsbAttach failed, IllegalStateException:{}", this.getClass());
        }

        protected void onClickUsbAutoRedirect(UsbDeviceInfo device, boolean checked) {
            LOG.warn("[UsbFragment] onClickUsbAutoRedirect failed, IllegalStateException:{}", this.getClass());
        }

        protected void onClickUsbRelease(UsbDeviceInfo device, boolean checked) {
            LOG.warn("[UsbFragment] onClickUsbRelease failed, IllegalStateException:{}", this.getClass());
        }
    }

    /**
     * State for a session whose USB link is not yet ready: it shows the local list, starts
     * observing local and attached devices, and attaches through connectDevice. AttachedState
     * reuses all of this except attach.
     */
    private static class IdleState2 extends UsbState {
        private IdleState2(UsbStateController presenter) {
            super(presenter);
        }

        @Override
        public void onEnter() {
            LOG.trace("");

            // bindView sets the local adapter before any state is entered, and the cast and count
            // below depend on that order.
            final FragmentUsbRedirectionBinding binding = presenter.getBinding();
            // Make initial state, show local device
            if (((LocalDeviceAdapter) binding.localDeviceList.getAdapter()).getDeviceCount() == 0) {
                binding.localDeviceList.setVisibility(View.GONE);
                binding.localDeviceMessage.setVisibility(View.VISIBLE);
                binding.localDeviceMessage.setText(R.string.usb_no_local_device);
            } else {
                binding.localDeviceList.setVisibility(View.VISIBLE);
                binding.localDeviceMessage.setVisibility(View.GONE);
            }
            binding.refreshButton.setVisibility(View.VISIBLE);
            binding.loadingView.setVisibility(View.GONE);
            // The attached list is hidden here and shown again by the refreshDeviceList that
            // observeVhciDevices runs next, once groups with devices exist.
            binding.attachedDeviceList.setVisibility(View.GONE);
            binding.attachedEmptyView.setVisibility(View.VISIBLE);
            presenter.observeStubDevices();
            presenter.observeVhciDevices();
        }

        /**
         * Final, so AttachedState refreshes the same way: each click starts a new device-list
         * observation.
         */
        @Override
        protected final void onClickRefresh() {
            LOG.trace("Refresh the local device list");
            presenter.observeDeviceList();
        }

        @Override
        protected void onClickUsbAttach(UsbDeviceInfo device) {
            LOG.trace("item:{}", device);
            presenter.connectDevice(device);
        }

        /**
         * Looks up the session holding the device, and changes nothing when there is none. The
         * registry is keyed by that session server's MAC uid, and the controller listener is added
         * or removed only when the registry call returns true. A null registry makes the toggle do
         * nothing after the lookup.
         */
        @Override
        protected final void onClickUsbAutoRedirect(final UsbDeviceInfo device, boolean checked) {
            LOG.trace("");
            final ListenerRegistry registry = presenter.getSessionManager();
            final UsbController controller = presenter.getUsbManager();
            final Session session = controller.openDevice(device);
            if (session == null) {
                LOG.warn("Can't find the attached session for assign auto redirection flag");
                return;
            }
            final String deviceKey = session.serverBean.getMacUid();
            if (registry != null) {
                final UsbRedirectRule listener = new UsbRedirectRule(device);
                if (checked) {
                    if (registry.register(deviceKey, listener)) {
                        controller.addListener(session.sessionId, listener);
                    }
                } else {
                    if (registry.unregister(deviceKey, listener)) {
                        controller.removeListener(session.sessionId, listener);
                    }
                }
            }
        }

        /**
         * checked marks a device set for auto redirection. Its rule is unregistered the same way
         * as in the toggle before the release request goes out, and the request is sent whether or
         * not a registry exists. If no session holds the device, nothing is released.
         */
        @Override
        protected final void onClickUsbRelease(UsbDeviceInfo device, boolean checked) {
            LOG.trace("item:{}", device);
            final UsbController controller = presenter.getUsbManager();
            // Disable auto redirection if device is auto redirection mode
            Session session = controller.openDevice(device);
            if (session == null) {
                LOG.warn("Can't find the attached session to release device");
                return;
            }
            if (checked) {
                ListenerRegistry registry = presenter.getSessionManager();
                if (registry != null) {
                    UsbRedirectRule listener = new UsbRedirectRule(device);
                    if (registry.unregister(session.serverBean.getMacUid(), listener)) {
                        controller.removeListener(session.sessionId, listener);
                    }
                }
            }
            presenter.detachDevice(device);
        }
    }

    /**
     * State for a session whose USB link is ready. It matches IdleState2 except that attach goes
     * through the permission request.
     */
    private static class AttachedState extends IdleState2 {
        private AttachedState(UsbStateController presenter) {
            super(presenter);
        }

        @Override
        public void onEnter() {
            super.onEnter();
            LOG.trace("");

        }

        @Override
        protected void onClickUsbAttach(UsbDeviceInfo device) {
            LOG.trace("item:{}", device);
            presenter.attachDevice(device);
        }
    }

    /**
     * State while the controller reports IDLE availability: it hides the local list and the
     * refresh controls and shows the loading view. Clicks keep the base no-op behaviour.
     */
    private static class LoadingState extends UsbState {
        private LoadingState(UsbStateController presenter) {
            super(presenter);
        }

        @Override
        public void onEnter() {
            final FragmentUsbRedirectionBinding binding = presenter.getBinding();
            binding.localDeviceList.setVisibility(View.GONE);
            binding.refreshProgress.setVisibility(View.GONE);
            binding.refreshButton.setVisibility(View.GONE);
            binding.localDeviceMessage.setVisibility(View.GONE);
            binding.loadingView.setVisibility(View.VISIBLE);
            binding.attachedDeviceList.setVisibility(View.GONE);
            binding.attachedEmptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * State for any availability other than READY or IDLE. The help link is formatted with the
     * default locale's language code under Locale.US, so the formatting does not follow the device
     * locale. The link is then placed into the HTML message and rendered with Html.fromHtml.
     */
    private static class UnsupportedState extends UsbState {
        private UnsupportedState(UsbStateController presenter) {
            super(presenter);
        }

        @Override
        public void onEnter() {
            final FragmentUsbRedirectionBinding binding = presenter.getBinding();
            final Resources res = presenter.getResources();

            binding.localDeviceList.setVisibility(View.GONE);
            binding.refreshProgress.setVisibility(View.GONE);
            binding.refreshButton.setVisibility(View.GONE);
            binding.localDeviceMessage.setVisibility(View.VISIBLE);
            String lang = LocaleUtils.getLanguageCode(Locale.getDefault());
            String helpLink = String.format(Locale.US, res.getString(R.string.usb_help_link), lang);
            binding.localDeviceMessage.setText(Html.fromHtml(res.getString(R.string.usb_unsupported_html, helpLink)));
            binding.loadingView.setVisibility(View.GONE);
            binding.attachedDeviceList.setVisibility(View.GONE);
            binding.attachedEmptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Tag for the error dialog, shared by showErrorDialog and by the attach observer that closes
     * the dialog when a new request starts.
     */
    private final String failedDialogTag = "FAILED_DIALOG_TAG";
    /**
     * Wrapper returned as the fragment's view. rebuildView swaps the inflated layout inside it, so
     * the fragment's root view stays the same object.
     */
    private FrameLayout rootContainer;

    /**
     * Set from the arguments in onCreate; stays 0 when there are no arguments.
     */
    private long sessionId;
    private FragmentUsbRedirectionBinding binding;
    private final UsbStateController presenter = new UsbStateController();
    private ListenerRegistry sessionManager;
    private SettingsAccessor sessionProvider;
    private UsbController usbManager;
    /**
     * Orientation the current layout was inflated for; UNDEFINED until onCreateView records it.
     */
    private int orientation = Configuration.ORIENTATION_UNDEFINED;

    /**
     * Created once and attached to each new binding, so their contents survive a rebuild.
     */
    private LocalDeviceAdapter deviceAdapter;

    private AttachedDeviceAdapter attachedAdapter;
    private SessionViewModel sessionViewModel;
    /**
     * Created once for the first non-null session, so the attached groups are always ordered
     * around that session.
     */
    private SessionComparator sessionOrder;

    /**
     * Orders local devices by display name with String.compareTo, which is case-sensitive.
     */
    private final Comparator<UsbDeviceInfo> deviceComparator = new Comparator<UsbDeviceInfo>() {
        @Override
        public int compare(UsbDeviceInfo o1, UsbDeviceInfo o2) {
            return o1.getDisplayName().compareTo(o2.getDisplayName());
        }
    };

    // Puts the group of the given session first, the rest by name
    public static class SessionComparator implements Comparator<SessionDeviceGroup> {
        private final long sessionId;

        public SessionComparator(long sessionId) {
            this.sessionId = sessionId;
        }

        /**
         * A group whose id equals the anchor sorts first whatever its name, and two other groups
         * sort by name, so Alpha comes before Beta. Groups come from a map keyed by session id, so
         * two groups never both carry the anchor id.
         */
        @Override
        public int compare(SessionDeviceGroup o1, SessionDeviceGroup o2) {
            if (sessionId == o1.sessionId) {
                return -1;
            }
            if (sessionId == o2.sessionId) {
                return 1;
            }
            return o1.name.compareTo(o2.name);
        }
    }

    /**
     * Builds the fragment with SessionArgs in its arguments, which onCreate reads back.
     */
    public static Fragment newInstance(@NonNull SessionArgs args) {
        final Fragment fragment = new UsbRedirectionFragment();
        final Bundle bundle = new Bundle();
        args.writeToBundle(bundle);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Starts watching USB availability for a session, and returns at once if the session or either
     * controller is missing. The controller is initialised with the default config, and the
     * redirection filter comes from the session's option flags together with the settings.
     */
    private void observeSession(Session session) {
        LOG.trace("");
        if (session == null || usbManager == null || sessionManager == null) {
            return;
        }
        final long sid = session.sessionId;
        final DefaultConfigProvider sidConfProvider = new DefaultConfigProvider(sessionProvider);
        usbManager.init(requireContext(), sidConfProvider.get());

        final BitSet remoteConfig = session.options.flags;
        final UsbFilterConfig usbFilter = new BitSetConfigProvider(remoteConfig, sessionProvider).get();

        // Earlier observers are removed first so only one availability observer remains when a new
        // session arrives; otherwise an older observer would still bind its own session on READY.
        usbManager.observeStatus().removeObservers(this);
        usbManager.observeStatus().observe(this, new Observer<UsbController.AvailabilityState>() {
            @Override
            public void onChanged(UsbController.AvailabilityState res) {
                LOG.trace("ObsUsbManagerState, state:{}", res);
                if (res == null) {
                    return;
                }
                // READY binds the session with its filter and then watches its ready state, IDLE
                // shows loading, and every other value shows the unsupported message. The cast to
                // SessionDesktop holds because the only caller passes the SessionDesktop from the
                // ViewModel.
                switch (res) {
                    case READY:
                        usbManager.bind(sid, (SessionDesktop) session, usbFilter);
                        observeSessionState(session);
                        break;
                    case IDLE:
                        presenter.setState(presenter.loadingState);
                        break;
                    default:
                        // Make single state show when unsupported.
                        presenter.setState(presenter.unsupportedState);
                }
            }
        });
    }

    /**
     * Wires a newly inflated binding: the toolbar with up navigation that dismisses the dialog,
     * both adapters, the refresh button and the device-limit hint. It is called from onCreateView
     * and again from rebuildView, and a null binding is ignored.
     */
    private void bindView(final FragmentUsbRedirectionBinding b) {
        LOG.trace("");
        if (b == null) return;

        ((AppCompatActivity) getActivity()).setSupportActionBar(b.toolbar);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.usb_redirection);
        }
        b.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LOG.trace("");
                UsbRedirectionFragment.this.dismiss();
            }
        });

        // The attach listener goes through the presenter, so the current state chooses between the
        // access request and the permission request.
        if (deviceAdapter == null) {
            deviceAdapter = new LocalDeviceAdapter(new LocalDeviceAdapter.OnAttachListener() {
                @Override
                public void onAttach(UsbDeviceInfo device) {
                    LOG.trace("item:{}", device);
                    presenter.onAttachDevice(device);
                }
            });
        }
        b.localDeviceList.setAdapter(deviceAdapter);

        if (attachedAdapter == null) {
            // The attached adapter gets the fragment's session id, read once when the adapter is
            // first built.
            attachedAdapter = new AttachedDeviceAdapter(new AttachedDeviceAdapter.OnItemActionListener() {
                @Override
                public void onRelease(UsbDeviceInfo item, boolean checked) {
                    LOG.trace("item:{}", item);
                    presenter.onRelease(item, checked);
                }

                @Override
                public void onAutoRedirect(UsbDeviceInfo item, boolean checked) {
                    LOG.trace("");
                    presenter.onAutoRedirect(item, checked);
                }
            }, presenter.getSessionId());
        }
        b.attachedDeviceList.setAdapter(attachedAdapter);
        b.refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LOG.trace("Refresh the local device list");
                presenter.refreshDevices();
            }
        });
        // The hint's format string gets the fixed count 4 and is formatted with the default
        // locale.
        final String maxCount = String.format(getString(R.string.usb_max_devices_hint), 4);
        b.maxDeviceHint.setText(maxCount);
    }

    /**
     * Watches the ready state for one session id, first dropping earlier observers on that
     * LiveData. Each IDLE or READY emission builds a new state object here; null and any other
     * value are ignored.
     */
    private void observeSessionState(Session session) {
        if (session == null) {
            return;
        }
        final long sessionId = session.sessionId;
        usbManager.observeState(sessionId).removeObservers(this);
        usbManager.observeState(sessionId).observe(this, new Observer<UsbController.ReadyState>() {
            @Override
            public void onChanged(UsbController.ReadyState state) {
                LOG.trace("ObsUsbSessionState, sid:{}, state:{}", sessionId, state);
                if (state == null) {
                    return;
                }
                switch (state) {
                    case IDLE:
                        presenter.setState(new IdleState2(presenter));
                        break;
                    case READY:
                        presenter.setState(new AttachedState(presenter));
                        break;
                }
            }
        });
    }

    /**
     * Re-inflates the layout inside the wrapper after an orientation change. The adapters are
     * detached from the old lists before the old views are dropped, then bindView attaches the
     * same adapters to the new lists. The current state's onEnter runs again because the new views
     * start with the layout's default visibility. Nothing happens before onCreateView has made the
     * wrapper.
     */
    private void rebuildView() {
        LOG.trace("change rotation:{}", orientation);
        if (rootContainer != null) {
            rootContainer.removeAllViews();
            if (binding != null) {
                binding.localDeviceList.setAdapter(null);
                binding.attachedDeviceList.setAdapter(null);
                binding.getRoot().removeAllViews();
            }
            // Inflated without a parent because the next step adds it to the wrapper by hand.
            binding = FragmentUsbRedirectionBinding.inflate(getLayoutInflater(), null,false);
            rootContainer.addView(binding.getRoot());
            bindView(binding);
            if (presenter.currentState != null) {
                presenter.currentState.onEnter();
            }
        }
    }

    /**
     * Replaces any open error dialog with a new one: the old one is dismissed synchronously so
     * showNow can reuse the tag. Nothing is shown when the fragment has no context, and an
     * exception from showNow is logged and no dialog appears.
     */
    private void showErrorDialog(String title, String msg) {
        LOG.trace("");
        final Context ctx = getContext();
        if (ctx != null) {
            final FragmentManager fm = getParentFragmentManager();
            DialogFragment fragment = (DialogFragment) fm.findFragmentByTag(failedDialogTag);
            if (fragment != null) fragment.dismissNow();
            fragment = new CommonDialog.Builder()
                    .setTitle(title)
                    .setMessage(msg)
                    .setPositiveButton(getString(R.string.ok), null)
                    .setCancelable(true)
                    .setRequestKey(failedDialogTag)
                    .create();
            try {
                fragment.showNow(fm, failedDialogTag);
            } catch (Exception e) {
                LOG.warn("Exception:\n", e);
            }
        }
    }

    /**
     * Retaining the instance keeps fields such as the adapters, the presenter state and the
     * session order when the activity is recreated. The services come from the application-level
     * locator: the settings, the listener registry and the USB controller.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LOG.trace("");
        setStyle(STYLE_NORMAL, R.style.usb_dialog_theme);
        setRetainInstance(true);
        sessionProvider = AppContext.AppLocator.resolve(getActivity().getApplicationContext()).registerPreferenceListener(null);
        sessionManager = AppContext.AppLocator.resolve(getActivity().getApplicationContext()).getUsbManager();
        usbManager = AppContext.AppLocator.resolve(getActivity().getApplicationContext()).getUsbDeviceManager();
        final Bundle arg = getArguments();
        if (arg != null) {
            final SessionArgs args = SessionArgs.fromBundle(arg);
            sessionId = args.sessionId;
        }
        LOG.trace("sessionId:{}", sessionId);
    }

    /**
     * Wraps the binding root in a FrameLayout so later rebuilds can replace the content in place,
     * and records the orientation the layout was built for.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LOG.trace("");
        binding = FragmentUsbRedirectionBinding.inflate(inflater, container,false);
        bindView(binding);
        final View view = binding.getRoot();
        rootContainer = new FrameLayout(getContext());
        rootContainer.addView(view);
        orientation = getResources().getConfiguration().orientation;
        return rootContainer;
    }

    @Override
    public void onResume() {
        super.onResume();
        LOG.trace("");

    }

    @Override
    public void onPause() {
        super.onPause();
        LOG.trace("");
    }

    @Override
    public void onStop() {
        super.onStop();
        LOG.trace("");

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LOG.trace("");
    }

    /**
     * Makes the dialog window fill the screen, anchored to the bottom, with a transparent
     * background. On Android P and later the window may also draw into the short-edge display
     * cutout. The changed params take effect through setAttributes.
     */
    @Override
    public void onStart() {
        super.onStart();
        LOG.trace("");

        final Window window = this.getDialog().getWindow();
        final WindowManager.LayoutParams layout = window.getAttributes();
        layout.gravity = Gravity.BOTTOM;
        layout.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layout.height = ViewGroup.LayoutParams.MATCH_PARENT;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowUtils.setLayoutInDisplayCutoutMode(layout, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
        }

        window.setAttributes(layout);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LOG.trace("");
    }

    /**
     * Observes the activity-scoped session with the view lifecycle. onSessionReady runs first so
     * the presenter's session and the group order exist before observeSession can bind and draw. A
     * null session only reaches onSessionReady, which ignores it.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        LOG.trace("");
        super.onViewCreated(view, savedInstanceState);
        sessionViewModel = new ViewModelProvider(requireActivity()).get(SessionViewModel.class);
        sessionViewModel.getSession().observe(getViewLifecycleOwner(), new Observer<SessionDesktop>() {
            @Override
            public void onChanged(SessionDesktop session) {
                onSessionReady(session);
                if (session != null) {
                    observeSession(session);
                }
            }
        });
    }

    /**
     * Only a change of orientation rebuilds the layout. The stored value is updated after the
     * rebuild, which logs the old value.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LOG.trace("");
        if (newConfig.orientation != orientation) {
            rebuildView();
            orientation = newConfig.orientation;
        }

    }

    /**
     * A later session replaces the presenter's session but not the group order, which stays
     * anchored to the first session.
     */
    @UiThread
    public void onSessionReady(SessionDesktop session) {
        if (session != null) {
            presenter.setSession(session);
            if (sessionOrder == null) {
                sessionOrder = new SessionComparator(session.sessionId);
            }
        }
    }

    /**
     * Shows at most one progress dialog: when one with the tag already exists, its message is left
     * unchanged. Pending transactions run at once so a following dismissDialog finds the new
     * dialog by its tag. Any exception is dropped, for example when the fragment has no fragment
     * manager.
     */
    public void showProgress(String msg) {
        LOG.trace("");
        try {
            FragmentManager fm = getParentFragmentManager();
            DialogFragment fragment = (DialogFragment) fm.findFragmentByTag("ProgressDialogFragment");
            if (fragment != null) {
                LOG.trace("still show, go skip");
                return;
            }
            fragment = ProgressDialogFragment.newInstance(msg);
            fragment.show(fm, "ProgressDialogFragment");
            fm.executePendingTransactions();
        } catch (Exception e) {
        }
    }

    /**
     * Dismisses the dialog with the given tag if there is one. A missing dialog, or a fragment
     * without a manager, is a silent no-op.
     */
    public void dismissDialog(String tag) {
        LOG.trace("tag:{}", tag);
        try {
            final DialogFragment fragment = (DialogFragment) getParentFragmentManager().findFragmentByTag(tag);
            if (fragment != null) fragment.dismiss();
        } catch (Exception e) {
        }
    }
}

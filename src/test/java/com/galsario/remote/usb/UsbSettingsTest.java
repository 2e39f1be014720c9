package com.galsario.remote.usb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galsario.remote.EmptySessionCallback;
import com.galsario.remote.JNILib2;
import com.galsario.remote.R;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.preference.FragmentGeneral;
import com.galsario.remote.preference.PreferenceViewActivity;
import com.galsario.remote.session.SessionViewModel;
import com.galsario.remote.session.builder.SessionDesktop;
import com.galsario.usb.ShadowSRUsbServerJNI;
import com.galsario.usb.UsbDeviceInfo;
import com.galsario.usb.service.DaemonService;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.BitSet;

import config.UsbFilterConfig;

/** USB: the white list typed in the general settings page feeds the USB filter; the redirection screen attaches a device. */
@RunWith(RobolectricTestRunner.class)
public class UsbSettingsTest {
    /**
     * The Robolectric application of this test run, cast so its preference store and USB device
     * manager can be reached.
     */
    private final RemoteApp app = (RemoteApp) RuntimeEnvironment.getApplication();

    /**
     * Runs every task already queued on the main looper without moving its clock forward.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each test starts signed in, through the helper shared with the settings tests.
     */
    @Before
    public void signIn() throws InterruptedException {
        com.galsario.remote.preference.SettingsTest.signInAlice(app);
    }

    @Test
    public void whiteListReachesUsbFilter() {
        // MainActivity's toolbar entry title_preference: the settings host without a launch code
        PreferenceViewActivity activity = Robolectric.buildActivity(PreferenceViewActivity.class,
                new Intent(app, PreferenceViewActivity.class)).setup().get();
        // Lets the navigation host attach its first page before the general settings fragment is
        // looked up.
        idle();
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        FragmentGeneral general = (FragmentGeneral) host.getChildFragmentManager().getPrimaryNavigationFragment();
        general.findPreference(general.getString(R.string.pref_key_usb_white_list)).performClick();
        idle();
        DialogFragment dialog = (DialogFragment) general.getChildFragmentManager().findFragmentByTag("UsbWhiteListDialogFragment");
        TextInputLayout input = dialog.getDialog().findViewById(R.id.edittext);
        Button ok = ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE);

        // An entry of this shape keeps the OK button disabled, while "1234:5678" enables it; the
        // filter check below shows the accepted pair read as hex ids.
        input.getEditText().setText("12345:1");
        assertFalse(ok.isEnabled());
        input.getEditText().setText("1234:5678");
        assertTrue(ok.isEnabled());
        ok.performClick();
        idle();

        // The accepted text is stored under preference 36 and then read back as a filter config
        // built from that same preference store.
        assertEquals("1234:5678", app.registerPreferenceListener(null).get(36));
        UsbFilterConfig filter = new DefaultConfigProvider(app.registerPreferenceListener(null)).get();
        assertTrue(filter.getIdPairs().contains(new UsbFilterConfig.UsbIdPair(0x1234, 0x5678)));
    }

    /** Nothing in the program shows UsbRedirectionFragment: it is shown here over a session's activity, as its SessionViewModel expects. */
    @Test
    public void redirectionScreenAttachesLocalDevice() throws InterruptedException {
        UsbVhciJni vhci = new UsbVhciJni();
        clickUntilAttached(keyboardList(vhci), Shadow.extract(vhci));
    }

    /** The remote side drops the session's VHCI after an attach: the screen goes idle, and a click on the device connects and attaches it again. */
    @Test
    public void redirectionScreenAttachesAgainAfterVhciDrops() throws InterruptedException {
        UsbVhciJni vhci = new UsbVhciJni();
        RecyclerView local = keyboardList(vhci);
        ShadowUsbVhciJni shadow = Shadow.extract(vhci);
        clickUntilAttached(local, shadow);
        // Drops the same session number 7 that the session's start time and the screen's arguments
        // carry, so the screen's VHCI goes down.
        app.getUsbDeviceManager().removeSession(7); // the VHCI goes down
        idle();
        assertFalse(shadow.connected);
        clickUntilAttached(local, shadow);
    }

    /** The redirection screen over session 7, which has the VHCI; its local list shows the plugged-in keyboard. */
    private RecyclerView keyboardList(UsbVhciJni vhci) throws InterruptedException {
        // Binding to DaemonService returns the binder of a service created here, so the USB server
        // runs inside the test.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DaemonService.class),
                Robolectric.buildService(DaemonService.class).create().get().onBind(null));
        ShadowSRUsbServerJNI.devices.clear();
        ShadowSRUsbServerJNI.devices.add(new UsbDeviceInfo("1-1", 0x046d, 0xc52b, 3, "Keyboard", "K1", null, null));
        BitSet flags = new BitSet();
        flags.set(12); // the remote side takes HID devices
        // a desktop session with its VHCI, as ClientService builds it once the engine reports one (the builder is package-private)
        SessionDesktop.DesktopBuilder builder = new SessionDesktop.DesktopBuilder().setUsbManager(vhci);
        ReflectionHelpers.callInstanceMethod(builder, "setServerBean", ClassParameter.from(ServerBean.class, new ServerBean().setServerName("Office-PC")));
        ReflectionHelpers.callInstanceMethod(builder, "setServerInfo", ClassParameter.from(ServerInfoBean.class, new ServerInfoBean()));
        ReflectionHelpers.callInstanceMethod(builder, "setOptions", ClassParameter.from(BitSet.class, flags));
        ReflectionHelpers.callInstanceMethod(builder, "setStartTime", ClassParameter.from(long.class, 7L));
        ReflectionHelpers.callInstanceMethod(builder, "setJniBridge", ClassParameter.from(JNILib2.class,
                new JNILib2(Looper.getMainLooper(), new EmptySessionCallback(), app)));
        SessionDesktop session = (SessionDesktop) builder.build();
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set before setup because the AppCompat activity needs an AppCompat theme
        // when it is created.
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_NoActionBar);
        AppCompatActivity activity = controller.setup().get();
        // The screen finds its session through this activity-scoped view model, so it must be
        // filled before the screen is shown.
        new ViewModelProvider(activity).get(SessionViewModel.class).setSession(session);
        UsbRedirectionFragment screen = (UsbRedirectionFragment) UsbRedirectionFragment.newInstance(new UsbRedirectionFragment.SessionArgs(7));
        screen.show(activity.getSupportFragmentManager(), UsbRedirectionFragment.TAG);
        idle();
        RecyclerView local = screen.getDialog().findViewById(R.id.local_device_list);
        // Waits up to 300 rounds of 10 ms for the list to fill; at i = 10, 60, 110 and so on the
        // clock moves one second and refresh is clicked.
        for (int i = 0; i < 300 && (local.getAdapter() == null || local.getAdapter().getItemCount() == 0); i++) {
            idle();
            if (i % 50 == 10) { // the daemon lists devices a second after it starts
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
                screen.getDialog().findViewById(R.id.refresh_button).performClick();
            }
            Thread.sleep(10);
        }
        return local;
    }

    private static void clickUntilAttached(RecyclerView local, ShadowUsbVhciJni shadow) throws InterruptedException {
        // A RecyclerView creates no child views until measured and laid out, so without this
        // getChildAt(0) would be null.
        local.measure(0, 0);
        local.layout(0, 0, 1000, 1000);
        local.getChildAt(0).performClick();
        for (int i = 0; i < 300 && !shadow.attached.contains("1-1"); i++) {
            idle();
            Thread.sleep(10);
        }
        assertTrue(shadow.attached.contains("1-1"));
    }
}

package com.galsario.remote.usb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;
import androidx.navigation.fragment.NavHostFragment;

import com.galsario.fulong.cloud.LocalCloud;
import com.galsario.remote.AccountItem;
import com.galsario.remote.R;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.login.LoginDataManager;
import com.galsario.remote.login.LoginInfo;
import com.galsario.remote.login.LoginViewModel;
import com.galsario.remote.login.LoginViewModelFactory;
import com.galsario.remote.preference.FragmentGeneral;
import com.galsario.remote.preference.PreferenceViewActivity;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import config.UsbFilterConfig;

/** USB settings as the user reaches them: the white list typed in the general settings page feeds the USB filter. */
@RunWith(RobolectricTestRunner.class)
public class UsbSettingsTest {
    private final RemoteApp app = (RemoteApp) RuntimeEnvironment.getApplication();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void signIn() throws InterruptedException {
        LocalCloud.reset();
        LoginDataManager dm = (LoginDataManager) app.getLoginInfo();
        LoginViewModel vm = new LoginViewModelFactory(dm, dm, dm).create(LoginViewModel.class);
        vm.login(new LoginInfo.Builder().setAccount(new AccountItem.Builder()
                .accountId("alice@example.test").credentials("alice-pass-1", null).build()).build());
        for (int i = 0; i < 500 && vm.resultLiveData.getValue().isLoading(); i++) {
            idle();
            Thread.sleep(10);
        }
        assertTrue(vm.resultLiveData.getValue().isSuccess());
    }

    @Test
    public void whiteListReachesUsbFilter() {
        // MainActivity's toolbar entry title_preference: the settings host without a launch code
        PreferenceViewActivity activity = Robolectric.buildActivity(PreferenceViewActivity.class,
                new Intent(app, PreferenceViewActivity.class)).setup().get();
        idle();
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        FragmentGeneral general = (FragmentGeneral) host.getChildFragmentManager().getPrimaryNavigationFragment();
        general.findPreference(general.getString(R.string.pref_key_usb_white_list)).performClick();
        idle();
        DialogFragment dialog = (DialogFragment) general.getChildFragmentManager().findFragmentByTag("UsbWhiteListDialogFragment");
        TextInputLayout input = dialog.getDialog().findViewById(R.id.edittext);
        Button ok = ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE);

        input.getEditText().setText("12345:1");
        assertFalse(ok.isEnabled());
        input.getEditText().setText("1234:5678");
        assertTrue(ok.isEnabled());
        ok.performClick();
        idle();

        assertEquals("1234:5678", app.registerPreferenceListener(null).get(36));
        UsbFilterConfig filter = new DefaultConfigProvider(app.registerPreferenceListener(null)).get();
        assertTrue(filter.getIdPairs().contains(new UsbFilterConfig.UsbIdPair(0x1234, 0x5678)));
    }
}

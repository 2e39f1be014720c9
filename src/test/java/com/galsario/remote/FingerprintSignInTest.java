package com.galsario.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import androidx.biometric.BiometricPrompt;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.galsario.remote.dialog.fingerprint.FingerprintDialog;
import com.galsario.remote.security.FakeAndroidKeyStore;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;


/** Fingerprint bound to alice's account (PURPOSE_UNLOCK), then sign-in by fingerprint (PURPOSE_LOGIN). */
@RunWith(RobolectricTestRunner.class)
public class FingerprintSignInTest {
    private ActivityController<MainActivity> shown;

    @After
    public void close() {
        FakeAndroidKeyStore.uninstall();
        if (shown != null) shown.pause().stop().destroy();
    }

    /** Shows the dialog as PortalFragmentLogin does and answers its prompt as BiometricPrompt would. */
    private List<String> authenticate(MainActivity main, AccountItem account, int purpose) throws Exception {
        List<String> results = new ArrayList<>();
        FingerprintDialog dialog = FingerprintDialog.newInstance(new FingerprintDialog.FingerprintArgs.Builder()
                .setAccount(account).setPurpose(purpose).build());
        dialog.setCallback(new FingerprintDialog.ResultListener() {
            @Override public void onResult(boolean ok, int p) { results.add(ok + ":" + p); }
            @Override public void onAliasRemoved(String alias) { results.add("removed"); }
        });
        dialog.show(main.getSupportFragmentManager(), FingerprintDialog.TAG);
        MainActivityTest.settle();
        Class<? extends ViewModel> type = Class.forName("androidx.biometric.BiometricViewModel").asSubclass(ViewModel.class);
        Object prompt = new ViewModelProvider(main).get(type);
        Method crypto = type.getDeclaredMethod("getCryptoObject"), callback = type.getDeclaredMethod("getClientCallback");
        crypto.setAccessible(true);
        callback.setAccessible(true);
        assertNotNull(crypto.invoke(prompt));
        Constructor<BiometricPrompt.AuthenticationResult> result = BiometricPrompt.AuthenticationResult.class
                .getDeclaredConstructor(BiometricPrompt.CryptoObject.class, int.class);
        result.setAccessible(true);
        ((BiometricPrompt.AuthenticationCallback) callback.invoke(prompt)).onAuthenticationSucceeded(
                result.newInstance(crypto.invoke(prompt), BiometricPrompt.AUTHENTICATION_RESULT_TYPE_BIOMETRIC));
        MainActivityTest.settle();
        Field args = FingerprintDialog.class.getDeclaredField("args"), item = FingerprintDialog.FingerprintArgs.class.getDeclaredField("account");
        args.setAccessible(true);
        item.setAccessible(true);
        results.add(((AccountItem) item.get(args.get(dialog))).displayName); // the password as the sign-in sends it
        return results;
    }

    @Test
    public void bindsFingerprintThenSignsInWithIt() throws Exception {
        RemoteApp app = MainActivityTest.signIn("alice@example.test", "alice-pass-1");
        FakeAndroidKeyStore.install();
        ((ShadowBiometricManager) Shadow.extract(app.getSystemService(android.hardware.biometrics.BiometricManager.class))).setCanAuthenticate(true);
        shown = Robolectric.buildActivity(MainActivity.class).setup();
        AccountItem alice = app.getAppConfig();
        app.getPreferences2().setLoginMode(1); // alice's stored record is a remote-mode (1) sign-in

        assertEquals("[true:2, alice-pass-1]", authenticate(shown.get(), alice, FingerprintDialog.FingerprintArgs.PURPOSE_UNLOCK).toString());
        alice.setDisplayName(null); // only the bound key can give the password back
        assertEquals("[true:0, alice-pass-1]", authenticate(shown.get(), alice, FingerprintDialog.FingerprintArgs.PURPOSE_LOGIN).toString());
    }
}

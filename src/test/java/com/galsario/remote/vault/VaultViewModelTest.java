package com.galsario.remote.vault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.util.Base64;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.cloud.LocalCloud;
import com.galsario.fulong.task.FulongKeyTask;
import com.galsario.fulong.task.LoginTask;
import com.galsario.fulong.task.TaskExecutor;
import com.galsario.remote.Resource;
import com.galsario.remote.login.LoginManager;
import com.galsario.remote.security.DeviceCrypto;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The credential vault: sent encrypted for this device's key, opened and searched on the device. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VaultViewModelTest {

    @Test
    public void opensTheAccountsVaultWithTheDeviceKeyAndSearchesIt() throws Exception {
        LocalCloud.reset();
        FulongContext context = LoginManager.create(new LoginManager.Builder().setUuid("device-1")).getGlobal().createContext();
        assertEquals(2, new TaskExecutor(new LoginTask(context, "alice@example.test", "alice-pass-1")).execute());
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keyPair = generator.generateKeyPair();
        String publicKey = Base64.encodeToString(keyPair.getPublic().getEncoded(), Base64.NO_WRAP);
        assertEquals(2, new TaskExecutor(new FulongKeyTask(context, null, publicKey, null)).execute());

        VaultViewModel viewModel = new VaultViewModelFactory(new VaultProvider(new DeviceCrypto(keyPair)),
                RuntimeEnvironment.getApplication().getResources()).create(VaultViewModel.class);
        viewModel.loadVaultItems(context);
        Resource<List<VaultItem>> state = viewModel.vaultState.getValue();
        for (int i = 0; i < 500 && state.status == Resource.Status.LOADING; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            state = viewModel.vaultState.getValue();
        }
        if (state.status != Resource.Status.SUCCESS) {
            fail("vault not loaded: " + state.message);
        }

        assertEquals(2, state.data.size());
        List<VaultItem> found = VaultSearch.filterItems(state.data, "OFFICE");
        assertEquals(1, found.size());
        assertEquals("Office-PC", found.get(0).getComputerName());
    }
}

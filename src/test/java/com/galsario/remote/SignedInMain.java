package com.galsario.remote;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;


import com.galsario.remote.service.ClientService;
import com.galsario.fulong.cloud.LocalCloud;

import com.galsario.remote.bean.feature.FeatureItem;
import com.galsario.remote.bean.feature.FeatureSet;
import com.galsario.remote.feature.FeatureManager;
import com.galsario.remote.login.LoginInfo;
import com.galsario.remote.login.LoginViewModel;
import com.galsario.remote.login.LoginViewModelFactory;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Signs alice in as the login screen does (LoginViewModel over the app's managers) and opens MainActivity. */
final class SignedInMain {
    private SignedInMain() {
    }

    static void idle(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void signIn() throws InterruptedException {
        LocalCloud.reset();
        RemoteApp app = (RemoteApp) RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ClientService.class),
                Robolectric.setupService(ClientService.class).onBind(new Intent()));
        LoginViewModel vm = new LoginViewModelFactory(app.getPolicyStore(), app.getLookupClient(), app.getLoginInfo())
                .create(LoginViewModel.class);
        vm.login(new LoginInfo.Builder()
                .setAccount(new AccountItem.Builder().accountId("alice@example.test").credentials("alice-pass-1", null).build())
                .build());
        idle(() -> vm.resultLiveData.getValue() != null && !vm.resultLiveData.getValue().isLoading());
        if (!vm.resultLiveData.getValue().isSuccess()) {
            fail("sign-in failed");
        }
        // the team feature the business cloud reports for the account (the stand-in carries no named features yet)
        java.util.Map<String, FeatureItem> items = new java.util.HashMap<>();
        items.put("business_team", new FeatureItem(null, null, 1, true, true).addRole(FeatureItem.Role.OWNER));
        items.put("sos", new FeatureItem(null, null, 1, true, true));
        FeatureManager.getInstance().setFeatureSet(new FeatureSet(items, null, null, null));
        idle(() -> false);
    }

    static ActivityController<MainActivity> open() throws InterruptedException {
        signIn();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        idle(() -> false);
        return c;
    }
}

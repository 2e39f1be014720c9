/*
 * Decides how the app launches from a launcher tap or an incoming link. onCreate installs the
 * system splash on API 23 and above and finishes at once when it is relaunched from the launcher
 * into an existing task. It then checks the result of JNILib2.verify: 2 shows an update prompt,
 * and any other value passes the intent to handleIntent. handleIntent parses any app link and
 * enters a two-step state machine. ST_SPLASH either runs FirstSplashActivity for a result or
 * completes immediately, and its result moves to ST_PORTAL. ST_PORTAL derives a launch mode,
 * starts the portal screen with matching task flags and finishes. setState and the result callback
 * lock the activity, so state changes never interleave.
 */
package com.galsario.remote;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.CallSuper;
import androidx.annotation.MainThread;
import androidx.core.splashscreen.SplashScreen;

import com.galsario.remote.applink.AppLinkBuilder;
import com.galsario.remote.applink.AppLinkInfo;
import com.galsario.remote.applink.AppLinkMode.AppLinkModeValue;
import com.galsario.remote.policy.AppLinkChecks;
import com.galsario.remote.policy.AppLinkParser;
import com.galsario.remote.policy.DefaultAppLinkParser;
import com.galsario.remote.policy.FlavorPolicyBuilder;
import com.galsario.remote.policy.PortalFlavorPolicy;
import com.galsario.remote.service.ClientService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FirstActivity extends BaseActivity {
    private static final Logger log = LoggerFactory.getLogger("ST-Remote");
    private Dialog dialog;
    private AppLinkInfo appLinkInfo;
    /**
     * Current launch step; the splash result callback dispatches to this step's handler.
     */
    private LaunchState state;
    // Keeps the installed splash screen on screen on API levels above 30
    private volatile boolean keepSplashScreen = Build.VERSION.SDK_INT > Build.VERSION_CODES.R;

    /**
     * Each constant owns one handler instance shared by every FirstActivity, so handlers keep no
     * state and receive the activity as an argument.
     */
    private enum LaunchState {
        ST_SPLASH(new SplashState()),
        ST_PORTAL(new PortalState());

        private StateHandler handler;

        LaunchState(StateHandler state) {
            this.handler = state;
        }

        StateHandler getHandler() {
            return handler;
        }
    }

    /**
     * The base methods only log; overrides must call super and run on the main thread.
     */
    private static abstract class StateHandler {
        @CallSuper
        @MainThread
        void onResult(Activity target, int resultCode, Bundle data) {
            log.trace("{} result:{} data:{}", getClass().getCanonicalName(), resultCode, data);
        }

        @CallSuper
        @MainThread
        void onEnter(Activity target) {
            log.trace("{}", getClass().getCanonicalName());
        }
    }

    private static class SplashState extends StateHandler {
        @Override
        void onResult(Activity target, int resultCode, Bundle data) {
            // Any result code, including a cancel, advances to the portal step.
            super.onResult(target, resultCode, data);
            ((FirstActivity) target).setState(LaunchState.ST_PORTAL);
        }

        @Override
        void onEnter(Activity target) {
            super.onEnter(target);

            // On API 30 and below the splash activity is launched for a result; on newer levels
            // the system splash from onCreate stands in, so the step completes at once with
            // RESULT_CANCELED.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
                startSplash(target);
            } else {
                onResult(target, Activity.RESULT_CANCELED, null);
            }
        }
    }

    private static class PortalState extends StateHandler {
        @Override
        void onEnter(Activity target) {
            super.onEnter(target);
            // launchTask always finishes this activity, so this is the last step.
            launchTask(target);
        }
    }


    private void handleIntent(Intent intent) {
        log.trace("intent:{}, action:{}", intent, intent != null ? intent.getAction() : null);

        // With no intent, no launch state is entered.
        if (intent == null) {
            log.error("Null Intent not allow to launch FirstActivity, finish directly");
            return;
        }

        String action = intent.getAction();
        // An unsupported action still goes through both steps; appLinkInfo then keeps its previous
        // value, which is null on a fresh instance.
        if (AppLinkParser.isSupportedAction(action)) {
            appLinkInfo = new DefaultAppLinkParser().createLink(intent.getData());
        } else {
            log.warn("FirstAct handleIntent invalid intent action:{}", action);
        }
        setState(LaunchState.ST_SPLASH);
    }

    /**
     * The launcher is registered at field initialization, before the activity starts, as the
     * result API requires; each result goes to whichever state is current.
     */
    private final ActivityResultLauncher<Intent> splashLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        synchronized (FirstActivity.this) {
            Intent data = result.getData();
            state.getHandler().onResult(FirstActivity.this, result.getResultCode(), data != null ? data.getExtras() : null);
        }
    });

    /**
     * onEnter runs inside the lock, so on API above 30 entering ST_SPLASH re-enters this method
     * for ST_PORTAL in the same call; the intrinsic lock is reentrant.
     */
    private synchronized void setState(@NonNull LaunchState l) {
        state = l;
        state.getHandler().onEnter(this);
    }

    private static void launchTask(@NonNull Activity act) {
        log.trace("");
        RemoteApp app = (RemoteApp) act.getApplication();

        AppLinkInfo aLink = app.getAppLinkUri();
        AppLinkInfo pLink = ((FirstActivity) act).appLinkInfo;

        String mUserid = app.getLoginInfo().getEmail();
        boolean islogin = app.isLoggedIn();

        // aLink is the link the app stored on an earlier launch and pLink is the one parsed from
        // this intent; the mode combines both with the user id, login state and the policy check
        // on aLink.
        AppLinkModeValue mode = new AppLinkBuilder.Builder().setUserId(mUserid).setAppLinkUri(aLink != null ? aLink.getUri() : null)
                .setPortalType(pLink != null ? pLink.getType() : null).setPortalUri(pLink != null ? pLink.getUri() : null)
                .setLoggedIn(islogin).setPolicyAllowed(AppLinkChecks.isAllowed(aLink)).build().getMode();

        log.trace("mode:{}", mode);

        // TASK_NEW starts the client service and logs the user out; TASK_NEW_SKIP_LOGIN starts the
        // service but keeps the login.
        if (AppLinkModeValue.TASK_NEW == mode) {
            ClientService.start(app.getApplicationContext());
            app.getLoginInfo().logout();
        } else if (AppLinkModeValue.TASK_NEW_SKIP_LOGIN == mode) {
            ClientService.start(app.getApplicationContext());
        }

        // This launch's parsed link replaces the stored one, so the next launch sees it as aLink.
        app.setAppLinkUri(pLink);
        app.setAppIntent(act.getIntent());

        // The portal intent carries the original action and data so the next screen can read the
        // same link.
        Intent intent = FlavorPolicyBuilder.getPolicy(PortalFlavorPolicy.class).buildContextIntent(act);
        intent.setAction(act.getIntent().getAction());
        intent.setData(act.getIntent().getData());
        switch (mode) {
            case TASK_NEW:
            case TASK_NEW_SKIP_LOGIN:
                // NEW_TASK with CLEAR_TASK replaces the whole task stack, while TASK_DEFAULT below
                // uses CLEAR_TOP to reuse an existing instance; any other mode starts nothing and
                // leaves the current stack in place.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                try {
                    act.startActivity(intent);
                } catch (NullPointerException ex) {
                    log.error("start Activity error:\n", ex);
                } catch (Exception ex) {
                    log.error("start Activity error:\n", ex);
                }
                break;
            case TASK_DEFAULT:
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                try {
                    act.startActivity(intent);
                } catch (NullPointerException ex) {
                    log.error("start Activity error:\n", ex);
                } catch (Exception ex) {
                    log.error("start Activity error:\n", ex);
                }
                break;
            default:
                log.info("FirstActivity restore the previous Activity task stack");
                break;
        }
        // Finishing in every mode removes this launcher activity from the stack.
        act.finish();
    }


    private static void startSplash(@NonNull Activity act) {
        log.trace("");
        try {
            ((FirstActivity) act).splashLauncher.launch(FirstSplashActivity.createIntent(act));
        } catch (ActivityNotFoundException ex) {
            log.error("start FirstSplashActivity error :\n", ex);
        } catch (Exception ex) {
            log.error("start FirstSplashActivity error :\n", ex);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // installSplashScreen must run before super.onCreate; the keep condition is read
        // repeatedly, and only the update branch below clears the flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Handle the splash screen transition.
            try {
                SplashScreen splashScreen = SplashScreen.installSplashScreen(this);
                splashScreen.setKeepOnScreenCondition(() -> keepSplashScreen);
            } catch (Exception e) {
                log.trace("installSplashScreen Exception:\n", e);
            }
        }
        super.onCreate(savedInstanceState);
        log.trace("intent:{}", getIntent());

        Intent intent = getIntent();
        // A launcher or MAIN intent on an activity that is not the task root means an existing
        // task is being brought forward, so the flow is skipped.
        if (!isTaskRoot()
                && intent != null
                && (intent.hasCategory(Intent.CATEGORY_LAUNCHER) || intent.hasCategory(Intent.CATEGORY_LEANBACK_LAUNCHER) || intent.hasCategory(Intent.CATEGORY_INFO))
                && Intent.ACTION_MAIN.equals(intent.getAction())) {
            log.info("FirstActivity resume the task stack, skip splash screen, category:{}, action:{}", intent.getCategories(), intent.getAction());
            finish();
            return;
        }

        final int rc = JNILib2.verify(getApplicationContext());

        // Only the value 2 shows the update prompt; every other value continues the normal launch.
        if (2 == rc) {
            // Clearing the flag lets the system splash go away so the dialog becomes visible.
            keepSplashScreen = false;

            final String mkt_name = "Google Play";
            final String msg = String.format(getString(R.string.updateMessage), mkt_name);
            dialog = new AlertDialog.Builder(this).setTitle(R.string.updateTitle).setMessage(msg)
                    .setPositiveButton(R.string.updateConfirm, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Opens the store page for this package; NO_HISTORY keeps that page
                            // off the back stack, and the activity finishes whether or not the
                            // start succeeds.
                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + getPackageName()));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                                    | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException ex) {
                                log.error("Make sure there is at least one Browser app which handles the intent you are calling:\n", ex);
                            } catch (Exception ex) {
                                log.error("Make sure there is at least one Browser app which handles the intent you are calling:\n", ex);
                            }
                            finish();
                        }
                    }).setNegativeButton(R.string.updateCancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            FirstActivity.this.dialog.dismiss();
                            finish();
                        }
                    }).create();
            // Not cancelable, so the user must choose one of the two buttons, and both finish the
            // activity.
            dialog.setCancelable(false);
            dialog.show();
        } else {
            // Clear the window background
            getWindow().getDecorView().setBackground(null);

            // handleIntent enters ST_SPLASH, which drives the rest of the launch.
            handleIntent(getIntent());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        log.trace("");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        log.trace("");
        // setIntent is needed because launchTask reads the action and data from getIntent().
        setIntent(intent);
        // Each new intent restarts the whole splash-then-portal sequence.
        handleIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        log.trace("");
    }

    @Override
    protected void onStop() {
        super.onStop();
        log.trace("");
    }
}

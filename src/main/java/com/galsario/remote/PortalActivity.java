/*
 * Hosts the sign-in portal: a navigation graph switches between onboarding, login and signup
 * screens, and control then passes to MainActivity once an account is ready. onCreate wires the
 * toolbar, menu, back handling and insets, and watches the AuthViewModel's onboarding flag to
 * choose the first screen. A chosen account goes through the optional fingerprint onboarding
 * dialog or the portal policy's account check, which calls onComplete. The options menu can also
 * build a log attachment through AccountViewModel and email it with device details. The
 * backPressed flag decides in onDestroy whether logout cleanup runs.
 */
package com.galsario.remote;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.core.graphics.Insets;
import androidx.core.view.MenuProvider;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.navigation.fragment.NavHostFragment;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.google.android.material.snackbar.Snackbar;
import com.galsario.remote.dialog.AccountHelpDialog;
import com.galsario.remote.dialog.ProgressDialogFragment;
import com.galsario.remote.dialog.fingerprint.OobeFingerprintDialog;
import com.galsario.remote.login.LoginManager2;
import com.galsario.remote.policy.FlavorPolicy;
import com.galsario.remote.policy.FlavorPolicyBuilder;
import com.galsario.remote.policy.PortalFlavorPolicy;
import com.galsario.remote.preference.AppPreferences;
import com.galsario.remote.preference.PreferencePortalActivity;
import com.galsario.remote.preference.UserPrefs;
import com.galsario.remote.security.SecurityHelper;
import com.galsario.remote.utils.ViewUtils;

import app.ui.binding.PortalBinding;
import oobe.AuthViewModel;
import report.AccountViewModel;
import report.AccountViewModelFactory;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PortalActivity extends BaseActivity implements FlavorPolicy.CompletionCallback {
    private final Logger                                log         = LoggerFactory.getLogger("ST-Remote");
	/**
	 * Tag of the progress dialog shown while the log attachment is prepared; showProgressDialog
	 * uses it to avoid stacking a second dialog, and the observer uses it to dismiss the dialog.
	 */
	private final String 					            emailProgressTag = "ProgressDialogFragment_Email";
    private AppBarConfiguration                         appBarConfiguration;
    /**
     * Null when the navHostFragment slot does not hold a NavHostFragment; every navigate helper
     * and the back callback check for that.
     */
    private androidx.navigation.NavController                     navController;
    private AuthViewModel                               loginViewModel;
    private AccountViewModel                            emailViewModel;
    private AppPreferences                              appPreferences;
    /**
     * Set true only by the back callback and cleared by onComplete; onDestroy runs logout cleanup
     * only when this is true, so finishing through onComplete keeps the login.
     */
    private boolean                                     backPressed = false;

    /**
     * Registered in onCreate through addMenuProvider, so the menu follows this activity's
     * lifecycle.
     */
    private final MenuProvider menuProvider = new MenuProvider() {
        @Override
        public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
            menuInflater.inflate(R.menu.portal_menu, menu);
        }

        @Override
        public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
            log.trace("");
            int id = menuItem.getItemId();
            // Shows a snackbar and then throws a RuntimeException, so this branch never returns
            // and the app crashes before the snackbar action can be used.
            if (id == R.id.menuTestCrash) {
                Snackbar.make(findViewById(R.id.snackbarAnchor), "Replace with your own action", Snackbar.LENGTH_LONG)
                        .setAction("Action", new View.OnClickListener(){
                            public void onClick(View v){
                                log.trace("");
                                setResult(RESULT_OK);
                                finish();
                            }
                        }).show();
                throw new RuntimeException("Create a RuntimeException for Firebase");
            } else if (id == R.id.menuAccountHelp) {
                showAccountHelpDialog();
                return true;
            } else if (id == R.id.menuSettings) {
                // A failed start is only logged, and the item still counts as handled.
                try {
                    startActivity(new Intent(PortalActivity.this, PreferencePortalActivity.class));
                } catch (ActivityNotFoundException e) {
                    log.error("start PreferencePortalActivity error:\n", e);
                } catch (Exception e){
                    log.error("start PreferencePortalActivity error:\n", e);
                }
                return true;
            } else if (id == R.id.menuSendLog) {
                // Each tap starts a new attachment build; the result arrives in
                // attachmentObserver.
                setupEmailViewModel();
                return true;
            }
            return false;
        }

    };

    /**
     * Drives the log email: LOADING shows the progress dialog, SUCCESS closes it and opens the
     * email, and any other status only closes it.
     */
    private final androidx.lifecycle.Observer<Resource<String>> attachmentObserver = new androidx.lifecycle.Observer<Resource<String>>() {
        @Override
        public void onChanged(Resource<String> attachmentRes) {
            switch (attachmentRes.status) {
                case LOADING:
                    showProgressDialog();
                    break;
                case SUCCESS:
                    dismissDialog(emailProgressTag);

                    Locale loc = Locale.getDefault();
                    // Locale.US keeps ASCII digits, and the dash-separated time avoids colons in
                    // the subject stamp.
                    @SuppressLint("SimpleDateFormat") DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss", Locale.US);
                    final String subject = getString(R.string.emailSubject, dateFormat.format(new Date()));
                    String report = getString(R.string.emailBody,
                            getString(R.string.appName),
                            "3.8.4.6",
                            30804060,
                            android.os.Build.MANUFACTURER,
                            android.os.Build.MODEL,
                            android.os.Build.VERSION.RELEASE,
                            android.os.Build.PRODUCT,
                            android.os.Build.DEVICE,
                            android.os.Build.HARDWARE,
                            loc.getLanguage(),
                            loc.getCountry()
                    );

                	// An empty or null attachment path sends the report without a file.
                	EmailReportHelper.sendEmail(PortalActivity.this, report, false, subject, TextUtils.isEmpty(attachmentRes.data) ? null : new File(attachmentRes.data));
                    break;
                default:
                    dismissDialog(emailProgressTag);
                    break;
            }
        }
    };


    /**
     * ViewModelProvider returns the same AccountViewModel for this activity, and LiveData ignores
     * a second observe call with the same observer and owner, so repeated menu taps do not add
     * duplicate observers.
     */
    private void setupEmailViewModel() {
        // create AccountViewModel
        emailViewModel = new androidx.lifecycle.ViewModelProvider(this, new AccountViewModelFactory()).get(AccountViewModel.class);
        // Start watching attachment observer
        emailViewModel.attachment.observe(this, attachmentObserver);
        emailViewModel.prepareAttachment(((AppContext) getApplicationContext()).getLogDir());
    }

    private void showFingerprintOobeDialog() {
        log.trace("");

        // The tag lookup keeps a second tap from opening a second onboarding dialog while one is
        // showing.
        DialogFragment dialogFragment = (OobeFingerprintDialog)getSupportFragmentManager().findFragmentByTag("DialogOobeFingerprint");
        if (dialogFragment == null) {
            dialogFragment = new OobeFingerprintDialog();
            dialogFragment.setCancelable(true);
            try {
                dialogFragment.show(getSupportFragmentManager(), "DialogOobeFingerprint");
                // Running pending transactions at once makes the new dialog findable by its tag
                // right away, so a quick repeat call sees it.
                getSupportFragmentManager().executePendingTransactions();
            } catch (Exception e) {
                log.error("show DialogFingerprintHints error:\n", e);
            }
        } else {
            log.trace("DialogOobeFingerprint dialog has show!");
        }
    }

    private void showAccountHelpDialog() {
        DialogFragment dialogFragment = new AccountHelpDialog();
        try {
            dialogFragment.show(getSupportFragmentManager(), "AccountHelpDialogFragment");
            getSupportFragmentManager().executePendingTransactions();
        } catch(Exception e){
            log.warn("Exception:\n", e);
        }
    }

    private void navigateToLogin() {
        log.trace("");
        // Does nothing when no NavController was found in onCreate.
        if (navController != null) {
            try {
                // Prevent the duplicated navigate
                androidx.navigation.NavDestination currentDestination = navController.getCurrentDestination();
                // Navigating again while login is already the current destination would stack a
                // second login fragment.
                if (currentDestination != null && currentDestination.getId() == R.id.portalFragmentLogin) {
                    log.warn("target fragment still in stack, skip to recreate the dest fragment");
                } else {
                    navController.navigate(R.id.actionToLogin);
                }
            } catch (Exception e) {
                log.error("NavController navigate portalFragmentLogin exception:\n", e);
            }
        }
    }

    private void navigateToOobe() {
        log.trace("");
        if (navController != null) {
            try {
                navController.navigate(R.id.actionToOobe);
            } catch (Exception e) {
                log.error("NavController navigate portalFragmentOobe exception:\n", e);
            }
        }
    }

    private void navigateToSignup() {
        log.trace("");
        if (navController != null) {
            // The portal policy supplies the destination id; a type of 0 means there is no signup
            // screen, so nothing happens.
            int portalFragment = FlavorPolicyBuilder.getPolicy(PortalFlavorPolicy.class).getType();
            if (portalFragment != 0) {
                try {
                    navController.navigate(portalFragment);
                } catch (Exception e) {
                    log.error("NavController navigate PortalFragmentSignup exception:\n", e);
                }
            }
        }
    }

    /**
     * First run and later runs both go to login; the first-run flag is then stored as false.
     */
    private void resetLoginState() {
        log.trace("");
        if (!appPreferences.getFirstRun()) {
            navigateToLogin();
        } else {
            navigateToLogin();
        }
        appPreferences.setFirstRun(Boolean.FALSE);
    }

    public void performAccountAction(AccountItem accountItem) {
        // The policy checks the account and calls onComplete when it passes, which starts
        // MainActivity.
        FlavorPolicyBuilder.getPolicy(PortalFlavorPolicy.class).checkAccount(accountItem, this, this::onComplete);
    }

    /**
     * Offers fingerprint onboarding only when the biometric lock is off, fingerprint onboarding is
     * not yet done, the device has a fingerprint sensor, the launch did not come from a URI and
     * the account is not a trial; in any other case the account goes straight to the policy check.
     */
    public void onAccountSelected(AccountItem accountItem, boolean uriLaunch) {
        // check if to prompt fingerprint
        UserPrefs userPrefs = new UserPrefs(getApplicationContext(), accountItem);
        if (!userPrefs.isBiometricLockEnabled() &&
                !userPrefs.isFingerprintOobe() &&
                SecurityHelper.isFingerprintAvailable(getApplicationContext()) &&
                !uriLaunch && !accountItem.isTrial
        ) {
            // On this path performAccountAction is not called from here.
            showFingerprintOobeDialog();
        } else {
            performAccountAction(accountItem);
        }
    }

    public void showProgressDialog() {
        log.trace("");
        try {
            FragmentManager mng = getSupportFragmentManager();
            // Returns early when the email progress dialog is already shown, so LOADING updates
            // arriving again do not stack dialogs.
            DialogFragment dialogFragment = (DialogFragment) mng.findFragmentByTag(emailProgressTag);
            if (dialogFragment != null) {
                log.trace("still show, go skip");
                return;
            }

            ProgressDialogFragment.Config config = new ProgressDialogFragment.Config.ConfigBuilder()
                    .setMessage(getString(R.string.progressMessage))
                    .setCancelable(false).build();
            ProgressDialogFragment.newInstance(config).show(mng, emailProgressTag);
            mng.executePendingTransactions();
        } catch (Exception e) {

        }
    }

    @Override
	public boolean onSupportNavigateUp() {
        log.trace("");
        // Falls back to the default Up handling when there is no NavController or the graph has
        // nothing to go up to.
        return (navController != null) ? (NavigationUI.navigateUp(navController, appBarConfiguration)
                || super.onSupportNavigateUp()) : super.onSupportNavigateUp();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log.trace("");

        PortalBinding binding = PortalBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setSupportActionBar(binding.toolbar);

        final androidx.appcompat.app.ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayShowTitleEnabled(false);
        }

        appPreferences = ((RemoteApp) getApplicationContext()).getAppPreferences();
        addMenuProvider(menuProvider);

        // Back pops the fragment back stack first, then the navigation stack; the activity
        // finishes when there is no NavController or the navigation pop fails because the start
        // destination is showing.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Set before any pop, so if this press finishes the activity, onDestroy treats it
                // as leaving the portal and runs logout cleanup.
                backPressed = true;
                log.trace("");
                // If we've got stuff on the fragment back stack we should pop it.
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getSupportFragmentManager().popBackStack();
                } else if (navController == null || navController.popBackStack()) {
                    if (navController == null)
                        finish();
                } else {
                    finish();
                }
            }
        });

        final Fragment navigationHost = getSupportFragmentManager().findFragmentById(R.id.navHostFragment);
        if (navigationHost instanceof NavHostFragment) {
            // find the navController to do navigate action
            navController = ((NavHostFragment) navigationHost).getNavController();
            // The graph is set here in code, so the host's start screen comes from portal_graph.
            navController.setGraph(R.xml.portal_graph);
            // Login is the only top-level destination, so the toolbar shows no Up arrow there but
            // does on other screens.
            appBarConfiguration = new AppBarConfiguration.Builder(R.id.portalFragmentLogin).build();
            NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration);
        }

        loginViewModel = new androidx.lifecycle.ViewModelProvider(this).get(AuthViewModel.class);
        // The onboarding flag observed below is the one filled by this load call.
        loginViewModel.load(true);
        loginViewModel.getOobeDone().observe(this, new androidx.lifecycle.Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isFirstRun) {
                // A null value means the state is not known yet, so no screen is chosen.
                if (isFirstRun == null) {
                    return;
                }
                // True means onboarding is done: a logged-in user with a login option skips the
                // portal and goes straight to MainActivity, and anyone else is sent to login.
                if (isFirstRun) {
                    LoginManager2 loginInfo = ((RemoteApp) getApplication()).getLoginInfo();
                    if (loginInfo.getLoginOption() != null && loginInfo.isLoggedIn()) {
                        onComplete();
                    } else {
                        resetLoginState();
                    }
                } else {
                    navigateToOobe();
                }
            }
        });

        // just to put the listeners of adjusting padding in the root layout that handles
        androidx.core.view.ViewCompat.setOnApplyWindowInsetsListener(binding.getRoot(), new androidx.core.view.OnApplyWindowInsetsListener() {
            @NonNull
            @Override
            public WindowInsetsCompat onApplyWindowInsets(@NonNull View view, @NonNull WindowInsetsCompat windowInsets) {
                // Top padding follows the status bar and bottom padding follows the keyboard; for
                // example, an IME inset of 800 pixels pads the bottom by 800, and a hidden
                // keyboard gives 0, while the start and end padding are kept.
                Insets imeInsets = windowInsets.getInsets(WindowInsetsCompat.Type.ime());
                Insets statusBarInsets = windowInsets.getInsets(WindowInsetsCompat.Type.statusBars());
                view.setPadding(view.getPaddingStart(),
                        statusBarInsets.top,
                        view.getPaddingEnd(),
                        imeInsets.bottom);
                return WindowInsetsCompat.CONSUMED; // return CONSUMED if you don't want want the window insets to keep being passed down to descendant views.
            }
        });
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        log.trace("");
        // Stops any log attachment still being prepared, since the observer belongs to this
        // destroyed activity.
        if (emailViewModel != null) {
            emailViewModel.cancel();
        }

        // Leaving through onComplete clears backPressed, so starting MainActivity does not trigger
        // logout cleanup.
        if(isFinishing() && backPressed) {
            ((RemoteApp) getApplication()).logoutCleanup();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        log.trace("");
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onResume() {
        // Phones are locked to portrait while tablets keep any orientation; the request is made
        // before super.onResume and only when the current setting differs.
        if (!ViewUtils.isTablet(this)) {
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
        super.onResume();
    }

    @Override
	public void onComplete() {
        log.trace("");
        Intent intentStartMain = new Intent(this, MainActivity.class);
        // Copies the launching intent's action and data, so a URI that opened the portal reaches
        // MainActivity.
        intentStartMain.setAction(getIntent().getAction());
        intentStartMain.setData(getIntent().getData());
        intentStartMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        
        try {
            startActivity(intentStartMain);
            // Cleared before finish so onDestroy keeps the login; if startActivity throws, this
            // activity stays open and the flag is left as it was.
            backPressed = false;
            finish();
        } catch (ActivityNotFoundException e) {
            log.error("start MainActivity error:\n", e);
        } catch (Exception e) {
            log.error("start MainActivity error:\n", e);
        }
    }
}

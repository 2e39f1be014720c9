/*
 * Shows the account page. It fills a view binding with the logged-in user's name, initials, email,
 * region and team, and wires sign-out, clear-credentials, switch-account, team and delete-account
 * actions. Each confirmation is a dialog fragment found by tag, so a second tap does not stack
 * another copy. The clear-credentials confirmation posts a message to a Handler, whose callback
 * deletes the stored credential by key. The logout dialog callback applies a logout mode to the
 * app and removes this fragment. onCreate prepares the view models and the account copy,
 * onCreateView inflates the binding, and onActivityCreated binds the views, reattaches dialog
 * listeners after recreation and handles the launch intent.
 */
package com.galsario.remote.preference;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;

import com.galsario.fulong.json.FulongVerifyJson;
import com.galsario.remote.AccountItem;
import com.galsario.remote.BaseActivity;
import com.galsario.remote.LogoutMode;
import com.galsario.remote.R;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.database.CredentialKey;
import com.galsario.remote.database.viewmodel.CredentialViewModel;
import com.galsario.remote.database.viewmodel.CredentialViewModelFactory;
import com.galsario.remote.database.viewmodel.MacViewModel;
import com.galsario.remote.database.viewmodel.MacViewModelFactory;
import com.galsario.remote.database.viewmodel.MainViewModelFactory;
import com.galsario.remote.database.viewmodel.UserViewModel;
import com.galsario.remote.dialog.CommonDialog;
import com.galsario.remote.dialog.LogoutDialog;
import com.galsario.remote.dialog.SwitchAccountDialog;
import com.galsario.remote.feature.FeatureManager;
import com.galsario.remote.login.LoginManager2;
import com.galsario.remote.service.PolicyManager;
import com.galsario.remote.utils.AccountUtils;
import com.galsario.remote.utils.NetworkUtils;

import app.ui.binding.AccountSettingsBinding;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FragmentMainAccount extends Fragment {
    public static final String TAG = "FragmentMainAccount";

    private static final Logger logger = LoggerFactory.getLogger("ST-Main");

    private AccountSettingsBinding binding;
    private AccountItem accountInfo;

    private MacViewModel userViewModel;
    private UserViewModel mainViewModel;
    private CredentialViewModel logViewModel;

    private AppPreferences appSettings;

    /**
     * Message codes posted by the dialog listeners and handled by messageCallback.
     */
    private static final int MSG_LOGOUT = 1;
    private static final int MSG_CLEAR_CREDENTIALS = 2;

    private static final String FAILED_DIALOG_TAG = "main_account_failed_dialog";

    // handle confirm dialog clicks
    private Handler.Callback messageCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Codes other than the two below are ignored but still reported as handled by
            // returning true.
            switch (msg.what) {
                case MSG_LOGOUT:
                    // Without getContext() the logout message does nothing.
                    if (getContext() != null) {
                        ((RemoteApp) getContext().getApplicationContext())
                                .applyLoginMode(LogoutMode.LOGOUT_AND_NO_AUTO_LOGIN);
                    }

                    break;

                // accountInfo and logViewModel are assigned only when onCreate gets past
                // checkAccountContext; otherwise both are still null here.
                case MSG_CLEAR_CREDENTIALS: {
                    // The credential key is built from the special-account flag, account id and
                    // normalized email of the account copy taken in onCreate.
                    logViewModel.delete(new CredentialKey(AccountUtils.buildKey(
                            accountInfo.isSpecialAccount,
                            accountInfo.accountId,
                            accountInfo.normalizedEmail), null));
                    break;
                }
            }
            return true;
        }
    };

    /**
     * Created during field initialisation with only a callback, so messages are handled on the
     * looper of the thread that constructed this fragment.
     */
    private Handler messageHandler = new Handler(messageCallback);

    private DialogInterface.OnClickListener logoutListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            messageHandler.sendEmptyMessage(MSG_LOGOUT);
        }

    };

    private DialogInterface.OnClickListener clearCredentialsListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            messageHandler.sendEmptyMessage(MSG_CLEAR_CREDENTIALS);
        }

    };

    /**
     * Any exception from the lookup or the dismiss, such as a manager whose state is already
     * saved, is swallowed.
     */
    private void dismissDialogByTag(String tag) {
        try {
            DialogFragment f = (DialogFragment) getParentFragmentManager().findFragmentByTag(tag);
            if (f != null) {
                f.dismiss();
            }
        } catch (Exception e) {
            //ignore dismiss dialog exception
        }
    }

    /**
     * Returns quietly without getActivity(). When getTargetFragment() is null, no result is sent and the back stack is not
     * popped either.
     */
    private void finishWithResult(int resultCode) {
        logger.trace("");
        if (getActivity() == null) return;

        if (getTargetFragment() != null) {
            getTargetFragment().onActivityResult(
                    getTargetRequestCode(),
                    resultCode,
                    null);

            // Pops the activity's support fragment manager, not the parent manager that the
            // dialogs in this class use.
            getActivity().getSupportFragmentManager().popBackStack(); //pop-back stack
        }
    }

    private void handlePrefsIntent(Intent mIntent) {
        logger.trace("");
        if (mIntent != null) {
            Bundle extras = mIntent.getExtras();
            if (extras != null) {
                // Only the account code changes back handling; any other code, or a missing one,
                // leaves default back navigation.
                switch (extras.getInt("ARG_KEY_PREFS_CODE", FragmentGeneral.PREFS_CODE_NONE)) {
                    case FragmentGeneral.PREFS_CODE_ACCOUNT:
                        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), new OnBackPressedCallback(true) {
                            @Override
                            public void handleOnBackPressed() {
                                requireActivity().finish();
                            }
                        });
                        break;
                }
            }
        }
    }

    /**
     * Needs binding, appSettings and, for the team branch, accountInfo, so it must run after
     * onCreate and onCreateView.
     */
    private void bindAccountInfo() {
        //set account name
        RemoteApp ra = (RemoteApp) getActivity().getApplication();
        final LoginManager2 loginManager = ra.getLoginInfo();
        FulongVerifyJson.FulongUserJson user = loginManager.getUser();

        if (user == null || TextUtils.isEmpty(user.getName())) {
            binding.name.setText(loginManager.getLoginOption().accountId);
            // Fallback when the user has no name: the account id becomes both the name and a
            // one-letter icon.
            binding.icon.setText(String.valueOf(loginManager.getLoginOption().accountId.charAt(0)));
            binding.email.setVisibility(View.GONE);
        } else {
            binding.name.setText(user.getName());
            binding.nameV.setText(user.getName());
            binding.email.setText(loginManager.getLoginOption().accountId);
            binding.email.setVisibility(View.VISIBLE);
            // Initials come from the first character of the name and of its second space-separated
            // word. For example, "Ada Lovelace" gives "AL", "Ada" gives "A", and "Ada  Lovelace"
            // with two spaces also gives "A", because names[1] is empty.
            String[] names = user.getName().split(" ");
            if (names == null || names.length <= 1 || TextUtils.isEmpty(names[1])) {
                binding.icon.setText(String.valueOf(user.getName().charAt(0)));
            } else {
                binding.icon.setText(user.getName().charAt(0) + "" + names[1].charAt(0));
            }
        }

        // When regions are not supported, the region views keep the visibility set in the layout.
        if (appSettings.isSupported()) {
            binding.regionSection.setVisibility(View.VISIBLE);
            binding.regionSectionLine.setVisibility(View.VISIBLE);
            final String region = loginManager.getLoginOption().region;
            // "us" in any case maps to a localized label, any other value is shown raw, and an
            // empty region sets null text.
            binding.regionText.setText(RegionLabel.getRegionLabel(region, getResources()));
        }

        binding.reconnectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        //bind sign-out
        binding.signOutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLogoutDialog();
            }
        });
        // Focus starts on sign-out, which helps key and remote navigation.
        binding.signOutBtn.requestFocus();

        {
            final String FEATURE_KEY_BUSINESS_TEAM_SUPPORTED = "business_team";
            // The team section shows if either the feature set has "business_team" or the policy
            // check passes, and is hidden only when both are absent.
            final boolean feature_business_team_supported = PolicyManager.getInstance().isFeatureAllowed(88);

            // bind team feature
            if (FeatureManager.getInstance().getFeatureSet().getFeature(FEATURE_KEY_BUSINESS_TEAM_SUPPORTED) == null && !feature_business_team_supported) {
                binding.teamLine.setVisibility(View.GONE);
                binding.teamLayout.setVisibility(View.GONE);
            } else {
                if (!TextUtils.isEmpty(accountInfo.teamName)) {
                    binding.teamName.setText(accountInfo.teamName);
                }
                binding.teamLayout.setVisibility(View.VISIBLE);
                binding.teamLine.setVisibility(View.VISIBLE);
                binding.teamLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Without a network the tap shows a failed dialog and does not navigate.
                        if (!NetworkUtils.isNetworkAvailable(view.getContext())) {
                            logger.warn("network is not available, abort lookup account info");
                            String title = getString(com.galsario.remote.R.string.error_title);
                            String message = getString(R.string.network_unavailable_message);
                            showFailedDialog(title, message);
                            return;
                        }
                        // The policy flag picks the destination: the team page when allowed,
                        // otherwise the promotion page, and both get the subscription URL as a web
                        // view argument.
                        Navigation.findNavController(getView())
                                .navigate(feature_business_team_supported ? R.id.dest_team : R.id.dest_team_promotion,
                                        new FragmentPrefsWebView.Args().setUrl(getString(R.string.subscriptionUrl)).toBundle());
                    }
                });
            }
        }

        //bind clear credentials
        binding.clearallOscLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showClearCredentialsDialog();
            }
        });

        //bind delete
        binding.delete.setVisibility(View.GONE);
        // Both delete views are hidden here, so its click listener fires only if something else
        // makes the row visible.
        binding.deleteLine.setVisibility(View.GONE);
        binding.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.help_delete_account_link)));
                // NO_HISTORY keeps the browser activity off the back stack once the user leaves
                // it, and NO_USER_ACTION suppresses the user-leave hint to the current activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                // The general catch also covers a null getActivity() after detach, so a failed
                // launch is only logged.
                try {
                    FragmentMainAccount.this.getActivity().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    logger.error("Make sure there is at least one Browser app which handles the" +
                            " intent you are calling, exception:\n", e);
                } catch (Exception ex) {
                    logger.error("Make sure there is at least one Browser app which handles the" +
                            " intent you are calling, exception:\n", ex);
                }
            }
        });

        binding.switchAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(new SwitchAccountDialog(), "SwitchAccountDialog");
            }
        });
        binding.switchAccount.setVisibility(View.VISIBLE);
        // The SSO row is shown only for login mode 1.
        binding.sso.setVisibility(appSettings.getLoginMode() == 1 ?
                View.VISIBLE : View.GONE);
    }

    /**
     * Kept as a field so restoreDialogListeners can attach the same callback to a logout dialog
     * that was recreated.
     */
    private final LogoutDialog.LogoutListener logoutDialogCallback = new LogoutDialog.LogoutListener() {
        @Override
        public void onLogoutConfirmed() {
            logger.trace("");
            ((RemoteApp) getActivity().getApplicationContext())
                    .applyLoginMode(LogoutMode.LOGOUT_AND_CLEAR_PWD);

            // The removal commit is not immediate, and any exception from it, such as committing
            // after state is saved, is ignored.
            try {
                // remove this fragment
                getParentFragmentManager().beginTransaction().remove(FragmentMainAccount.this).commit();
            } catch (Exception e) {
            }
        }

        @Override
        public void onLogoutConfirmedAndClear() {
            logger.trace("");
            ((RemoteApp) getActivity().getApplicationContext())
                    .applyLoginMode(LogoutMode.LOGOUT_AND_CLEAR_DATA);

            try {
                // remove this fragment
                getParentFragmentManager().beginTransaction().remove(FragmentMainAccount.this).commit();

            } catch (Exception e) {
            }
        }
    };

    /**
     * Dialog fragments recreated from saved state are built anew and lose their listeners. This
     * reattaches the clear-credentials and logout listeners, so confirming after a rotation still
     * reaches this fragment.
     */
    private void restoreDialogListeners(Bundle savedInstanceState) {
        logger.trace("");

        if (savedInstanceState == null) {
            return;
        }

        FragmentManager fm = getParentFragmentManager();
        {
            // The casts assume each tag only ever holds the dialog type this class shows under it.
            final DialogFragment f = (DialogFragment) fm.findFragmentByTag(clearCredentialsTag);
            if (f != null) {
                ((CommonDialog) f).setPositiveListener(clearCredentialsListener);
            }
        }

        {
            final DialogFragment f = (DialogFragment) fm.findFragmentByTag("LogoutDialogFragment");
            if (f != null) {
                ((LogoutDialog) f).setListener(logoutDialogCallback);
            }
        }
    }

    static class RegionLabel {

        /**
         * Lowercasing with Locale.US keeps the match stable under locales with different case
         * rules. A null Resources returns the raw region.
         */
        public static String getRegionLabel(final String region, Resources res) {
            if (TextUtils.isEmpty(region)) {
                return null;
            }

            if (res == null) {
                return region;
            }

            switch (region.toLowerCase(Locale.US)) {
                case "us": {
                    return res.getString(R.string.region_us);
                }
                default: {
                    return region;
                }
            }
        }

    }

    private final String clearCredentialsTag = "ClearCredentialsDialogTag";

    private void showClearCredentialsDialog() {
        final FragmentManager fm = getParentFragmentManager();
        final DialogFragment f = (DialogFragment) fm.findFragmentByTag(clearCredentialsTag);
        // One clear-credentials dialog at a time; a repeat tap while one is showing does nothing.
        if (f != null) {
            // dialog exists
            return;
        }

        final DialogFragment confirmDialog = new CommonDialog.Builder()
                .setTitle(getString(R.string.clear_credentials_title))
                .setMessage(getString(R.string.clear_credentials_message))
                .setPositiveButton(getString(com.galsario.remote.R.string.ok), clearCredentialsListener)
                .setNegativeButton(getString(com.galsario.remote.R.string.cancel), null)
                .setCancelable(false)
                .create();
        showDialog(confirmDialog, clearCredentialsTag);
    }

    private void showLogoutDialog() {
        logger.trace("");
        if (getActivity() == null) {
            logger.warn("Fragment:{} not attached to a context.", this);
            return;
        }

        // Looks in the activity's support fragment manager, while showDialog checks the parent
        // manager again before showing.
        final FragmentManager fm = getActivity().getSupportFragmentManager();
        DialogFragment f = (DialogFragment) fm.findFragmentByTag("LogoutDialogFragment");
        if (f != null) {
            //dialog exist
            return;
        }

        DialogFragment ft = LogoutDialog.newInstance(logoutDialogCallback);
        showDialog(ft, "LogoutDialogFragment");
    }

    /**
     * Shows at most one dialog per tag. Exceptions from show are logged, not thrown.
     */
    private void showDialog(final DialogFragment dialog, final String tag) {
        final FragmentManager fm = getParentFragmentManager();
        final DialogFragment f = (DialogFragment) fm.findFragmentByTag(tag);
        if (f != null) {
            //dialog exist
            return;
        }

        try {
            dialog.show(fm, tag);
        } catch (Exception ex) {
            logger.warn("Exception:\n", ex);
        }
    }

    private void showFailedDialog(final String title, final String message) {
        final FragmentManager fm = getParentFragmentManager();
        final DialogFragment f = (DialogFragment) fm.findFragmentByTag(FAILED_DIALOG_TAG);
        if (f != null) {
            return;
        }

        // Built with only a title and a linkified message, unlike the confirmation dialog, which
        // also sets positive and negative buttons.
        final DialogFragment confirmDialog = new CommonDialog.Builder()
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setLinkify(true)
                .create();
        showDialog(confirmDialog, FAILED_DIALOG_TAG);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        logger.trace("");
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);

        // These two view models use the activity as owner, so they are shared with other fragments
        // of the same activity.
        userViewModel = new ViewModelProvider(getActivity(), new MacViewModelFactory(getActivity())).get(MacViewModel.class);
        appSettings = ((RemoteApp) getContext().getApplicationContext()).getAppPreferences();
        mainViewModel = new ViewModelProvider(getActivity(), new MainViewModelFactory(getContext())).get(UserViewModel.class);

        // A true result ends onCreate here, before the account copy and the credential view model
        // are assigned.
        if (BaseActivity.checkAccountContext(getActivity())) {
            return;
        }
        accountInfo = ((RemoteApp) getActivity().getApplication()).getLoginInfo().getLoginOption();
        // This view model is owned by this fragment, while the two above use getActivity() as owner.
        logViewModel = new ViewModelProvider(this, new CredentialViewModelFactory(getContext())).get(CredentialViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        logger.trace("");
        // Inflated without attaching, because the fragment framework adds the returned root to the
        // container.
        binding = AccountSettingsBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        logger.trace("");
        super.onDestroy();
    }

    @Override
    public void onStart() {
        logger.trace("");
        super.onStart();

    }

    @Override
    public void onStop() {
        logger.trace("");
        super.onStop();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        logger.trace("");
        // Runs after onCreateView, so binding is ready. The cast and the action bar call assume an
        // AppCompatActivity that has an action bar.
        super.onActivityCreated(savedInstanceState);

        ((androidx.appcompat.app.AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.account_title);
        bindAccountInfo();

        if (null != savedInstanceState) {
            // Listeners are reattached only after recreation, when saved dialogs may exist.
            restoreDialogListeners(savedInstanceState);
        }

        // Called after the view exists, which handlePrefsIntent needs for getViewLifecycleOwner.
        handlePrefsIntent(getActivity().getIntent());
    }
}

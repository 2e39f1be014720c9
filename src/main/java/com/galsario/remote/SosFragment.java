/*
 * Shows the SOS screen in one of two layouts: a connect form when the user's feature set supports
 * SOS, and a subscription prompt otherwise. The featureValid flag picks the layout in
 * onCreateView, and onViewCreated binds it. When the observed feature set flips SOS support, or
 * the configuration changes, rebuildContentView swaps the content inside a FrameLayout wrapper and
 * rebinds it. The connect form keeps admin, credential and meeting-code choices in shared
 * preferences. Its connects, like options arriving through the activity-scoped
 * AddComputerViewModel, go through connectSos, which hands a SessionConfig and ServerItem to the
 * host activity. While resumed and visible, the fragment observes FeatureManager forever and
 * schedules a user-feature refresh; pause, stop and hide remove both.
 */
package com.galsario.remote;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.MainThread;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.galsario.remote.bean.ComputerOption;
import com.galsario.remote.bean.SessionConfig;
import com.galsario.remote.bean.ServerInfo;
import com.galsario.remote.bean.feature.FeatureUtils;
import com.galsario.remote.bean.feature.FeatureSet;
import com.galsario.remote.bean.feature.UserFeature;
import com.galsario.remote.feature.FeatureManager;
import com.galsario.remote.lookup.FqdnBean;
import com.galsario.remote.login.LoginManager2;
import com.galsario.remote.preference.AppPreferences;
import com.galsario.remote.preference.UserPrefs;
import com.galsario.remote.serverlist.ServerItem;
import com.galsario.remote.service.PolicyManager;
import com.galsario.remote.service.policy.PolicyHolder;
import com.galsario.remote.utils.CategoryUtils;
import com.galsario.remote.utils.LocaleUtils;
import com.galsario.remote.utils.ObjectUtils;

import app.ui.binding.SosConnectBinding;
import app.ui.binding.SosSubscriptionBinding;

import com.galsario.remote.utils.StringUtils;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SosFragment extends Fragment {

    private static final int VALUE_ZERO = 0;
    private static final int VALUE_ONE = 1;
    private static final int VALUE_THREE = 3;

    public final static String FRAGMENT_TAG = "MAIN_FRAGMENT_SOS";
    private final Logger logger = LoggerFactory.getLogger("ST-SOS");

    /**
     * Bindings for the two layouts; rebuildContentView replaces only the one matching the new
     * layout, and binding stays null until the connect form has been inflated once.
     */
    private SosConnectBinding binding;
    private SosSubscriptionBinding noSubscriptionBinding;
    /**
     * Set in onAttach only when the host activity implements the listener; connectSos sends
     * connections through it.
     */
    private ServerListFragment.ServerActionListener hostCallback;

    /**
     * Last validity reported by the meeting-code formatter; gates the connect button and the
     * Enter-key shortcut.
     */
    private boolean meetingCodeValid = false;
    private UserPrefs appPrefs;
    private AppPreferences featureStore;
    private AddComputerViewModel viewModel;
    private FrameLayout container;

    /**
     * Persisted SOS form choices, so the admin switch, credential radio and last meeting code
     * survive recreation.
     */
    private interface SosPrefs {
        boolean isConnectAsAdmin();

        void setConnectAsAdmin(boolean connectAsAdmin);

        int getCredentialType();

        void setCredentialType(int type);

        String getMeetingCode();

        void setMeetingCode(String code);
    }

    private SosPrefs sosPrefs;

    /**
     * Backed by the user's preference file from UserPrefs, with defaults false, 0 and an empty
     * string. Writes use apply, which updates memory at once and writes to disk in the background.
     */
    private static class SharedPrefsSosStore implements SosPrefs {
        private static final String KEY_CONNECT_AS_ADMIN = "SP_KEY_CONNECT_AS_ADMIN";
        private static final String KEY_INPUT_CREDENTIAL_TYPE = "SP_KEY_INPUT_CREDENTIAL_TYPE";
        private static final String KEY_MEETING_CODE = "SP_KEY_MEETING_CODE";

        private final SharedPreferences preferences;

        public SharedPrefsSosStore(SharedPreferences preferences) {
            this.preferences = preferences;
        }

        @Override
        public boolean isConnectAsAdmin() {
            return preferences.getBoolean(KEY_CONNECT_AS_ADMIN, false);
        }

        @Override
        public void setConnectAsAdmin(boolean connectAsAdmin) {
            preferences.edit().putBoolean(KEY_CONNECT_AS_ADMIN, connectAsAdmin).apply();
        }

        @Override
        public int getCredentialType() {
            return preferences.getInt(KEY_INPUT_CREDENTIAL_TYPE, 0);
        }

        @Override
        public void setCredentialType(int type) {
            preferences.edit().putInt(KEY_INPUT_CREDENTIAL_TYPE, type).apply();
        }

        @Override
        public String getMeetingCode() {
            return preferences.getString(KEY_MEETING_CODE, "");
        }

        @Override
        public void setMeetingCode(String code) {
            preferences.edit().putString(KEY_MEETING_CODE, code).apply();
        }
    }

    /**
     * Receives each new feature set and returns early when the fragment is detached or the value
     * is null. It rebuilds the layout only when SOS support differs from the current flag, so
     * repeated identical values cause no rebuild. Team features re-arm the refresh timer with the
     * default delay.
     */
    private final Observer<FeatureSet> userFeatureObserver = new Observer<FeatureSet>() {
        @Override
        public void onChanged(FeatureSet userFeature) {
            if (getActivity() == null || userFeature == null) {
                return;
            }

            if (isFeatureValid() != userFeature.isSosSupported()) {
                setFeatureValid(!isFeatureValid());
                rebuildContentView();
            }

            if (userFeature.hasFeature("business_team") || userFeature.hasFeature("support_team")) {
                refreshScheduler.schedule(-1L);
            }
        }
    };

    /**
     * 300,000 ms, i.e. five minutes between user-feature refreshes when schedule gets -1.
     */
    private final int refreshDelayMs = 1000 * 300;
    /**
     * The handler is read only when schedule or cancel run, so declaring it further down still
     * gives the scheduler an initialized handler.
     */
    private final RefreshScheduler refreshScheduler = new RefreshScheduler();

    public SosFragment() {
    }

    private class RefreshScheduler {
        /**
         * A delay of -1 means the default; e.g. schedule(-1L) posts the refresh 300,000 ms later.
         * Because the pending task is removed first, repeated calls keep only one refresh queued.
         */
        void schedule(long delay) {
            if (delay == -1) {
                delay = refreshDelayMs;
            }

            // cancel the previous task to restart again
            handler.removeCallbacks(refreshTask);
            handler.postDelayed(refreshTask, delay);
        }

        void cancel() {
            handler.removeCallbacks(refreshTask);
        }

        /**
         * Runs once per post and does not repost itself; the next run comes only from another
         * schedule call. It asks FeatureManager to refresh using the current value from the
         * application's policy store.
         */
        private Runnable refreshTask = () -> {
            FeatureManager.getInstance().refreshUserFeature(((AppContext) getContext().getApplicationContext()).getPolicyStore().get());
        };
    }

    /**
     * Created during field initialization, so it binds to the looper of the thread that constructs
     * the fragment.
     */
    private Handler handler = new Handler();

    /**
     * Validates the option, optionally persists the meeting code, builds the session config and
     * target, then calls the host. Input is enabled if either the stored preference or the option
     * asks for admin. Clipboard is enabled only for credential type 1: a form connect with the
     * first credential radio (type 1) enables it, and a non-admin connect (null) does not. Any
     * exception is logged and swallowed, so a failure leaves the form unchanged.
     */
    private @MainThread
    void connectSos(@Nullable ComputerOption sosOption) {
        logger.trace("SosConnectOption:{}", sosOption);

        if (sosOption == null || !sosOption.isValid()) {
            logger.warn("Illegal SOS connect option, abort");
            return;
        }

        try {
            if (sosOption.saveMeetingCode) {
                // save the latest meetingCode
                if (binding != null) {
                    // Shows the code being saved in the field, so the form matches the stored
                    // value.
                    binding.meetingCodeInput.setText(sosOption.meetingCode);
                }
                sosPrefs.setMeetingCode(sosOption.meetingCode);
            }

            boolean inputEnable = sosPrefs.isConnectAsAdmin() || sosOption.isConnectAsAdmin();

            final SessionConfig config = SessionConfig.Builder.fromSession(((MainActivity) getActivity()).buildConnectOption(VALUE_ZERO, true))
                    .setInputEnabledFlag(inputEnable)
                    .setClipboardEnabledFlag(sosOption.credentialType != null && sosOption.credentialType == 1)
                    .build();
            config.setConnectTimeout(sosOption.credentialType);
            ServerInfo value = new ServerInfo();
            value.setType(2);
            // An option without a category falls back to 8.
            int category = sosOption.category != null ? sosOption.category : 8;
            value.setCategory(sosOption.meetingCode, category);

            hostCallback.connectServer(new ServerItem(value), config);
        } catch (Exception e) {
            logger.error("doConnectSos exception:\n", e);
        }
    }

    private boolean featureValid;

    private boolean isFeatureValid() {
        return featureValid;
    }

    private void setFeatureValid(boolean valid) {
        featureValid = valid;
    }

    /**
     * Needed because the observer is registered with observeForever, which is not tied to a
     * lifecycle; this also drops any pending refresh.
     */
    private void unregisterFeatureObserver() {
        logger.trace("");
        FeatureManager.getInstance().get().removeObserver(userFeatureObserver);
        refreshScheduler.cancel();
    }

    /**
     * Starts observing, which delivers the current feature set if one is set, and queues a refresh
     * after the default delay.
     */
    private void registerFeatureObserver() {
        logger.trace("");
        FeatureManager.getInstance().get().observeForever(userFeatureObserver);
        refreshScheduler.schedule(-1L);
    }

    /**
     * Swaps the content inside the wrapper to match featureValid and binds the new layout. It does
     * nothing before onCreateView has created the wrapper.
     */
    private void rebuildContentView() {
        if (this.container == null) {
            // content container not created yet
            return;
        }

        this.container.removeAllViews();
        if (isFeatureValid()) {
            binding = SosConnectBinding.inflate(getLayoutInflater(), null, false);
            this.container.addView(binding.getRoot());
            bindSubscriptionView(this.container);
        } else {
            noSubscriptionBinding = SosSubscriptionBinding.inflate(getLayoutInflater(), null, false);
            this.container.addView(noSubscriptionBinding.getRoot());
            bindNoSubscriptionView(this.container);
        }
    }

    /**
     * Shows the dialog unless a fragment with the same tag is already in the parent manager.
     * executePendingTransactions commits the show at once, so a second call right after finds it
     * by tag instead of stacking a duplicate. Failures are only logged.
     */
    private void showDialogOnce(DialogFragment dialogFragment, final String tag) {
        logger.trace("tag:{}", tag);
        FragmentManager manager = getParentFragmentManager();
        DialogFragment prior = (DialogFragment) manager.findFragmentByTag(tag);
        if (prior != null) {
            logger.trace("tag:{} already in stack", tag);
            return;
        }

        try {
            dialogFragment.show(manager, tag);
            manager.executePendingTransactions();
        } catch (Exception e) {
            logger.error("showDialog exception:\n", e);
        }
    }

    /**
     * Requires the connect layout to be bound. With no free sessions left (maxFreeSession 0), the
     * input and button are disabled and the method returns before the banner is evaluated.
     * Otherwise the button follows meetingCodeValid, and the per-invite hint shows only when that
     * mode is on.
     */
    private void refreshSosButtons() {
        if (binding == null) {
            throw new IllegalStateException("mBinding should not be null");
        }

        UserFeature featureSet = FeatureManager.getInstance().getUserFeature();
        int maxFreeSession = FeatureUtils.getMaxFreeSession(featureSet);
        boolean sessionPerInvite = FeatureUtils.isSessionPerInvite(featureSet);

        if (maxFreeSession == 0) {
            // user has no share count left
            binding.meetingCodeInput.setEnabled(false);
            binding.sessionHint.setText(R.string.sos_session_limit_reached);
            binding.connectButton.setEnabled(false);
            return;
        } else {
            binding.meetingCodeInput.setEnabled(true);
            binding.connectButton.setEnabled(meetingCodeValid);
            if (sessionPerInvite) {
                binding.sessionHint.setText(R.string.sos_session_per_invite);
                binding.sessionHint.setVisibility(View.VISIBLE);
            } else {
                binding.sessionHint.setVisibility(View.GONE);
            }
        }

        // banner visibility
        boolean cloudDisabledPrefs = featureSet.hasPreference(38);
        com.galsario.fulong.FeatureSet fulongFeatureSet = PolicyManager.getInstance().getPolicy();

        // Every condition must hold: a policy with feature 38, preference 38 absent from the user
        // feature, a banner not dismissed, and at least three SOS launches. For example, two
        // launches keep the banner hidden.
        boolean showBanner = fulongFeatureSet != null && fulongFeatureSet.hasFeature(38)
                && !cloudDisabledPrefs && appPrefs.isBannerEnabled() && appPrefs.getSosLaunchTimes() >= 3;
        binding.banner.setVisibility(showBanner ? View.VISIBLE : View.GONE);
    }

    /**
     * Builds the share text from the default web link, then replaces it with the login's web SOS
     * address when that lookup succeeds; any exception keeps the default. Shares through a
     * chooser, and a missing handler is only logged.
     */
    public void shareSosLink() {
        String appName = getString(R.string.app_name);
        String sosLink = String.format(getString(R.string.sos_share_text), StringUtils.buildUrl(getString(R.string.sos_web_link)).toString());
        try {
            FqdnBean fqdn = ((RemoteApp) getActivity().getApplication()).getLoginInfo().getFqdnBean();
            sosLink = String.format(getString(R.string.sos_share_text), fqdn.getWebSos());
        } catch (Exception e) {
            logger.warn("Exception:{}\n", e.toString());
        }
        String subject = String.format(getString(R.string.sos_share_subject), appName);
        String title = String.format(getString(R.string.sos_share_title), appName);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, sosLink);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);

        try {
            startActivity(Intent.createChooser(intent, title));
        } catch (android.content.ActivityNotFoundException ex) {
            logger.warn("Exception:\n", ex);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        logger.trace("");

        if (context instanceof ServerListFragment.ServerActionListener) {
            hostCallback = (ServerListFragment.ServerActionListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        logger.trace("getArguments:{}", getArguments());

        if (BaseActivity.checkAccountContext(getActivity())) {
            return;
        }

        LoginManager2 loginManager2 = ((RemoteApp) getActivity().getApplication()).getLoginInfo();
        appPrefs = new UserPrefs(getContext(), loginManager2.getLoginOption());
        featureStore = ((RemoteApp) getContext().getApplicationContext()).getAppPreferences();
        sosPrefs = new SosFragment.SharedPrefsSosStore(appPrefs.getPrefs());
        setFeatureValid(FeatureManager.getInstance().getUserFeature().isSosEnabled());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        logger.trace("");

        this.container = new FrameLayout(getContext());
        View rootView;
        if (isFeatureValid()) {
            binding = SosConnectBinding.inflate(inflater, container, false);
            rootView = binding.getRoot();
        } else {
            noSubscriptionBinding = SosSubscriptionBinding.inflate(inflater, container, false);
            rootView = noSubscriptionBinding.getRoot();
        }
        this.container.addView(rootView);
        return this.container;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        logger.trace("");
    }

    @Override
    public void onDetach() {
        super.onDetach();

        logger.trace("");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        logger.trace("");

        if (hidden) {
            unregisterFeatureObserver();
        } else {
            registerFeatureObserver();
        }
    }
    /**
     * Only wires the subscribe button, which opens the subscription page in a browser; a missing
     * browser is only logged.
     */
    public void bindNoSubscriptionView(@androidx.annotation.NonNull View view) {

        if (noSubscriptionBinding == null) {
            throw new IllegalStateException("mNoSubscriptionBinding should not be null");
        }
        noSubscriptionBinding.subscribeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = getString(R.string.sos_subscribe_url);

                Intent browseIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                browseIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                try {
                    startActivity(browseIntent);
                } catch (android.content.ActivityNotFoundException ex) {
                    logger.warn("Exception:\n", ex);
                }
            }
        });
    }

    /**
     * Restores the stored choices before attaching listeners, so the initial setChecked calls run
     * with no listener and write nothing back.
     */
    public void bindSubscriptionView(@androidx.annotation.NonNull View view) {

        if (binding == null) {
            throw new IllegalStateException("mBinding should not be null");
        }
        boolean connectAsAdmin = sosPrefs.isConnectAsAdmin();
        int inputCredentialType = sosPrefs.getCredentialType();
        binding.connectAsAdminSwitch.setChecked(connectAsAdmin);
        // Credential radios are enabled only while connect-as-admin is on.
        binding.credentialSecondRadio.setEnabled(connectAsAdmin);
        binding.credentialFirstRadio.setEnabled(connectAsAdmin);
        binding.connectAsAdminSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            binding.connectAsAdminSwitch.setChecked(isChecked);
            sosPrefs.setConnectAsAdmin(isChecked);

            binding.credentialSecondRadio.setEnabled(isChecked);
            binding.credentialFirstRadio.setEnabled(isChecked);
        });

        // Stored type 0 selects the first radio; any other stored value selects the second.
        if (inputCredentialType == 0) {
            binding.credentialFirstRadio.setChecked(true);
        } else {
            binding.credentialSecondRadio.setChecked(true);
        }
        // Stores 0 for the first radio and 1 for the second; the connect button maps these same
        // radios to credential types 1 and 2.
        binding.credentialTypeGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.sos_credential_first) {
                sosPrefs.setCredentialType(0);
            } else if (checkedId == R.id.sos_credential_second) {
                sosPrefs.setCredentialType(1);
            }
        });

        binding.sosLinkText.setMovementMethod(LinkMovementMethod.getInstance());

        binding.meetingCodeInput.setSelectAllOnFocus(true);

        binding.meetingCodeLayout.setEndIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                binding.meetingCodeInput.setText("");
            }
        });

        // Reports validity changes through onValidChanged; each change updates meetingCodeValid
        // and re-evaluates the buttons.
        new com.galsario.remote.form.SeparatorFormatter(binding.meetingCodeInput, 12, 9, 4, 3, '-') {
            @Override
            protected void onValidChanged(boolean valid) {
                meetingCodeValid = valid;
                refreshSosButtons();
            }
        };

        // Prefills the last saved code, or an empty string when none has been stored.
        binding.meetingCodeInput.setText(sosPrefs.getMeetingCode());

        // Only the key-up of Enter is consumed, and it triggers connect when the code is valid;
        // key-down and other keys pass through.
        binding.meetingCodeInput.setOnKeyListener((v, keyCode, event) -> {
            boolean eventHandle = keyCode == KeyEvent.KEYCODE_ENTER && KeyEvent.ACTION_UP == event.getAction();
            if (eventHandle) {
                if (meetingCodeValid) {
                    binding.connectButton.performClick();
                }
            }
            return eventHandle;
        });

        binding.connectButton.setOnClickListener(view1 -> {
            // update form value from UI
            String meetingCode = binding.meetingCodeInput.getText().toString();
            // For example, "123-456-789" becomes "123456789" before it is sent and saved.
            try {
                // Remove all "-"
                meetingCode = meetingCode.replace("-", "").trim();
            } catch (Exception e) {
            }

            // Admin off gives null; admin on gives 1 for the first radio, 2 for the second, and
            // null if neither is checked.
            Integer credentialType;
            if (binding.connectAsAdminSwitch.isChecked()) {
                if (binding.credentialFirstRadio.isChecked()) {
                    credentialType = 1;
                } else if (binding.credentialSecondRadio.isChecked()) {
                    credentialType = 2;
                } else {
                    credentialType = null;
                }
            } else {
                credentialType = null;
            }

            // saveMeetingCode is true, so connectSos stores the code as soon as the option passes
            // its validity check.
            connectSos(new ComputerOption.Builder()
                    .setMeetingCode(meetingCode)
                    .setSaveMeetingCode(true)
                    .setCredentialType(credentialType)
                    .build());
        });

        // Sets the initial enabled state and banner once all inputs are restored.
        refreshSosButtons();

        binding.inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() == null) {
                    return;
                }

                // Without a policy, or without policy feature 93, the plain share sheet is used
                // instead of the invite dialog.
                com.galsario.fulong.FeatureSet fulongFeatureSet = PolicyManager.getInstance().getPolicy();
                if (fulongFeatureSet == null || !fulongFeatureSet.hasFeature(93)) {
                    shareSosLink();
                    return;
                }

                final String fragmentTag = "InviteSOSFragment";
                DialogFragment dialogFragment = (DialogFragment) getParentFragmentManager().findFragmentByTag(fragmentTag);
                if (dialogFragment != null) {
                    return;
                }

                // show sharing dialog
                dialogFragment = new InviteSosFragment();
                showDialogOnce(dialogFragment, fragmentTag);
            }
        });

        PolicyHolder policy = PolicyManager.getInstance().getPolicyBean();
        // Hidden only when the policy explicitly sets allowCopyLink to false; a missing policy
        // keeps the button.
        if (policy != null && policy.getPolicy() != null && ObjectUtils.isEqual(Boolean.FALSE, policy.getPolicy().allowCopyLink)) {
            // hide copy link button
            binding.copyLinkButton.setVisibility(View.GONE);
        }

        binding.copyLinkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the login's web SOS address, normalized through buildUrl, or the default
                // link if that lookup throws. Any failure before the toast is logged, and no toast
                // appears.
                try {
                    ClipboardManager clipboardManager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    String linkId = getString(R.string.sos_web_link);
                    try {
                        FqdnBean fqdn = ((RemoteApp) getActivity().getApplication()).getLoginInfo().getFqdnBean();
                        linkId = StringUtils.buildUrl(fqdn.getWebSos()).toString();
                    } catch (Exception e) {
                        logger.warn("Exception:{}\n", e.toString());
                    }

                    ClipData clipData = ClipData.newPlainText("SOS", linkId);
                    clipboardManager.setPrimaryClip(clipData);
                    Toast.makeText(getContext(), R.string.sos_link_copied, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    logger.error("copy log id error!", e);
                }
            }
        });

        binding.bannerCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Persists the dismissal so refreshSosButtons keeps the banner hidden afterwards.
                binding.banner.setVisibility(View.GONE);
                appPrefs.setBannerEnabled(false);
            }
        });

        binding.helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The language code comes from the default locale, but formatting uses Locale.US,
                // so the URL template is filled the same way whatever the device locale.
                String lang = LocaleUtils.getLanguageCode(Locale.getDefault());
                String url = String.format(Locale.US, getString(R.string.sos_help_url), lang);
                Intent browseIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                browseIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                try {
                    startActivity(browseIntent);
                } catch (android.content.ActivityNotFoundException ex) {
                    logger.warn("Exception:\n", ex);
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();

        logger.trace("");

        // Observation stops on pause; onResume registers it again.
        unregisterFeatureObserver();
    }

    @Override
    public void onResume() {
        super.onResume();

        logger.trace("");

        // Registers again only when the fragment is visible or while the container is visible.
        if (isVisible() || (this.container != null && this.container.getVisibility() == View.VISIBLE)) {
            registerFeatureObserver();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        logger.trace("");
    }

    @Override
    public void onStop() {
        super.onStop();

        logger.trace("");
        // Repeats the unregister done in onPause; removing an absent observer or callback has no
        // effect.
        unregisterFeatureObserver();
    }

    @Override
    public void onViewCreated(@androidx.annotation.NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (isFeatureValid()) {
            bindSubscriptionView(view);
        } else {
            bindNoSubscriptionView(view);
        }

        viewModel = new ViewModelProvider(requireActivity()).get(AddComputerViewModel.class);
        // Connects for options whose category is absent or not excluded, then clears the value to
        // null. LiveData redelivers its last value to new observers, so without the clear the same
        // option would connect again when the view is recreated. Excluded options stay in the live
        // data untouched.
        viewModel.getOptionLiveData().observe(getViewLifecycleOwner(), item -> {
            if (item != null) {
                if (item.category == null || !CategoryUtils.isExcluded(item.category)) {
                    connectSos(item);
                    viewModel.setOption(null);
                }
            }
        });
        // A null link is ignored, as is any link while the connect layout is not bound. An empty
        // link hides the text; otherwise the link is formatted into HTML with clickable links.
        viewModel.getLinkLiveData().observe(getViewLifecycleOwner(), link -> {
            if (link == null) {
                return;
            }

            if (binding == null) {
                return;
            }

            if (TextUtils.isEmpty(link)) {
                binding.sosLinkText.setVisibility(View.GONE);
            } else {
                binding.sosLinkText.setVisibility(View.VISIBLE);
                String linkUrl = String.format(Locale.US, getString(R.string.sos_link_format), link);
                binding.sosLinkText.setText(Html.fromHtml(linkUrl));
                binding.sosLinkText.setMovementMethod(LinkMovementMethod.getInstance());
            }
        });

        // Tied to the view lifecycle at RESUMED, so the SOS menu is added while the fragment is
        // resumed and removed when it leaves that state or its view is destroyed.
        requireActivity().addMenuProvider(new MenuProvider() {
            @Override
            public void onPrepareMenu(Menu menu) {
                MenuProvider.super.onPrepareMenu(menu);
            }

            @Override
            public void onMenuClosed(Menu menu) {
                MenuProvider.super.onMenuClosed(menu);
            }

            @Override
            public boolean onMenuItemSelected(@androidx.annotation.NonNull MenuItem menuItem) {
                // Returns false so selections fall through to other handlers.
                return false;
            }

            @Override
            public void onCreateMenu(@androidx.annotation.NonNull Menu menu, @androidx.annotation.NonNull MenuInflater menuInflater) {
                logger.trace("");

                // Clears items added earlier so only the SOS menu shows.
                menu.clear();
                menuInflater.inflate(R.menu.sos_menu, menu);
            }
        }, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Rebuilds the content so the layout is inflated again for the new configuration and
        // rebound from the stored preferences.
        super.onConfigurationChanged(newConfig);

        rebuildContentView();
    }

}

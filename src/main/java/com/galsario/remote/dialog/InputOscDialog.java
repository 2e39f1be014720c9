/*
 * Shows a modal form that collects address, host, user and domain text for a connection and
 * reports the outcome to the parent FragmentManager as a ConnectResult under TAG. onCreateView
 * reads the serialized InputOscArgs from the arguments, inflates the binding and wraps both in a
 * DialogState. setupViews wires listeners and the vault flow, then installs one of four ViewState
 * subclasses picked by DialogState.createViewState. Each view state's bindView styles and prefills
 * the form, and its updateSaveEnabled decides whether connect is enabled; every text change calls
 * it again. setCachedHosts must be called before the view is created for saved credentials to be
 * looked up.
 */
package com.galsario.remote.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.galsario.remote.SessionSupplier;
import com.galsario.remote.AppContext;
import com.galsario.remote.SettingsAccessor;
import com.galsario.remote.adapters.RecyclerViewAdapters.StringListAdapter;
import com.galsario.remote.adapters.RecyclerViewAdapters.StringListAdapter2;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.database.Credential;
import com.galsario.remote.ssh.SshEvent;
import com.galsario.remote.ssh.SshServer;
import com.galsario.remote.utils.StringUtils;
import com.galsario.remote.vault.VaultItem;
import com.galsario.remote.vault.VaultProvider;
import com.galsario.remote.vault.VaultViewModel;
import com.galsario.remote.vault.VaultViewModelFactory;

import com.galsario.remote.R;

import databinding.InputOscBinding;
import databinding.PopupListBinding;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InputOscDialog extends DialogFragment {
    public static final int STATE_NONE = -1;
    public static final int STATE_ONE = 1;
    public static final int STATE_TWO = 2;
    public static final int STATE_THREE = 3;
    public static final int STATE_FOUR = 4;
    public static final int STATE_FIVE = 5;
    public static final int STATE_SIX = 6;
    public static final int STATE_SEVEN = 7;
    public static final int STATE_EIGHT = 8;
    public static final int STATE_NINE = 9;

    /**
     * Tag used to find an existing tip dialog, so that a second one is not opened while the first
     * is still attached.
     */
    private static final String TIP_DIALOG_TAG = "tip_dialog";
    /**
     * Fragment-result key for both the connect and the cancel result; a parent listener must
     * register for exactly this key.
     */
    public static final String TAG = "InputOscDialog";
    /**
     * Shared logger name; trace and debug calls below print only when that level is enabled for
     * this name.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger("ST-View");

    /**
     * Created in onCreateView and shared by reference with DialogState and every view state, so it
     * is null before the view exists.
     */
    private InputOscBinding binding;
    /**
     * Built lazily on the first showHostPopup call; the list it shows is fixed at that moment, and
     * later calls only toggle it.
     */
    private PopupWindow hostPopup;

    /**
     * Current strategy for binding and button enabling; null until setViewState runs at the end of
     * setupViews.
     */
    private ViewState viewState;
    private InputOscArgs args;
    /**
     * Tags of the server bean, or null without one; they feed the domain dropdown and limit which
     * vault host may be copied into domainText.
     */
    private List<String> hostNames;
    /**
     * Persisted flag for the domain row, created in setupViews before the view state reads it
     * through DialogState.hasCredentials.
     */
    private DomainStore domainStore;
    private DialogState dialogState;
    /**
     * Obtained from the application object in setupViews; its get() result is handed to the vault
     * view model on each vault icon click.
     */
    private SessionSupplier vaultRepository;
    private VaultViewModel vaultViewModel;
    /**
     * Activity-scoped so its state outlives this dialog; the connect handler sets it to
     * PROGRESSING after removing the dialog.
     */
    private ProgressViewModel connectViewModel;

    /**
     * Optional source of saved credentials; when null, the SSH view state skips every credential
     * lookup.
     */
    private LiveData<List<Credential>> cachedHosts;

    /**
     * Stores the arguments as one Serializable under InputOscArgs' canonical class name, so
     * onCreateView can rebuild them with fromBundle after recreation too.
     */
    public static DialogFragment newInstance(@NonNull final InputOscArgs args) {
        final DialogFragment fragment = new InputOscDialog();

        final Bundle args2 = new Bundle();
        args.toBundle(args2);

        fragment.setArguments(args2);

        return fragment;
    }

    /**
     * Looks up the progress dialog by its fixed tag; dismissAllowingStateLoss lets this run after
     * state has been saved, and the extra remove transaction detaches the fragment. Does nothing
     * when no such fragment is attached.
     */
    private void dismissProgress() {
        final FragmentManager fragmentManager = this.getParentFragmentManager();
        final DialogFragment fragment = (DialogFragment) fragmentManager.findFragmentByTag("ProgressDialogFragment");
        if (null != fragment) {
            fragment.dismissAllowingStateLoss();
            fragmentManager.beginTransaction()
                    .remove(fragment)
                    .commit();
        }
    }

    /**
     * Left untrimmed, unlike getHostText, so leading or trailing spaces typed into userText reach
     * the result unchanged.
     */
    private String getUserText() {
        return binding.userText.getText().toString();
    }

    /**
     * Reads hostText, not addressText; DialogState has a method of the same name that reads
     * addressText instead.
     */
    private String getHostText() {
        return binding.hostText.getText().toString().trim();
    }

    /**
     * The null check matters because text watchers and the show listener can fire before
     * setupViews has installed a view state.
     */
    private void updateSaveButton() {
        if (viewState != null) viewState.updateSaveEnabled();
    }

    /**
     * The field is assigned before bindView so that text set during binding, which fires the
     * watchers, already reaches the new state; the explicit update afterwards covers bindings that
     * change no text.
     */
    private void setViewState(ViewState newState) {
        LOGGER.trace("");

        viewState = newState;
        if (viewState != null) {
            viewState.bindView();
            viewState.updateSaveEnabled();
        }
    }

    /**
     * Shows the host-name tags under domainText; choosing one writes it into domainText, which
     * fires the text watcher and re-evaluates the connect button.
     */
    private void showHostPopup(final List<String> list) {
        if (hostPopup == null) {
            final PopupListBinding binding = PopupListBinding.inflate(
                    getLayoutInflater(),
                    null,
                    false);

            hostPopup = new PopupWindow(
                    binding.getRoot(),
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    false);
            hostPopup.setOutsideTouchable(true);

            // A null or empty list shows only the placeholder view, so the popup still opens but
            // offers nothing to pick.
            if (list == null || list.size() == 0) {
                binding.empty.setVisibility(View.VISIBLE);
                binding.list.setVisibility(View.GONE);
            } else {
                binding.empty.setVisibility(View.GONE);
                binding.list.setVisibility(View.VISIBLE);

                binding.list.setLayoutManager(new LinearLayoutManager(requireContext()));
                StringListAdapter2 adapter = new StringListAdapter2(
                        list,
                        requireContext(),
                        new StringListAdapter2.OnStringClickListener() {
                            @Override
                            public void onItemClick(String v) {
                                InputOscDialog.this.binding.domainText.setText(v);
                                hostPopup.dismiss();
                            }
                        });
                binding.list.setAdapter(adapter);
            }
        }

        // Each call toggles: a second tap on the end icon closes the popup instead of opening
        // another.
        if (hostPopup.isShowing()) {
            hostPopup.dismiss();
        } else {
            // Width is taken at show time so the popup matches domainText even if the layout
            // changed since the popup was built.
            hostPopup.setWidth(binding.domainText.getWidth());
            hostPopup.showAsDropDown(binding.domainText);
        }
    }

    /**
     * Opens at most one progress dialog, found by the same tag that dismissProgress uses.
     */
    private void showProgress(final String message) {
        final FragmentManager fragmentManager = this.getParentFragmentManager();
        final DialogFragment dialogFragment = (DialogFragment) fragmentManager.findFragmentByTag("ProgressDialogFragment");
        if (null == dialogFragment) {
            final DialogFragment newFragment = ProgressDialogFragment.newInstance(message, null);
            try {
                newFragment.show(fragmentManager, "ProgressDialogFragment");
                // Running pending transactions right away makes the new fragment visible to
                // findFragmentByTag, so a quick dismissProgress can find it; any failure to show
                // is only logged.
                fragmentManager.executePendingTransactions();
            } catch (Exception e) {
                LOGGER.warn("Exception:\n", e);
            }
        }

    }

    /**
     * Refuses to stack tip dialogs: when one is already attached under the tag, only a warning is
     * logged and the new title and message are dropped.
     */
    private void showTipDialog(final String title, final String message) {
        final CommonDialog dialog = (CommonDialog) this.getParentFragmentManager()
                .findFragmentByTag(TIP_DIALOG_TAG);
        if (dialog != null) {
            LOGGER.warn("dialog has show");
        } else {
            new CommonDialog.Builder()
                    .setCancelable(true)
                    .setTitle(title)
                    .setMessage(message)
                    .create()
                    .show(this.getParentFragmentManager(), TIP_DIALOG_TAG);
        }
    }


    /**
     * Returns early if a vault dialog is already attached, so repeated vault results do not open
     * several pickers.
     */
    private void showVaultDialog(final List<VaultItem> items) {
        final FragmentManager fragmentManager = this.getParentFragmentManager();
        final VaultDialogFragment dialog = (VaultDialogFragment) fragmentManager
                .findFragmentByTag("GalsarioVaultDialog");
        if (dialog != null) return;
        final VaultDialogFragment fragment = VaultDialogFragment.newInstance(items);
        final InputOscDialog self = this;
        // The chosen item fills hostText with its computer name and userText with its IP address;
        // both fire the text watcher.
        fragment.setOnVaultSelectListener((vaultItem) -> {
            self.binding.hostText.setText(vaultItem.getComputerName());
            self.binding.userText.setText(vaultItem.getIpAddress());
            // The vault host is copied only when it is one of the server's tags; this shows the
            // domain row but leaves domainCheck as it was, and the connect handler reads
            // domainText only when the box is checked.
            if (self.hostNames != null && !TextUtils.isEmpty(vaultItem.getHost())) {
                if (self.hostNames.contains(vaultItem.getHost())) {
                    self.binding.domainLayout.setVisibility(View.VISIBLE);
                    self.binding.domainText.setText(vaultItem.getHost());
                }
            }
        });
        fragment.show(fragmentManager, "GalsarioVaultDialog");
    }

    /**
     * Sets the style in onCreate, before the dialog is created, so the dialog picks up
     * DialogTheme.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogTheme);
    }

    /**
     * Builds the state in order: view model, arguments, binding, DialogState, then setupViews,
     * which dereferences getDialog() and so relies on the dialog already existing at this point.
     */
    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // Activity scope shares one ProgressViewModel with other screens, which can observe the
        // PROGRESSING state set after connect.
        final ViewModelProvider.Factory factory = new ViewModelFactory();
        connectViewModel = new ViewModelProvider(requireActivity(), factory)
                .get(ProgressViewModel.class);

        // Without arguments, args stays null; setupViews reads args fields directly, so
        // newInstance is the expected way to create this dialog.
        final Bundle arguments = this.getArguments();
        if (arguments != null) {
            args = InputOscArgs.fromBundle(arguments);
        }
        // Inflated with no parent; the returned root becomes the dialog content.
        binding = InputOscBinding.inflate(getLayoutInflater(), null, false);

        // DialogState must exist before setupViews, because the view-state choice and hostNames
        // both come from it.
        dialogState = new DialogState(binding);
        hostNames = dialogState.getHostNames();
        setupViews(this.getDialog());
        return binding.getRoot();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Posts a result on every cancel so a listener always hears back: in SSH mode it carries a
     * blank SshServer with savePassword false and passiveMode false, otherwise every field is null
     * or zero. The connect path always sets passiveMode true, which is how a listener can tell the
     * two apart.
     */
    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        LOGGER.trace("DialogFragment's onCancel");
        final ConnectResult result;
        if (dialogState.isSshMode()) {
            result = new ConnectResult(new SshServer(), false, false);
        } else {
            result = new ConnectResult();
        }
        this.getParentFragmentManager().setFragmentResult(TAG, result.toBundle());
        super.onCancel(dialog);
    }

    /**
     * Order matters: listeners and watchers are installed first, the vault observer next, and the
     * view state last, so that text set during bindView already runs the enabling rules.
     */
    public void setupViews(final Dialog dialog) {
        LOGGER.trace("");

        // Created before the view state so DialogState.hasCredentials can read the persisted flag
        // during binding.
        this.domainStore = new DomainShownPrefs(requireContext());
        this.binding.domainLayout.setVisibility(View.GONE);
        this.binding.errorText.setVisibility(View.GONE);

        // The remember box starts unchecked; a view state may tick it later when saved credentials
        // match.
        this.binding.rememberCheck.setChecked(false);
        this.binding.rememberCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final boolean isClick = binding.rememberCheck.isChecked();
                binding.rememberCheck.setChecked(!isClick);
            }
        });

        // The state read when the listener runs is inverted and written back; the domain row is
        // shown exactly when that new value is true, and the same value is saved so later dialogs
        // start with it.
        this.binding.domainCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final boolean isClick = binding.domainCheck.isChecked();
                binding.domainCheck.setChecked(!isClick);
                binding.domainLayout.setVisibility((isClick) ? View.GONE : View.VISIBLE);

                domainStore.setDomainShown(!isClick);
            }
        });

        // One watcher is shared by all four inputs; only afterTextChanged acts, re-running the
        // current state's enabling rule.
        final TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSaveButton();
            }
        };
        binding.hostText.addTextChangedListener(textWatcher);
        binding.domainText.addTextChangedListener(textWatcher);
        binding.addressText.addTextChangedListener(textWatcher);
        binding.userText.addTextChangedListener(textWatcher);

        // With vault enabled the end icon on userLayout starts a load; the result comes back
        // through the vaultState observer further down.
        if (args.vaultEnabled) {
            binding.userLayout.setEndIconVisible(true);
            binding.userLayout.setEndIconOnClickListener(view -> {
                vaultViewModel.loadVaultItems(vaultRepository.get());
            });
        } else {
            binding.userLayout.setEndIconVisible(false);
        }

        final InputOscDialog self = this;
        // Enter released in addressText moves focus to hostText and consumes the key.
        binding.addressText.setOnKeyListener((v, keyCode, event) -> {
            if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_UP)) {
                binding.hostText.requestFocus();
                return true;
            }
            return false;
        });

        // Enter released in domainText clicks connect when hostText has non-blank text, returning
        // false so the key is not consumed; otherwise focus goes to hostText and the key is
        // consumed.
        this.binding.domainText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_UP)) {
                    if (!TextUtils.isEmpty(getHostText())) {
                        binding.connectButton.performClick();
                    } else {
                        binding.hostText.requestFocus();
                        return true;
                    }
                }
                return false;
            }
        });
        // The domain row's end icon toggles the tag popup built from hostNames.
        this.binding.domainLayout.setEndIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHostPopup(hostNames);
            }
        });

        binding.userText.setTypeface(Typeface.SANS_SERIF);
        binding.userText.setHintTextColor(Color.GRAY);

        // Hides the soft keyboard first, then builds the result from what is currently visible:
        // hidden address or port fields are left out, and a hidden remember box yields null rather
        // than false.
        binding.connectButton.setOnClickListener(view -> {
            //hide softInput
            final View decorView = self.getDialog().getWindow().getDecorView();
            final InputMethodManager inputMethodManager = (InputMethodManager) self.getDialog().getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(decorView.getWindowToken(), 0);

            StringBuilder serverAddress = null;

            if (self.binding.addressText.isShown()) {
                serverAddress = new StringBuilder();
                serverAddress.append(self.binding.addressText.getText().toString().trim());

                if (self.binding.portText.isShown()) {
                    serverAddress.append(":");
                    serverAddress.append(self.binding.portText.getText().toString().trim());
                }
            }

            final String address = (null != serverAddress) ? serverAddress.toString() : null;
            final String host = self.getHostText();
            final String user = self.getUserText();
            final String domain;
            // The domain is sent only when domainCheck is ticked; otherwise an empty string goes
            // out, even if domainText holds text.
            if (self.binding.domainCheck.isChecked()) {
                domain = self.binding.domainText.getText().toString().trim();
            } else {
                domain = "";
            }
            // Three-valued on purpose: null means the remember option was not offered, as opposed
            // to unticked.
            final Boolean remember;
            if (self.binding.rememberCheck.getVisibility() == View.VISIBLE) {
                remember = self.binding.rememberCheck.isChecked();
            } else {
                remember = null;
            }

            // With null args no result is posted, but the dialog is still removed below.
            if (args != null) {
                // SSH mode edits the server chosen in ServerListViewState, or a new blank one if
                // none was chosen, adding host, user and both ports from the arguments; the
                // address is set only when it is non-empty.
                if (self.dialogState.isSshMode()) {
                    final SshServer server = self.dialogState.getServer();
                    final SshServer.Editor editor = (server != null ? server : new SshServer())
                            .editor()
                            .host(host)
                            .user(user)
                            .hostPort(args.hostPort)
                            .userPort(args.userPort);
                    if (!TextUtils.isEmpty(address)) editor.address(address);
                    final ConnectResult result = new ConnectResult(editor.build(), remember, true);
                    self.getParentFragmentManager().setFragmentResult(TAG, result.toBundle());
                } else {
                    // Arguments are passed as address, host, user, domain; the constructor's
                    // parameter order and assignments route them so the result's host is hostText,
                    // its user is userText and its password field holds the domain text.
                    final ConnectResult result = new ConnectResult(address, host, user, domain, args.profileId, remember, true);
                    self.getParentFragmentManager().setFragmentResult(TAG, result.toBundle());
                }
            }
            // Removes the dialog through the activity's fragment manager; the commit is
            // asynchronous, so the progress state below is still set on this instance, and a
            // failed removal is only logged.
            try {
                self.requireActivity()
                        .getSupportFragmentManager()
                        .beginTransaction()
                        .remove(self)
                        .commit();
            } catch (Exception e) {
                LOGGER.error("dismiss dialog exception:\n", e);
            }

            connectViewModel.setState(ProgressViewModel.ProgressState.PROGRESSING);
        });

        // cancel() goes through onCancel, so the cancel button posts the same cancel result as a
        // back press.
        binding.cancelButton.setOnClickListener(view -> {
            dialog.cancel();
        });

        // Re-checks the button once the window is shown, after any text restored or set during
        // creation.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                updateSaveButton();
            }
        });

        // The vault provider receives null when the application has no crypto helper; the view
        // model then works with that provider.
        final AppContext appContext = (AppContext) requireContext().getApplicationContext();
        vaultRepository = appContext.getPolicyStore();
        final VaultProvider vaultProvider = new VaultProvider(appContext.getCryptoHelper() == null ? null :
                appContext.getCryptoHelper().create(requireContext()));
        final VaultViewModelFactory vaultFactory = new VaultViewModelFactory(vaultProvider, getResources());
        // Activity-scoped, so a status left by an earlier dialog is delivered to this new observer
        // as soon as it becomes active.
        vaultViewModel = new ViewModelProvider(getActivity(), vaultFactory).get(VaultViewModel.class);
        vaultViewModel.vaultState.observe(this, (resource) -> {
            if (resource == null) {
                return;
            }
            // LOADING opens the progress dialog; SUCCESS and ERROR close it first, then show the
            // vault picker or a tip carrying the error message.
            switch (resource.status) {
                case LOADING:
                    showProgress(getString(R.string.vault_loading));
                    break;
                case SUCCESS:
                    dismissProgress();
                    showVaultDialog(resource.data);
                    break;
                case ERROR:
                    dismissProgress();
                    showTipDialog(getString(R.string.vault_error_title), resource.message);
                    break;
            }
        });

        // Back press and outside touch cancel the dialog only when showPassword was set in the
        // arguments.
        setCancelable(args.showPassword);

        // Installed last so bindView sees every listener and the persisted domain flag already in
        // place.
        setViewState(dialogState.createViewState());
    }

    /**
     * Only stores the reference; view states read it while binding, so a call after the view
     * exists reaches only later lookups, such as a new server selection.
     */
    public void setCachedHosts(LiveData<List<Credential>> liveData) {
        cachedHosts = liveData;
    }

    /**
     * Gives the static view-state classes access to the arguments, server-bean fields, cached
     * credentials, persisted domain flag and the fragment itself; it also holds the SshServer
     * chosen in the SSH state, which the connect handler reads.
     */
    private class DialogState {
        public final InputOscBinding binding;
        public SshServer server;

        public DialogState(InputOscBinding binding) {
            this.binding = binding;
        }

        private String getHintTitle() {
            return args.hintTitle;
        }

        public DialogState setServer(SshServer server) {
            this.server = server;
            return this;
        }

        /**
         * Checks run in a fixed order: server-bean dev type 11 gives SavedHostViewState, 14 gives
         * ConnectorViewState, then SSH mode gives ServerListViewState, and anything else
         * NormalViewState. For example, args dev type 9 with a bean of type 11 still gets
         * SavedHostViewState, because the bean type is tested first.
         */
        public ViewState createViewState() {
            if (isConnectorType()) {
                return new SavedHostViewState(this);
            } else if (isRemoteSshConnector()) {
                return new ConnectorViewState(this);
            } else {
                if (isSshMode()) {
                    return new ServerListViewState(this);
                } else {
                    return new NormalViewState(this);
                }
            }
        }

        public Context requireContext() {
            return InputOscDialog.this.requireContext();
        }

        public Dialog getDialog() {
            return InputOscDialog.this.getDialog();
        }

        public Fragment getFragment() {
            return InputOscDialog.this;
        }

        public int getDevType() {
            return args.devType;
        }

        /**
         * Reads addressText, trimmed; view states use it as the address check.
         */
        public final String getHostText() {
            return this.binding.addressText.getText().toString().trim();
        }

        /**
         * Untrimmed, matching the outer getUserText.
         */
        public final String getUserText() {
            return this.binding.userText.getText().toString();
        }

        public LiveData<List<Credential>> getCachedHosts() {
            return cachedHosts;
        }

        public SshServer getServer() {
            return server;
        }

        /**
         * Each server-bean accessor returns an empty string, or null for the tag list and dev
         * type, when no bean was passed.
         */
        public String getServerName() {
            final ServerBean serverBean = args.serverBean;
            return (serverBean != null) ? serverBean.getMacOsDomain() : "";
        }

        public List<String> getHostNames() {
            final ServerBean serverBean = args.serverBean;
            return (serverBean != null) ? serverBean.getTags() : null;
        }

        public String getServerAddress() {
            final ServerBean serverBean = args.serverBean;
            return (serverBean != null) ? serverBean.getMacName() : "";
        }

        public String getServerUser() {
            final ServerBean serverBean = args.serverBean;
            return (serverBean != null) ? serverBean.getMacOsAcct() : "";
        }

        public String getServerPassword() {
            final ServerBean serverBean = args.serverBean;
            return (serverBean != null) ? serverBean.getMacOsPwd() : "";
        }

        public Integer getServerDevType() {
            final ServerBean serverBean = args.serverBean;
            return (serverBean != null) ? serverBean.getMacNetDevType() : null;
        }

        public int getMode() {
            return args.mode;
        }

        public SshServer[] getServers() {
            final SshEvent.OscEvent serverGroup = args.serverGroup;
            return (serverGroup != null) ? serverGroup.servers : null;
        }

        /**
         * Reads hostText, trimmed; every view state's enabling rule starts from this value.
         */
        public final String getPortText() {
            return this.binding.hostText.getText().toString().trim();
        }

        public boolean isEditable() {
            return !args.readOnly;
        }

        public boolean isUserFieldVisible() {
            return args.showUserField;
        }

        /**
         * A null bean dev type never matches, so a dialog without a server bean can only end up in
         * the SSH or normal state.
         */
        public boolean isConnectorType() {
            final Integer devType = getServerDevType();
            return devType != null && 11 == devType;
        }

        /**
         * Returns the persisted domain-row flag, false until domainCheck has been toggled at least
         * once.
         */
        public boolean hasCredentials() {
            return domainStore.isDomainShown();
        }

        /**
         * True for args dev type 9 or for a server bean whose isDenied() is true; decides the SSH
         * view state, the SSH result and the SSH cancel result.
         */
        public boolean isSshMode() {
            return (args.devType == 9) || (args.serverBean != null && args.serverBean.isDenied());
        }

        public boolean isRemoteSshConnector() {
            final Integer devType = getServerDevType();
            return devType != null && 14 == devType;
        }
    }

    /**
     * Common base: bindView applies rules driven by the args dev type before each subclass styles
     * the form, and subclasses call it first so their own focus, title and text settings win.
     */
    private static abstract class ViewState {
        protected final DialogState host;

        public ViewState(DialogState host) {
            this.host = host;
        }

        public void bindView() {
            // A read-only dialog hides and unticks the remember box, so the connect handler sends
            // null for remember.
            if (!this.host.isEditable()) {
                this.host.binding.rememberCheck.setVisibility(View.GONE);
                this.host.binding.rememberCheck.setChecked(false);
            }
            // Keyed on the args dev type, not the bean's: types 1 and 2 clear userText and show an
            // error, 4 to 6 show their own messages, 3 hides the error, and all others, including
            // 9, hide it. A subclass may then refill userText; for instance NormalViewState puts
            // the bean password back after type 1 cleared it.
            switch (this.host.getDevType()) {
                case 1:
                    this.host.binding.errorText.setVisibility(View.VISIBLE);
                    this.host.binding.errorText.setText(R.string.osc_state_one_message);
                    this.host.binding.userText.setText("");
                    this.host.binding.userText.requestFocus();
                    break;
                case 2:
                    this.host.binding.titleText.setText(R.string.osc_reason_title);
                    this.host.binding.errorText.setVisibility(View.VISIBLE);
                    this.host.binding.errorText.setText(R.string.osc_state_one_message);
                    this.host.binding.userText.setText("");
                    this.host.binding.userText.requestFocus();
                    break;
                case 3:
                    this.host.binding.titleText.setText(R.string.osc_reason_title);
                    this.host.binding.errorText.setVisibility(View.GONE);
                    break;
                case 4:
                    this.host.binding.titleText.setText(R.string.osc_reason_title);
                    this.host.binding.errorText.setVisibility(View.VISIBLE);
                    this.host.binding.errorText.setText(R.string.osc_state_four_message);
                    this.host.binding.hostText.requestFocus();
                    break;
                case 5:
                    this.host.binding.titleText.setText(R.string.osc_reason_title);
                    this.host.binding.errorText.setVisibility(View.VISIBLE);
                    this.host.binding.errorText.setText(R.string.osc_state_five_message);
                    this.host.binding.hostText.requestFocus();
                    break;
                case 6:
                    this.host.binding.titleText.setText(R.string.osc_reason_title);
                    this.host.binding.errorText.setVisibility(View.VISIBLE);
                    this.host.binding.errorText.setText(R.string.osc_state_six_message);
                    this.host.binding.userText.requestFocus();
                    break;
                case 8:
                    this.host.binding.errorText.setText(R.string.osc_state_eight_message);
                    this.host.binding.errorText.setVisibility(View.VISIBLE);
                    break;
                default:
                    this.host.binding.errorText.setVisibility(View.GONE);
                    break;
            }
        }

        /**
         * Called after every watched text change, when the state is installed and when the dialog
         * is shown; it should only recompute the button and related hints.
         */
        public abstract void updateSaveEnabled();
    }

    /**
     * SSH state: lists the servers from the argument server group, or runs passive mode with the
     * first server; it keeps its own popup separate from the outer domain popup.
     */
    private static class ServerListViewState extends ViewState {
        private PopupWindow hostPopup;
        /**
         * Kept so selectServer can detach the previous lookup before starting one for the newly
         * chosen server.
         */
        private Observer<List<Credential>> credentialObserver;

        public ServerListViewState(DialogState host) {
            super(host);
        }

        /**
         * Passive-mode fill from the first saved credential: its account goes to hostText, its
         * password to userText, and remember is ticked. The observer is tied to the fragment's
         * lifecycle and never removed here, so later list changes refill the fields again.
         */
        private void loadCachedCredentials() {
            final ServerListViewState self = this;
            final LiveData<List<Credential>> cachedOps = host.getCachedHosts();
            LOGGER.trace("cached:{}", cachedOps == null);

            // Without cached credentials nothing is filled and the fields keep what binding left
            // there.
            if (cachedOps == null) return;

            cachedOps.observe(host.getFragment(), new Observer<List<Credential>>() {
                @Override
                public void onChanged(List<Credential> list) {
                    if (list != null && !list.isEmpty()) {
                        final Credential credential = list.get(0);

                        final String host = credential.getHost();
                        final String user = credential.getAccount();
                        final String pwd = credential.getPassword();
                        self.host.binding.hostText.setText(user);
                        self.host.binding.userText.setText(pwd);
                        self.host.binding.rememberCheck.setChecked(true);

                        // The address is filled only when a stored host exists and addressText is
                        // visible.
                        if (StringUtils.isEmpty(host) || self.host.binding.addressText.getVisibility() != View.VISIBLE) {
                            return;
                        }

                        // stored address is "address[:port]"
                        final String[] strArray = host.split(":");
                        self.host.binding.addressText.setText(strArray[0]);
                        self.host.binding.addressText.setSelection(strArray[0].length());
                        if (strArray.length > 1 && self.host.binding.portText.getVisibility() == View.VISIBLE) {
                            self.host.binding.portText.setText(strArray[1]);
                        }
                    }
                }
            });
        }


        /**
         * Puts the given user into hostText, then watches saved credentials for one whose host
         * equals the server name and, when a user is given, whose account also equals it. The
         * first match fills account, password and remember; with no match userText is cleared,
         * hostText reset and remember unticked.
         */
        private void fillCredentials(final String host, final String user) {
            LOGGER.trace("host:{}, user:{}", host, user);
            final ServerListViewState self = this;
            self.host.binding.hostText.setText(StringUtils.isEmpty(user) ? "" : user);
            final LiveData<List<Credential>> cachedOps = self.host.getCachedHosts();
            LOGGER.trace("cached:{}", cachedOps == null);

            if (cachedOps == null) return;

            credentialObserver = new Observer<List<Credential>>() {
                @Override
                public void onChanged(List<Credential> list) {
                    LOGGER.trace("ob+");

                    if (list == null || list.isEmpty()) return;

                    LOGGER.trace("ob-");
                    boolean isMatch = false;
                    // Example: entries (beta, amy) and (gamma, joe); fillCredentials("beta", null)
                    // matches the first, so hostText becomes "amy". fillCredentials("beta", "joe")
                    // finds no match, leaving hostText "joe" and userText empty.
                    for (int i = 0; i < list.size(); i++) {
                        final String savedHost = list.get(i).getHost();
                        final String savedUser = list.get(i).getAccount();
                        final String pwd = list.get(i).getPassword();
                        isMatch = host.equals(savedHost);
                        if (!TextUtils.isEmpty(user)) {
                            isMatch &= user.equals(savedUser);
                        }
                        LOGGER.debug("isMatch:{}, os:{}, user:{}", isMatch, savedHost, savedUser);
                        if (isMatch) {
                            self.host.binding.hostText.setText(savedUser);
                            self.host.binding.userText.setText(pwd);
                            self.host.binding.rememberCheck.setChecked(true);
                            break;
                        }
                    }
                    if (!isMatch) {
                        self.host.binding.userText.setText("");
                        self.host.binding.hostText.setText(TextUtils.isEmpty(user) ? "" : user);
                        self.host.binding.rememberCheck.setChecked(false);
                    }
                }
            };
            // Because the observer stays attached, each later change to the list runs the match
            // again and overwrites what was typed, until selectServer removes it.
            cachedOps.observe(self.host.getFragment(), credentialObserver);
        }

        /**
         * Makes the server at index the current one: stores it in DialogState, detaches the
         * previous lookup, shows its name, then sets fields by type. Type 0 allows editing host
         * and user and looks up by name; type 1 locks hostText and looks up by name and user; type
         * 2 hides remember and the host row and puts the server user into hostText without a
         * lookup. Other types change only the name and current server.
         */
        private void selectServer(final int index) {
            final SshServer[] servers = host.getServers();
            // Any exception, such as an index outside the array, is caught and dropped, leaving
            // whatever field updates had already run.
            try {
                final SshServer item = servers[index];
                final int type = item.type;
                host.setServer(item);
                final LiveData<List<Credential>> cachedOps = host.getCachedHosts();
                if (cachedOps != null && credentialObserver != null) cachedOps.removeObserver(credentialObserver);
                this.host.binding.serverNameText.setText(item.name);

                LOGGER.trace("type:{}", type);
                switch (type) {
                    case 0:
                        this.host.binding.userLayout.setVisibility(View.VISIBLE);
                        this.host.binding.hostLayout.setVisibility(View.VISIBLE);
                        this.host.binding.serverNameText.setEnabled(false);
                        this.host.binding.hostText.setEnabled(true);
                        this.host.binding.userText.setEnabled(true);
                        fillCredentials(item.name, null);
                        break;
                    case 1:
                        this.host.binding.userLayout.setVisibility(View.VISIBLE);
                        this.host.binding.hostLayout.setVisibility(View.VISIBLE);
                        this.host.binding.serverNameText.setEnabled(false);
                        this.host.binding.hostText.setEnabled(false);
                        this.host.binding.userText.setEnabled(true);
                        fillCredentials(item.name, item.user);
                        break;
                    case 2:
                        this.host.binding.rememberCheck.setVisibility(View.GONE);
                        this.host.binding.rememberCheck.setChecked(false);
                        this.host.binding.userLayout.setVisibility(View.VISIBLE);
                        this.host.binding.hostLayout.setVisibility(View.GONE);
                        this.host.binding.serverNameText.setEnabled(false);
                        this.host.binding.hostText.setText(item.user);
                        this.host.binding.hostText.setEnabled(false);
                        break;
                }
            } catch (Exception e) {
            }
        }

        /**
         * Same toggle pattern as the outer host popup, but items report their index, which matches
         * the servers array because names were collected in array order. With an empty list both
         * the placeholder and the list are hidden.
         */
        private void showServerPopup(final List<String> list) {
            if (hostPopup == null) {
                final PopupListBinding binding = PopupListBinding.inflate(
                        host.getFragment().getLayoutInflater(),
                        null,
                        false);

                hostPopup = new PopupWindow(
                        binding.getRoot(),
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        false);
                hostPopup.setOutsideTouchable(true);

                if (list == null || list.isEmpty()) {
                    binding.empty.setVisibility(View.GONE);
                    binding.list.setVisibility(View.GONE);
                } else {
                    binding.empty.setVisibility(View.GONE);
                    binding.list.setVisibility(View.VISIBLE);

                    binding.list.setLayoutManager(new LinearLayoutManager(host.requireContext()));
                    StringListAdapter adapter = new StringListAdapter(
                            list,
                            new StringListAdapter.ItemClickListener() {
                                @Override
                                public void onItemClick(String v, int index) {
                                    // The popup is dismissed before selecting, so selectServer
                                    // never runs with the popup still covering the fields.
                                    hostPopup.dismiss();
                                    selectServer(index);
                                }
                            });
                    binding.list.setAdapter(adapter);
                }
            }

            if (hostPopup.isShowing()) {
                hostPopup.dismiss();
            } else {
                hostPopup.setWidth(host.binding.serverLayout.getWidth());
                hostPopup.showAsDropDown(host.binding.serverLayout);
            }
        }

        /**
         * Applies SSH styling and hints, then either enters passive mode with the first server or
         * shows the server picker and selects index 0. With no servers it logs and returns before
         * the userText key listener and the hint handling are installed.
         */
        @Override
        public void bindView() {
            super.bindView();
            LOGGER.trace("");
            final DialogState host = this.host;
            final ServerListViewState self = this;
            host.binding.hostText.requestFocus();
            host.getDialog().getWindow().setBackgroundDrawableResource(R.color.ssh_dialog_background);
            host.binding.connectButton.setBackgroundTintList(ContextCompat.getColorStateList(host.requireContext(), R.color.ssh_button_tint));
            host.binding.headerView.setBackgroundResource(R.drawable.ssh_header_background);
            host.binding.domainCheck.setVisibility(View.GONE);
            host.binding.domainLayout.setVisibility(View.GONE);

            final Resources resources = host.requireContext().getResources();
            // The title format receives an empty argument here, unlike the "SSH" argument used for
            // the hints below.
            final String title = String.format(resources.getString(R.string.osc_title_format), "");
            host.binding.titleText.setText(title);
            host.binding.serverAddressText.setText(host.getServerAddress());

            final String userHint = String.format(resources.getString(R.string.osc_user_hint_format), "SSH");
            final String hostHint = String.format(resources.getString(R.string.osc_host_hint_format), "SSH");
            host.binding.hostLayout.setHint(hostHint);
            host.binding.userLayout.setHint(userHint);

            final SshServer[] servers = host.getServers();
            if (servers == null || servers.length == 0) {
                LOGGER.error("Missing the SshServer for Connector PassiveMode");
                return;
            }
            final List<String> names = new ArrayList<>();
            for (SshServer server1 : servers) {
                names.add(server1.name);
            }

            //check passiveMode
            if (servers[0].isPassiveMode()) {
                // Passive mode shows the passive section, hides the server picker and fills from
                // the first saved credential instead of matching by server name; it returns early,
                // so the userText key listener below is not installed in this mode.
                host.binding.passiveModeLayout.setVisibility(View.VISIBLE);
                host.binding.passiveModeText.setVisibility(View.VISIBLE);
                host.binding.serverLayout.setVisibility(View.GONE);

                host.binding.addressText.requestFocus();
                host.setServer(servers[0]);
                loadCachedCredentials();

                return;
            }

            // Focus goes to userText when the first server is type 1, because selectServer(0) will
            // lock hostText for that type.
            if (servers[0].type == 1) {
                host.binding.userText.requestFocus();
            }

            host.binding.serverLayout.setVisibility(View.VISIBLE);
            host.binding.serverLayout.setEndIconOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showServerPopup(names);
                }
            });

            selectServer(0);

            // Enter released in userText clicks connect when it is enabled, returning false so the
            // key is not consumed; otherwise focus moves to the passive section or hostText and
            // the key is consumed.
            host.binding.userText.setOnKeyListener((v, keyCode, event) -> {
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_UP)) {

                    if (self.host.binding.connectButton.isEnabled()) {
                        self.host.binding.connectButton.performClick();
                        return false;
                    }

                    if (self.host.binding.passiveModeLayout.isShown()) {
                        self.host.binding.passiveModeLayout.requestFocus();
                    } else {
                        self.host.binding.hostText.requestFocus();
                    }
                    return true;
                }
                return false;
            });
            // The hint title takes over errorText, replacing any message the base bindView set for
            // the args dev type.
            final String hint = host.getHintTitle();
            if (!TextUtils.isEmpty(hint)) {
                host.binding.errorText.setVisibility(View.VISIBLE);
                host.binding.errorText.setText(hint);
            } else {
                host.binding.errorText.setVisibility(View.GONE);
            }
        }

        /**
         * hostText must be non-blank; when a server is chosen, mode 0 also needs addressText,
         * while in other modes types 0 and 1 also need userText. Example: mode 1, type 2 with a
         * non-empty server user is enabled at once, since selectServer put that user into
         * hostText.
         */
        @Override
        public void updateSaveEnabled() {
            final String addressees = host.getPortText();
            final String userText = host.getUserText();

            boolean enabled = !TextUtils.isEmpty(addressees);
            if (host.getServer() != null) {
                if (host.server.mode == 0) {
                    final String address = host.getHostText();
                    enabled = (!TextUtils.isEmpty(addressees) && !TextUtils.isEmpty(address));
                } else {
                    switch (host.getServer().type) {
                        case 0:
                            enabled = !TextUtils.isEmpty(addressees) && !TextUtils.isEmpty(userText);
                            break;
                        case 1:
                            enabled = !TextUtils.isEmpty(addressees) && !TextUtils.isEmpty(userText);
                            break;
                    }
                }
            }
            host.binding.connectButton.setEnabled(enabled);
            // Rewritten on every update, so in this state errorText always shows the hint title or
            // is hidden, even right after the base binding.
            final String hint = host.getHintTitle();
            if (!TextUtils.isEmpty(hint)) {
                host.binding.errorText.setVisibility(View.VISIBLE);
                host.binding.errorText.setText(hint);
            } else {
                host.binding.errorText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Used when the server bean's dev type is 14: hostText and the user row are hidden, userText
     * is prefilled with the bean password, and showUserField decides whether the passive section
     * and addressText are used.
     */
    private static class ConnectorViewState extends ViewState {
        public ConnectorViewState(DialogState host) {
            super(host);
        }

        @Override
        public void bindView() {
            super.bindView();
            final DialogState host = this.host;

            // Focus goes to addressText when the passive section is shown, otherwise to hostText,
            // which this binding hides a few steps later.
            if (host.isUserFieldVisible()) {
                host.binding.addressText.requestFocus();
            } else {
                host.binding.hostText.requestFocus();
            }
            host.binding.passiveModeLayout.setVisibility(host.isUserFieldVisible() ? View.VISIBLE : View.GONE);
            host.binding.userLayout.setVisibility(View.GONE);
            // The password is placed into userText although its row is hidden, so the enabling
            // rule below depends on it.
            host.binding.userText.setText(host.getServerPassword());
            host.binding.serverAddressText.setText(host.getServerAddress());

            host.binding.domainCheck.setVisibility(View.GONE);
            host.binding.domainLayout.setVisibility(View.GONE);

            host.getDialog().getWindow().setBackgroundDrawableResource(R.color.connector_dialog_background);
            host.binding.headerView.setBackgroundResource(R.drawable.connector_header_background);

            final Resources resources = host.requireContext().getResources();
            final String title = String.format(resources.getString(R.string.osc_title_format), "");
            host.binding.titleText.setText(title);

            final String hostHint = String.format(resources.getString(R.string.osc_host_hint_format), "");
            host.binding.hostLayout.setHint(hostHint);

            host.binding.connectButton.setBackgroundTintList(ContextCompat.getColorStateList(host.requireContext(), R.color.connector_button_tint));

            host.binding.hostText.setVisibility(View.GONE);
            host.binding.userLayout.setVisibility(View.GONE);

            final ConnectorViewState self = this;

            // Same Enter pattern as the other states, tried in the order connect, passive section,
            // then hostText.
            host.binding.userText.setOnKeyListener((v, keyCode, event) -> {
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_UP)) {

                    if (self.host.binding.connectButton.isEnabled()) {
                        self.host.binding.connectButton.performClick();
                        return false;
                    }

                    if (self.host.binding.passiveModeLayout.isShown()) {
                        self.host.binding.passiveModeLayout.requestFocus();
                    } else {
                        self.host.binding.hostText.requestFocus();
                    }
                    return true;
                }
                return false;
            });
        }

        /**
         * Enabled when userText, the bean password, is non-empty and, with showUserField,
         * addressText is also non-blank. A bean with an empty password therefore leaves connect
         * disabled whatever is typed.
         */
        @Override
        public void updateSaveEnabled() {
            host.getPortText();
            final String userText = host.getUserText();

            boolean enabled = !TextUtils.isEmpty(userText);

            if (host.isUserFieldVisible()) {
                final String address = host.getHostText();
                enabled = !TextUtils.isEmpty(userText) && !TextUtils.isEmpty(address);
            }

            host.binding.connectButton.setEnabled(enabled);
        }
    }

    /**
     * Used when the server bean's dev type is 11: prefills account, password and address from the
     * bean and offers the domain row together with the passive section.
     */
    private static class SavedHostViewState extends ViewState {
        public SavedHostViewState(DialogState host) {
            super(host);
        }

        @Override
        public void bindView() {
            super.bindView();
            LOGGER.trace("");
            final DialogState host = this.host;
            final SavedHostViewState self = this;

            if (host.isUserFieldVisible()) {
                host.binding.addressText.requestFocus();
            } else {
                host.binding.hostText.requestFocus();
            }
            host.binding.passiveModeLayout.setVisibility(host.isUserFieldVisible() ? View.VISIBLE : View.GONE);
            host.binding.userLayout.setVisibility(View.VISIBLE);
            host.binding.hostText.setText(host.getServerUser());
            host.binding.userText.setText(host.getServerPassword());
            host.binding.serverAddressText.setText(host.getServerAddress());

            // The domain name comes from the bean's domain, or its first tag when that is empty.
            // The row is hidden and unticked only when no name is found and the persisted flag is
            // false. Example: no domain with tags ["A","B"] shows the row ticked with "A".
            final List<String> names = host.getHostNames();
            String serverName = host.getServerName();
            if (names != null && names.size() > 0 && TextUtils.isEmpty(serverName)) {
                serverName = names.get(0);
            }
            final boolean isDomainShown = TextUtils.isEmpty(serverName) && !host.hasCredentials();
            host.binding.domainCheck.setChecked(!isDomainShown);
            host.binding.domainLayout.setVisibility(isDomainShown ? View.GONE : View.VISIBLE);
            host.binding.domainText.setText(serverName);

            host.getDialog().getWindow().setBackgroundDrawableResource(R.color.saved_host_dialog_background);
            host.binding.headerView.setBackgroundResource(R.drawable.saved_host_header_background);
            final Resources resources = host.requireContext().getResources();

            final String title = String.format(resources.getString(R.string.osc_title_format), "");
            host.binding.titleText.setText(title);
            final String userHint = String.format(resources.getString(R.string.osc_user_hint_format), "");
            final String hostHint = String.format(resources.getString(R.string.osc_host_hint_format), "");
            host.binding.hostLayout.setHint(hostHint);
            host.binding.userLayout.setHint(userHint);

            host.binding.connectButton.setBackgroundTintList(ContextCompat.getColorStateList(host.requireContext(), R.color.saved_host_button_tint));

            // Enter released in userText clicks connect when enabled; otherwise focus moves to the
            // domain row, then the passive section, then hostText, whichever is shown first.
            host.binding.userText.setOnKeyListener((v, keyCode, event) -> {
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_UP)) {

                    if (self.host.binding.connectButton.isEnabled()) {
                        self.host.binding.connectButton.performClick();
                        return false;
                    }

                    if (self.host.binding.domainLayout.isShown()) {
                        self.host.binding.domainText.requestFocus();
                    } else if (self.host.binding.passiveModeLayout.isShown()) {
                        self.host.binding.passiveModeLayout.requestFocus();
                    } else {
                        self.host.binding.hostText.requestFocus();
                    }
                    return true;
                }
                return false;
            });
        }

        /**
         * Needs non-blank hostText and, when showUserField is set, non-blank addressText as well.
         */
        @Override
        public void updateSaveEnabled() {
            final String addressees = host.getPortText();
            host.getUserText();

            boolean enabled = !TextUtils.isEmpty(addressees);

            if (host.isUserFieldVisible()) {
                final String address = host.getHostText();
                enabled = !TextUtils.isEmpty(addressees) && !TextUtils.isEmpty(address);
            }

            host.binding.connectButton.setEnabled(enabled);
        }
    }

    /**
     * Fallback state for dialogs that are neither SSH nor bean types 11 and 14: it prefills from
     * the bean, applies the same domain-row rule as SavedHostViewState, and styles the form by the
     * bean's dev type.
     */
    private static class NormalViewState extends ViewState {
        public NormalViewState(DialogState host) {
            super(host);
        }

        @Override
        public void bindView() {
            super.bindView();
            LOGGER.trace("");
            final DialogState host = this.host;
            final NormalViewState self = this;

            host.binding.hostText.requestFocus();
            host.binding.passiveModeLayout.setVisibility(View.GONE);
            host.binding.passiveModeText.setVisibility(View.GONE);
            host.binding.userLayout.setVisibility(View.VISIBLE);
            host.binding.hostText.setText(host.getServerUser());
            host.binding.userText.setText(host.getServerPassword());
            host.binding.serverAddressText.setText(host.getServerAddress());

            final List<String> names = host.getHostNames();
            String serverName = host.getServerName();
            if (names != null && names.size() > 0 && TextUtils.isEmpty(serverName)) {
                serverName = names.get(0);
            }
            final boolean isDomainShown = TextUtils.isEmpty(serverName) && !host.hasCredentials();
            host.binding.domainCheck.setChecked(!isDomainShown);
            host.binding.domainLayout.setVisibility(isDomainShown ? View.GONE : View.VISIBLE);
            host.binding.domainText.setText(serverName);

            // Without a bean the type is null and no styling runs, so the title stays as the
            // layout or base binding left it.
            final Integer type = host.getServerDevType();
            LOGGER.debug("type:{}", type);
            if (type != null) {
                final int mode = host.getMode();

                final Resources resources = host.requireContext().getResources();
                // Bean types 0, 1 and 6 share the default look; 2 to 5 each have their own
                // colours, with 3 to 5 naming the device type in the title and hints. Type 15 and
                // any other value are only logged.
                switch (type) {
                    case 0:
                    case 1:
                    case 6: {
                        final String title = String.format(resources.getString(R.string.osc_title_format), "");

                        host.getDialog().getWindow().setBackgroundDrawableResource(R.color.default_dialog_background);
                        host.binding.headerView.setBackgroundResource(R.drawable.default_header_background);
                        host.binding.titleText.setText(title);
                        host.binding.connectButton.setBackgroundTintList(ContextCompat.getColorStateList(host.requireContext(), R.color.default_button_tint));

                        final String userHint = String.format(resources.getString(R.string.osc_user_hint_format), "");
                        final String hostHint = String.format(resources.getString(R.string.osc_host_hint_format), "");
                        host.binding.hostLayout.setHint(hostHint);
                        host.binding.userLayout.setHint(userHint);
                        break;
                    }
                    case 2: {
                        final String title = String.format(resources.getString(R.string.osc_title_format), "");

                        host.getDialog().getWindow().setBackgroundDrawableResource(R.color.type_two_dialog_background);
                        host.binding.headerView.setBackgroundResource(R.drawable.type_two_header_background);
                        host.binding.titleText.setText(title);
                        host.binding.connectButton.setBackgroundTintList(ContextCompat.getColorStateList(host.requireContext(), R.color.type_two_button_tint));

                        final String userHint = String.format(resources.getString(R.string.osc_user_hint_format), "");
                        final String hostHint = String.format(resources.getString(R.string.osc_host_hint_format), "");
                        host.binding.hostLayout.setHint(hostHint);
                        host.binding.userLayout.setHint(userHint);
                        break;
                    }
                    case 3: {
                        final String title = String.format(
                                resources.getString(R.string.osc_title_format),
                                resources.getString(R.string.device_type_three_name));

                        host.getDialog().getWindow().setBackgroundDrawableResource(R.color.type_three_dialog_background);
                        host.binding.headerView.setBackgroundResource(R.drawable.type_three_header_background);
                        host.binding.titleText.setText(title);
                        host.binding.connectButton.setBackgroundTintList(ContextCompat.getColorStateList(host.requireContext(), R.color.default_button_tint));

                        // Modes 4 and 10 append the suffix to the title; the same rule is repeated
                        // for type 5.
                        if (4 == mode || 10 == mode) {
                            host.binding.titleText.setText(title + " " + resources.getString(R.string.osc_title_suffix));
                        }

                        final String userHint = String.format(resources.getString(R.string.osc_user_hint_format), resources.getString(R.string.device_type_three_name));
                        final String hostHint = String.format(resources.getString(R.string.osc_host_hint_format), resources.getString(R.string.device_type_three_name));
                        host.binding.hostLayout.setHint(hostHint);
                        host.binding.userLayout.setHint(userHint);
                        break;
                    }
                    case 4: {
                        final String title = String.format(
                                resources.getString(R.string.osc_title_format),
                                resources.getString(R.string.device_type_four_name));

                        host.getDialog().getWindow().setBackgroundDrawableResource(R.color.type_four_dialog_background);
                        host.binding.headerView.setBackgroundResource(R.drawable.type_four_header_background);
                        host.binding.titleText.setText(title);
                        host.binding.connectButton.setBackgroundTintList(ContextCompat.getColorStateList(host.requireContext(), R.color.type_four_button_tint));

                        final String userHint = String.format(resources.getString(R.string.osc_user_hint_format), resources.getString(R.string.device_type_four_name));
                        final String hostHint = String.format(resources.getString(R.string.osc_host_hint_format), resources.getString(R.string.device_type_four_name));
                        host.binding.hostLayout.setHint(hostHint);
                        host.binding.userLayout.setHint(userHint);
                        break;
                    }
                    case 5: {
                        final String title = String.format(
                                resources.getString(R.string.osc_title_format),
                                resources.getString(R.string.device_type_five_name));

                        host.getDialog().getWindow().setBackgroundDrawableResource(R.color.type_five_dialog_background);
                        host.binding.headerView.setBackgroundResource(R.drawable.type_five_header_background);
                        host.binding.titleText.setText(title);
                        host.binding.connectButton.setBackgroundTintList(ContextCompat.getColorStateList(host.requireContext(), R.color.ssh_button_tint));

                        if (4 == mode || 10 == mode) {
                            host.binding.titleText.setText(title + " " + resources.getString(R.string.osc_title_suffix));
                        }

                        final String userHint = String.format(resources.getString(R.string.osc_user_hint_format), resources.getString(R.string.device_type_five_name));
                        final String hostHint = String.format(resources.getString(R.string.osc_host_hint_format), resources.getString(R.string.device_type_five_name));
                        host.binding.hostLayout.setHint(hostHint);
                        host.binding.userLayout.setHint(userHint);
                        break;
                    }
                    case 15: {
                        LOGGER.warn("InputOscDialog ViewStateNormal not support DEV_TYPE_REMOTE_SSH_CONNECTOR");
                        break;
                    }
                    default: {
                        LOGGER.warn("InputOscDialog ViewStateNormal not support devType:{}", type);
                        break;
                    }
                }
            }

            // Enter released in userText clicks connect when enabled, otherwise focuses the domain
            // row if shown, else hostText.
            host.binding.userText.setOnKeyListener((v, keyCode, event) -> {
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_UP)) {

                    if (self.host.binding.connectButton.isEnabled()) {
                        self.host.binding.connectButton.performClick();
                        return false;
                    }

                    if (self.host.binding.domainLayout.isShown()) {
                        self.host.binding.domainText.requestFocus();
                    } else {
                        self.host.binding.hostText.requestFocus();
                    }
                    return true;
                }
                return false;
            });
        }

        /**
         * Only non-blank hostText is required here; userText and the address play no part.
         */
        @Override
        public void updateSaveEnabled() {
            final String addressees = host.getPortText();
            host.getUserText();

            final boolean enabled = !TextUtils.isEmpty(addressees);
            host.binding.connectButton.setEnabled(enabled);
        }
    }

    /**
     * Immutable settings for one dialog, made with InputOscArgsBuilder and stored whole in the
     * fragment arguments; every non-transient field must itself be serializable for the bundle to
     * be written when state is saved.
     */
    public static class InputOscArgs implements Serializable {
        private final String label;
        @androidx.annotation.StringRes
        private final int titleResId;
        private final String subtitleText;
        @androidx.annotation.StringRes
        private final int subtitleResId;
        private final String hostText;
        @androidx.annotation.StringRes
        private final int hintResId;
        private final String defaultText;
        @androidx.annotation.StringRes
        private final int defaultResId;
        private final boolean showPassword;
        private final ServerBean serverBean;
        private final long profileId;
        private final int mode;
        private final boolean vaultEnabled;
        private final int devType;
        private final boolean readOnly;
        private final boolean showUserField;
        private final SshEvent.OscEvent serverGroup;
        private final int hostPort;
        private final int userPort;
        private final String hintTitle;

        /**
         * Returns null when the bundle holds nothing under this class's canonical name.
         */
        public static InputOscArgs fromBundle(@NonNull final Bundle bundle) {
            return (InputOscArgs) bundle.getSerializable(InputOscArgs.class.getCanonicalName());
        }

        public void toBundle(@NonNull final Bundle bundle) {
            bundle.putSerializable(InputOscArgs.class.getCanonicalName(), this);
        }

        /**
         * Copies each builder field, so later setter calls on the builder do not change args
         * already built.
         */
        private InputOscArgs(InputOscArgsBuilder builder) {
            this.label = builder.label;
            this.titleResId = builder.titleResId;
            this.hostText = builder.hostText;
            this.subtitleResId = builder.subtitleResId;
            this.subtitleText = builder.subtitleText;
            this.hintResId = builder.hintResId;
            this.defaultText = builder.defaultText;
            this.defaultResId = builder.defaultResId;
            this.showPassword = builder.showPassword;
            this.serverBean = builder.serverBean;
            this.profileId = builder.profileId;
            this.devType = builder.devType;
            this.readOnly = builder.readOnly;
            this.showUserField = builder.showUserField;
            this.mode = builder.mode;
            this.vaultEnabled = builder.vaultEnabled;
            this.serverGroup = builder.serverGroup;
            this.hostPort = builder.hostPort;
            this.userPort = builder.userPort;
            this.hintTitle = builder.hintTitle;
        }

        /**
         * Unset values stay at Java defaults: zero, false or null.
         */
        public static class InputOscArgsBuilder {
            private String label;
            @androidx.annotation.StringRes
            private int titleResId;
            private String subtitleText;
            @androidx.annotation.StringRes
            private int subtitleResId;
            private String hostText;
            @androidx.annotation.StringRes
            private int hintResId;
            private String defaultText;
            @androidx.annotation.StringRes
            private int defaultResId;
            private boolean showPassword;
            private ServerBean serverBean;
            private long profileId;
            private int mode = 0;
            /**
             * Defaults to 0, so SSH mode then comes only from a denied server bean; setDevType(9)
             * selects it directly.
             */
            private int devType;
            private boolean readOnly;
            private boolean showUserField;
            private boolean vaultEnabled;
            private SshEvent.OscEvent serverGroup;
            private int hostPort;
            private int userPort;
            private String hintTitle;

            public InputOscArgsBuilder setSubtitleText(String subtitleText) {
                this.subtitleText = subtitleText;
                return this;
            }

            public InputOscArgsBuilder setHintResId(@androidx.annotation.StringRes int hintResId) {
                this.hintResId = hintResId;
                return this;
            }

            public InputOscArgsBuilder setDefaultText(String defaultText) {
                this.defaultText = defaultText;
                return this;
            }

            public InputOscArgsBuilder setShowUserField(boolean showUserField) {
                this.showUserField = showUserField;
                return this;
            }

            public InputOscArgsBuilder setSubtitleResId(@androidx.annotation.StringRes int subtitleResId) {
                this.subtitleResId = subtitleResId;
                return this;
            }

            public InputOscArgsBuilder setHostText(String hostText) {
                this.hostText = hostText;
                return this;
            }

            /**
             * Controls whether the vault end icon is shown on the user row.
             */
            public InputOscArgsBuilder setVaultEnabled(final boolean vaultEnabled) {
                this.vaultEnabled = vaultEnabled;
                return this;
            }

            public InputOscArgsBuilder setServerBean(ServerBean serverBean) {
                this.serverBean = serverBean;
                return this;
            }

            /**
             * Read by NormalViewState: for bean types 3 and 5, modes 4 and 10 add a suffix to the
             * title.
             */
            public InputOscArgsBuilder setMode(int mode) {
                this.mode = mode;
                return this;
            }

            /**
             * Supplies the server list for the SSH state; without it that state logs and skips the
             * server setup.
             */
            public InputOscArgsBuilder setServerGroup(SshEvent.OscEvent serverGroup) {
                this.serverGroup = serverGroup;
                return this;
            }

            /**
             * Both port values are copied into the SshServer editor by the connect handler in SSH
             * mode.
             */
            public InputOscArgsBuilder setHostPort(int hostPort) {
                this.hostPort = hostPort;
                return this;
            }

            public InputOscArgsBuilder setUserPort(int userPort) {
                this.userPort = userPort;
                return this;
            }

            public InputOscArgsBuilder setTitleResId(@androidx.annotation.StringRes int titleResId) {
                this.titleResId = titleResId;
                return this;
            }

            public InputOscArgsBuilder setLabel(String label) {
                this.label = label;
                return this;
            }

            /**
             * Shown in errorText by the SSH state whenever it is non-empty.
             */
            public InputOscArgsBuilder setHintTitle(String hintTitle) {
                this.hintTitle = hintTitle;
                return this;
            }

            public InputOscArgs build() {
                return new InputOscArgs(this);
            }

            /**
             * Copied into the non-SSH connect result; SSH and cancel results always carry 0.
             */
            public InputOscArgsBuilder setProfileId(long profileId) {
                this.profileId = profileId;
                return this;
            }

            /**
             * Also decides whether the dialog can be cancelled by back press or outside touch.
             */
            public InputOscArgsBuilder setShowPassword(boolean showPassword) {
                this.showPassword = showPassword;
                return this;
            }

            /**
             * When true the remember box is hidden and unticked, so remember is reported as null.
             */
            public InputOscArgsBuilder setReadOnly(boolean readOnly) {
                this.readOnly = readOnly;
                return this;
            }

            public InputOscArgsBuilder setDevType(int devType) {
                this.devType = devType;
                return this;
            }

            public InputOscArgsBuilder setDefaultResId(@androidx.annotation.StringRes int defaultResId) {
                this.defaultResId = defaultResId;
                return this;
            }
        }
    }

    /**
     * Persisted on/off flag for the domain row, read while binding and written by the domainCheck
     * listener.
     */
    private interface DomainStore {
        void setDomainShown(final boolean isShown);

        boolean isDomainShown();
    }

    /**
     * Keeps the flag in the application's shared preferences, so it carries over to later dialogs
     * and app runs.
     */
    private static class DomainShownPrefs implements DomainStore {
        private static final String KEY_SHOWN_DOMAIN = "SP_KEY_SHOWN_DOMAIN";

        private final SettingsAccessor prefs;

        public DomainShownPrefs(Context context) {
            // Obtains the settings accessor from the application object; the context must
            // therefore belong to an AppContext application.
            this.prefs = ((AppContext) context.getApplicationContext()).registerPreferenceListener(null);
        }

        @Override
        public void setDomainShown(boolean isShown) {
            // apply() writes asynchronously; the in-memory value is updated at once, so an
            // immediate read sees the new flag.
            prefs.getSharedPreferences()
                    .edit()
                    .putBoolean(KEY_SHOWN_DOMAIN, isShown)
                    .apply();
        }

        @Override
        public boolean isDomainShown() {
            // Defaults to false until the flag has been written once.
            return prefs.getSharedPreferences()
                    .getBoolean(KEY_SHOWN_DOMAIN, false);
        }

    }

    /**
     * Source-retention marker: it exists only in source and cannot be read by reflection at run
     * time.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface DialogMarker {
    }

    /**
     * Outcome sent under TAG, in one of three shapes: plain fields for a normal connect, a server
     * for an SSH connect or cancel, or all empty for a plain cancel. passiveMode is true only on
     * the connect path.
     */
    public static class ConnectResult implements Serializable {
        public final String address;
        public final String host;
        public final String user;
        public final String password;
        /**
         * Null means the remember option was not shown; otherwise it holds the box state.
         */
        public final Boolean savePassword;
        public final long profileId;
        public final boolean passiveMode;
        public final SshServer server;

        /**
         * Counterpart of toBundle, keyed by canonical class name; returns null if the bundle holds
         * no result.
         */
        public static ConnectResult fromBundle(@NonNull final Bundle bundle) {
            return (ConnectResult) bundle.getSerializable(ConnectResult.class.getCanonicalName());
        }

        public Bundle toBundle() {
            final Bundle bundle = new Bundle();
            bundle.putSerializable(ConnectResult.class.getCanonicalName(), this);
            return bundle;
        }

        /**
         * Parameter host is stored in user and parameter user in host. With the connect handler's
         * call order, hostText "a", userText "b" and domain "c" give host "a", user "b" and
         * password "c".
         */
        private ConnectResult(final String address, final String user, final String host, final String password, final long profileId, final Boolean savePassword, final boolean passiveMode) {
            this.address = address;
            this.host = user;
            this.user = host;
            this.password = password;
            this.profileId = profileId;
            this.savePassword = savePassword;
            this.passiveMode = passiveMode;
            this.server = null;
        }

        /**
         * The SSH form keeps all plain fields null and profileId 0; the server carries host, user,
         * ports and address.
         */
        private ConnectResult(final SshServer server, final Boolean savePassword, final boolean passiveMode) {
            this.address = null;
            this.host = null;
            this.user = null;
            this.password = null;
            this.profileId = 0L;
            this.savePassword = savePassword;
            this.passiveMode = passiveMode;
            this.server = server;
        }

        /**
         * Plain cancel form: every field is null, zero or false.
         */
        private ConnectResult() {
            this.address = null;
            this.host = null;
            this.user = null;
            this.password = null;
            this.profileId = 0L;
            this.savePassword = null;
            this.passiveMode = false;
            this.server = null;
        }
    }
}

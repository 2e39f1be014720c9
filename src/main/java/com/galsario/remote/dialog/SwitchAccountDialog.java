/*
 * Dialog that lists the stored accounts other than the one currently signed in and offers two
 * actions: switch to a listed account (action 0) or sign in with another account (action 1). The
 * header shows the current user's name, account id, initials and trial badge. The list comes from
 * UserViewModel and is rebuilt on every change. Both actions go through handleAction, which asks
 * for confirmation through a CommonDialog while the bound client service reports open sessions or
 * session builders, and otherwise calls performAction directly. performAction stores the chosen
 * account, broadcasts a stop to the server, then applies a logout mode and dismisses on a later
 * looper message.
 */
package com.galsario.remote.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.galsario.fulong.json.FulongVerifyJson;
import com.galsario.remote.AccountItem;
import com.galsario.remote.R;
import com.galsario.remote.LogoutMode;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.adapters.RecyclerViewAdapters.AccountDialogAdapter;
import com.galsario.remote.bean.UserAccountItem;
import com.galsario.remote.database.AccountRecord;
import com.galsario.remote.database.ServerQuery;
import com.galsario.remote.database.utils.AccountRecordMapper;
import com.galsario.remote.database.viewmodel.MainViewModelFactory;
import com.galsario.remote.database.viewmodel.UserViewModel;
import com.galsario.remote.preference.AppPreferences;
import com.galsario.remote.service.ClientService;
import com.galsario.remote.service.ClientServiceApi;
import com.galsario.remote.service.ClientServiceConnection;
import com.galsario.remote.utils.ObjectUtils;


import app.ui.binding.AccountListBinding;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SwitchAccountDialog extends DialogFragment implements
    AccountDialogAdapter.OnAccountClickListener {
    /**
     * Child-fragment tag used to detect a confirmation dialog that is already showing.
     */
    private static final String confirmDialogTag = "switch_account_confirm_dialog";

    public static final String switchAccountTag = "SwitchAccountDialog";
    private AccountListBinding binding;
    private final Logger logger = LoggerFactory.getLogger("ST-SwitchAccountDialog");
    private UserViewModel viewModel;
    private AppPreferences userPrefs = null;

    /**
     * 0 switches to the given item (if non-null) and re-logs in automatically, 1 logs out to the
     * account switcher, and any other value only dismisses.
     */
    private void performAction(int actionAL, @Nullable UserAccountItem item) {
        logger.trace("");
        if (getContext() == null) {
            return;
        }
        final RemoteApp remoteApp = (RemoteApp) getContext().getApplicationContext();
        switch (actionAL) {
            case 0:
                if (item != null) {
                    // The stored copy always has trial set to false, whatever the listed item
                    // carried.
                    AccountItem selected = item.toBuilder().trial(false).build();
                    // Uses login mode 0 when the account supports auth type 0, otherwise 1; for
                    // example loginModes [1] gives 1 and [0, 1] gives 0.
                    userPrefs.setLoginMode(item.loginModes.contains(0) ? 0 : 1);
                    remoteApp.getAccountStore().save(selected, true);
                }
                ClientService.sendStopServerBroadcast(getContext());
                // The no-argument Handler posts to the current thread's looper; a 0 ms delay runs
                // applyLoginMode and dismiss after the current click handling and the broadcast
                // call have returned.
                new Handler().postDelayed(() -> {
                    remoteApp.applyLoginMode(LogoutMode.LOGOUT_AND_AUTO_LOGIN);
                    dismiss();
                }, 0);
                break;
            case 1:
                ClientService.sendStopServerBroadcast(getContext());
                new Handler().postDelayed(() -> {
                    remoteApp.applyLoginMode(LogoutMode.LOGOUT_AND_SWITCH_ACCOUNT);
                    dismiss();
                }, 0);

                break;
            default:
                dismiss();
                break;
        }
    }

    private void handleAction(int actionAL, @Nullable UserAccountItem item) {
        logger.trace("");
        // Any open session or pending session builder needs confirmation, because switching stops
        // the server they depend on.
        if (serviceConnection.getSessionCount() > 0 || serviceConnection.getSessionBuilderCount() > 0) {
            showConfirmDialog(actionAL, item);
        } else {
            performAction(actionAL, item);
        }


    }

    private void showConfirmDialog(int actionAL, @Nullable UserAccountItem item) {
        logger.trace("");
        // Returning when the tag is already present stops repeated taps from stacking several
        // confirmation dialogs.
        CommonDialog dialog = (CommonDialog) getChildFragmentManager().findFragmentByTag(confirmDialogTag);
        if (dialog != null) {
            return;
        }
        new CommonDialog.Builder()
            .setTitle(getString(R.string.switch_account_confirm_title))
            .setMessage(getString(R.string.switch_account_confirm_message))
            .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    performAction(actionAL, item);
                }
            })
            .setNegativeButton(getString(R.string.cancel), null)
            .create()
            .show(getChildFragmentManager(), confirmDialogTag);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.DialogTheme);
        viewModel = new ViewModelProvider(this, new MainViewModelFactory(getContext())).get(UserViewModel.class);
        // userPrefs must be set here, before onCreateDialog; both the list filter and
        // performAction read it.
        userPrefs = ((RemoteApp) getContext().getApplicationContext()).getAppPreferences();
    }

    /**
     * The callbacks are left empty; this connection is used only for binding and for reading
     * session counts in handleAction.
     */
    private final ClientServiceConnection serviceConnection = new ClientServiceConnection() {
        @Override
        public void unbindClientApi(ClientServiceApi mClientApi) {

        }

        @Override
        public void onClientServiceConnected(ClientServiceApi clientApi) {

        }

        @Override
        public void onClientServiceDisconnected(ClientServiceApi clientApi) {

        }
    };

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        binding = AccountListBinding.inflate(getLayoutInflater(), null, false);

        // Both values come from the app's current login info; accountItem is dereferenced below
        // whenever userJson is non-null.
        FulongVerifyJson.FulongUserJson userJson = ((RemoteApp) getActivity().getApplicationContext()).getLoginInfo().getUser();
        final AccountItem accountItem = ((RemoteApp) getActivity().getApplicationContext()).getLoginInfo().getLoginOption();
        if (userJson != null) {
            // With no name, the account id is shown as the name and its first character as the
            // avatar, so the id must be non-empty.
            if (TextUtils.isEmpty(userJson.getName())) {
                binding.header.nameText.setText(accountItem.accountId);
                binding.header.avatarText.setText(String.valueOf(accountItem.accountId.charAt(0)));
                binding.header.accountText.setVisibility(View.GONE);
            } else {
                binding.header.nameText.setText(userJson.getName());
                binding.header.accountText.setText(accountItem.accountId);
                binding.header.accountText.setVisibility(View.VISIBLE);
                // Initials come from the first character of the name and of the second
                // space-separated word; "Ann Lee" gives "AL", while "Ann" or "Ann  Lee" (an empty
                // second piece) gives "A".
                String[] split = userJson.getName().split(" ");
                if (split == null || split.length <= 1 || TextUtils.isEmpty(split[1])) {
                    binding.header.avatarText.setText(String.valueOf(userJson.getName().charAt(0)));
                } else {
                    char firstLetter = userJson.getName().charAt(0);
                    char lastLetter = split[1].charAt(0);
                    binding.header.avatarText.setText(firstLetter + "" + lastLetter);
                }
            }

            binding.header.trialBadge.setVisibility(accountItem.isTrial ? View.VISIBLE : View.GONE);
            binding.header.itemLayout.setActivated(true);
        }
        binding.otherAccountButton.setVisibility(View.VISIBLE);
        viewModel.getUsers(new ServerQuery(null, null)).observe(this, new Observer<List<AccountRecord>>() {
            @Override
            public void onChanged(List<AccountRecord> userRecords) {
                // A new adapter is built for each emission, so the list is replaced rather than
                // updated in place.
                AccountDialogAdapter adapter = new AccountDialogAdapter(getContext(), SwitchAccountDialog.this::onAccountClick);
                ArrayList<UserAccountItem> accounts = new ArrayList<>();
                for (AccountRecord record : userRecords) {
                    // skip the account that is currently signed in
                    if (ObjectUtils.isEqual(record.getAccountId(), accountItem.accountId) &&
                        record.getAuthTypes().contains(userPrefs.getLoginMode() == 0 ? 0 : 1)) {
                        continue;
                    }
                    accounts.add(AccountRecordMapper.toUserAccountItem(record));
                }
                binding.accountList.setAdapter(adapter);
                adapter.setAccounts(accounts);
            }
        });
        binding.otherAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleAction(1, null);
            }
        });
        return new AlertDialog.Builder(getActivity(), R.style.DialogTheme)
            .setView(binding.getRoot())
            .setCancelable(true)
            .setNegativeButton(R.string.close, null)
            .create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Bound here and unbound in onStop.
        serviceConnection.bindClientService(getContext());
        // The session manager is started right after binding so that the session counts
        // handleAction reads are live while the dialog is started.
        serviceConnection.startSessionManager();
    }

    @Override
    public void onStop() {
        super.onStop();
        // unbindService throws IllegalArgumentException for a connection that is not bound; that
        // case is logged and otherwise ignored.
        try {
            serviceConnection.unbindClientService(getContext());
        } catch (IllegalArgumentException e) {
            logger.warn("doBindService :\n", e);
        }
    }


    @Override
    public void onAccountClick(UserAccountItem item) {
        // Null clicks are ignored, so action 0 always receives a non-null item from here.
        if (item == null) {
            return;
        }
        handleAction(0, item);
    }
}

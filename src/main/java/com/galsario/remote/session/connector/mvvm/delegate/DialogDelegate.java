/*
 * Shows and updates the connect flow's dialogs as fragments of the holder's activity, each under a
 * fixed tag. Each show method returns when there is no activity and looks its tag up first, so one
 * instance exists per tag. It then registers resultListener under that tag with lifecycleOwner,
 * shows the dialog and runs executePendingTransactions so the dialog is attached at once. The
 * password, code, login, new-password and proxy dialogs set the shared ProgressViewModel to
 * PAUSED, and a newly created progress dialog sets it to PROGRESSING. The hint methods call
 * onDismiss to remove the progress dialog before showing a FailedDialog, and onRestoreState
 * registers the listeners again for dialogs that survived recreation.
 */
package com.galsario.remote.session.connector.mvvm.delegate;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentResultListener;
import androidx.lifecycle.LifecycleOwner;

import com.galsario.remote.R;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.dialog.AapDialog;
import com.galsario.remote.dialog.AsAdminDialog;
import com.galsario.remote.dialog.ConnectionProgressDialog;
import com.galsario.remote.dialog.FailedDialog;
import com.galsario.remote.dialog.InputAdPasswordDialog;
import com.galsario.remote.dialog.InputOscDialog;
import com.galsario.remote.dialog.InputPasswordDialog;
import com.galsario.remote.dialog.InputPscDialog;
import com.galsario.remote.dialog.ProgressViewModel;
import com.galsario.remote.dialog.SessionProxyAuthorizationDialog;
import com.galsario.remote.service.PolicyManager;
import com.galsario.remote.session.connector.mvvm.view.FragmentManagerProvider;


import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DialogDelegate extends BaseDelegate {
    public final Logger log = LoggerFactory.getLogger("ST-Connector");
    /**
     * dialog tag
     */
    public static final String TAG_INVALID_SESSION_CODE = "INVALID_SESSION_CODE_DIALOG_TAG";
    /**
     * Each of these tags is also passed as the FailedDialog request key and as the listener key,
     * so the dialog's result and the listener use the same string.
     */
    public static final String TAG_NO_AR_PERMISSION_HINT = "NO_AR_PERMISSION_HINT_DIALOG_TAG";
    public static final String TAG_NO_SS_PERMISSION_HINT = "NO_SS_PERMISSION_HINT_DIALOG_TAG";

    public DialogDelegate(@NonNull FragmentManagerProvider holder, LifecycleOwner lifecycleOwner, FragmentResultListener listener) {
        super(holder, lifecycleOwner, listener);
    }

    public void showInputPasswordDialog(long id, @NonNull ServerBean server, int type) {
        log.trace("");
        if (holder.getActivity() == null) {
            return;
        }

        FragmentManager fm = holder.getActivity().getSupportFragmentManager();
        // If a password dialog is already present, the call does nothing: no listener is
        // registered and the progress state is left as it is.
        DialogFragment dialog = (DialogFragment) fm.findFragmentByTag("InputPasswordDialog");
        if (dialog == null) {
            // The remember checkbox is hidden whenever the policy does not allow the security code
            // to be saved.
            boolean hideCheckbox = !PolicyManager.getInstance().isSaveSecurityCode();
            dialog = (DialogFragment) InputPasswordDialog.newInstance(new InputPasswordDialog.InputPasswordArgs.InputPasswordArgsBuilder()
                    .setMode(type)
                    .setRequestId(id)
                    .setHideCheckbox(hideCheckbox)
                    .setFocusOnShow(false)
                    .build()
            );

            // Registered with lifecycleOwner, so results are delivered only while that owner is at
            // least started, and the registration ends when the owner is destroyed.
            fm.setFragmentResultListener("InputPasswordDialog", lifecycleOwner, resultListener);

            try {
                dialog.show(fm, "InputPasswordDialog");
                // Runs the show transaction now, so the fragment can be found by tag at once and a
                // repeated call returns early instead of adding a duplicate.
                fm.executePendingTransactions();
                ProgressViewModel viewModel = getProgressViewModel();
                if (viewModel != null) {
                    // The progress state is paused only after a successful show; if show throws,
                    // the state is left unchanged.
                    viewModel.setState(ProgressViewModel.ProgressState.PAUSED);
                }
            } catch (Exception e) {
                // show can throw, for example an IllegalStateException after the activity's state
                // has been saved; the dialog is then not shown and the error is only logged.
                log.error("showInputPwdDialog exception:\n", e);
            }
        }
    }

    public void showInvalidSessionCodeDialog(long id, String title, String message) {
        if (holder.getActivity() == null)
            return;

        FragmentManager fm = holder.getActivity().getSupportFragmentManager();
        DialogFragment dialog = (DialogFragment) fm.findFragmentByTag(TAG_INVALID_SESSION_CODE);
        // An existing dialog under this tag is reused: only its title and message are replaced,
        // and no new listener is registered.
        if (dialog != null) {
            ((FailedDialog) dialog).setTitle(title);
            ((FailedDialog) dialog).setDialogMessage(message);
            return;
        }

        dialog = new FailedDialog.FailedDialogBuilder()
                .setTitle(title)
                .setMessage(message)
                .setLinkify(true)
                .setCancelable(false)
                .setRequestKey(TAG_INVALID_SESSION_CODE)
                .instantiate(FailedDialog.class);

        // The request key set above equals this tag, so this listener receives that dialog's
        // result.
        fm.setFragmentResultListener(TAG_INVALID_SESSION_CODE, lifecycleOwner, resultListener);
        try {
            dialog.show(fm, TAG_INVALID_SESSION_CODE);
            fm.executePendingTransactions();
        } catch (Exception e) {
            log.error("showInvalidSessionCodeDialog exception:\n", e);
        }
    }

    @Override
    public void showInvalidSessionCodeHint(long id, String msg) {
        log.trace("");

        if (holder.getActivity() == null) {
            return;
        }

        // The title always comes from resources and only the message can be passed in; a null or
        // empty message falls back to the default text.
        String title = holder.getActivity().getString(R.string.invalid_session_code_title);

        if (TextUtils.isEmpty(msg)) {
            msg = holder.getActivity().getString(R.string.invalid_session_code_message);
        }
        // Closes the progress dialog before the hint appears.
        onDismiss();

        showInvalidSessionCodeDialog(id, title, msg);
    }

    @Override
    public void showNoARPermissionHintDialog(long id, String title, String message) {
        if (holder.getActivity() == null)
            return;

        FragmentManager fm = holder.getActivity().getSupportFragmentManager();
        DialogFragment dialog = (DialogFragment) fm.findFragmentByTag(TAG_NO_AR_PERMISSION_HINT);
        // A repeated hint rewrites the texts of the visible dialog instead of stacking a second
        // one.
        if (dialog != null) {
            ((FailedDialog) dialog).setTitle(title);
            ((FailedDialog) dialog).setDialogMessage(message);
            return;
        }

        // This dialog gets a positive and a negative button, each with a null click listener in
        // the builder.
        dialog = new FailedDialog.FailedDialogBuilder()
                .setTitle(title)
                .setMessage(message)
                .setLinkify(true)
                .setCancelable(false)
                .setPositiveButton(holder.getActivity().getResources().getString(R.string.no_ar_permission_positive), null)
                .setNegativeButton(holder.getActivity().getResources().getString(R.string.permission_hint_negative), null)
                .setRequestKey(TAG_NO_AR_PERMISSION_HINT)
                .instantiate(FailedDialog.class);

        fm.setFragmentResultListener(TAG_NO_AR_PERMISSION_HINT, lifecycleOwner, resultListener);
        try {
            dialog.show(fm, TAG_NO_AR_PERMISSION_HINT);
            fm.executePendingTransactions();
        } catch (Exception e) {
            log.error("showNoARPermissionHintDialog exception:\n", e);
        }

    }

    /**
     * Shared by showSessionClosedHint. A session-closed notice and this hint therefore occupy one
     * dialog, and whichever comes second rewrites the texts of the first.
     */
    public void showNoSSPermissionHintDialog(String title, String message) {
        if (holder.getActivity() == null)
            return;

        FragmentManager fm = holder.getActivity().getSupportFragmentManager();
        DialogFragment dialog = (DialogFragment) fm.findFragmentByTag(TAG_NO_SS_PERMISSION_HINT);
        if (dialog != null) {
            ((FailedDialog) dialog).setTitle(title);
            ((FailedDialog) dialog).setDialogMessage(message);
            return;
        }

        // This dialog gets only a negative button.
        dialog = new FailedDialog.FailedDialogBuilder()
                .setTitle(title)
                .setMessage(message)
                .setLinkify(true)
                .setCancelable(false)
                .setNegativeButton(holder.getActivity().getResources().getString(R.string.permission_hint_negative), null)
                .setRequestKey(TAG_NO_SS_PERMISSION_HINT)
                .instantiate(FailedDialog.class);

        fm.setFragmentResultListener(TAG_NO_SS_PERMISSION_HINT, lifecycleOwner, resultListener);
        try {
            dialog.show(fm, TAG_NO_SS_PERMISSION_HINT);
            fm.executePendingTransactions();
        } catch (Exception e) {
            log.error("showNoSSPermissionHintDialog exception:\n", e);
        }
    }

    public void showInputPscDialog(long id, @NonNull ServerBean server, int type) {
        log.trace("");
        if (holder.getActivity() == null) {
            return;
        }

        FragmentManager fm = holder.getActivity().getSupportFragmentManager();
        DialogFragment dialog = (DialogFragment) fm.findFragmentByTag("InputPscDialog");
        if (dialog == null) {
            // Unlike the password dialog, this one is given the server; like it, it does not
            // request focus on show.
            dialog = (DialogFragment) InputPscDialog.newInstance(new InputPscDialog.InputPscArgs.InputPscArgsBuilder()
                            .setRequestId(id)
                            .setMode(type)
                            .setServer(server)
                            .setFocusOnShow(false)
                            .build()
            );

            fm.setFragmentResultListener("InputPscDialog", lifecycleOwner, resultListener);

            try {
                dialog.show(fm, "InputPscDialog");
                fm.executePendingTransactions();
                ProgressViewModel viewModel = getProgressViewModel();
                if (viewModel != null) {
                    viewModel.setState(ProgressViewModel.ProgressState.PAUSED);
                }
            } catch (Exception e) {
                log.error("showPscDialog exception:\n", e);
            }
        }
    }

    public void showOnlineProgress(ServerBean serverBean) {
        log.trace("");

        if (holder.getActivity() == null) {
            return;
        }

        // Title and button text stay null, so showProgressDialog gives the dialog an empty name;
        // only the message differs from showConnectProgress.
        String title = null;
        String text = holder.getActivity().getString(R.string.online_progress_message);
        String negativeButtonText = null;
        showProgressDialog(title, text, negativeButtonText, serverBean);
    }

    public void showConnectProgress(ServerBean serverBean) {
        log.trace("");

        if (holder.getActivity() == null) {
            return;
        }

        String title = null;
        // If a progress dialog is already showing, only its message changes to this text.
        String text = holder.getActivity().getString(R.string.connect_progress_message);
        String negativeButtonText = null;
        showProgressDialog(title, text, negativeButtonText, serverBean);
    }

    @Override
    public void onRestoreState(Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);
        // After recreation the dialog fragments come back under their tags, but their result
        // listeners do not, because each listener was tied to the old lifecycleOwner.
        if (savedInstanceState != null) {
            FragmentManager fm = holder.getActivity().getSupportFragmentManager();
            if (fm.findFragmentByTag(TAG_INVALID_SESSION_CODE) != null)
                fm.setFragmentResultListener(TAG_INVALID_SESSION_CODE, lifecycleOwner, resultListener);
            if (fm.findFragmentByTag("InputPscDialog") != null)
                fm.setFragmentResultListener("InputPscDialog", lifecycleOwner, resultListener);
            if (fm.findFragmentByTag("InputPasswordDialog") != null)
                fm.setFragmentResultListener("InputPasswordDialog", lifecycleOwner, resultListener);
            if (fm.findFragmentByTag("DIALOG_CONNECTION_PROGRESS_TAG") != null)
                fm.setFragmentResultListener("DIALOG_CONNECTION_PROGRESS_TAG", lifecycleOwner, resultListener);
            if (fm.findFragmentByTag("AAPDialog") != null)
                fm.setFragmentResultListener("AAPDialog", lifecycleOwner, resultListener);
            if (fm.findFragmentByTag("AS_ADMIN_DIALOG_TAG") != null)
                fm.setFragmentResultListener("AS_ADMIN_DIALOG_TAG", lifecycleOwner, resultListener);
            if (fm.findFragmentByTag("InputADPasswordDialog") != null)
                fm.setFragmentResultListener("InputADPasswordDialog", lifecycleOwner, resultListener);
            // A listener is registered only for a tag whose fragment is present, so no listener
            // waits for a dialog that does not exist.
            for (String tag : new String[]{InputOscDialog.TAG, SessionProxyAuthorizationDialog.SESSION_TAG, FailedDialog.FAILED_TAG, "ALL_SESSION_TAG", TAG_NO_AR_PERMISSION_HINT, TAG_NO_SS_PERMISSION_HINT}) {
                if (fm.findFragmentByTag(tag) != null)
                    fm.setFragmentResultListener(tag, lifecycleOwner, resultListener);
            }
        }
    }

    @Override
    public void onDismiss() {
        log.trace("");
        // The base class's dismissal runs first, then the connection progress dialog is removed by
        // tag; each hint method relies on this before it shows its dialog.
        super.onDismiss();
        dismissDialogByTag("DIALOG_CONNECTION_PROGRESS_TAG");
    }

    @Override
    public void showProgressDialog(String title, String message, String negativeButtonText, ServerBean server) {
        if (holder.getActivity() == null) {
            return;
        }

        FragmentManager fm = holder.getActivity().getSupportFragmentManager();
        DialogFragment dialog = (DialogFragment) fm.findFragmentByTag("DIALOG_CONNECTION_PROGRESS_TAG");
        // When a progress dialog exists, only its message is updated and the new title and server
        // are not applied; a null message resets the text to the default progress text.
        if (dialog != null) {
            if (message == null) {
                message = holder.getActivity().getString(R.string.progress_message);
            }
            ((ConnectionProgressDialog) dialog).setMessage(message);
            return;
        }

        // A null title becomes an empty name and a null message becomes the default text; for
        // example, showConnectProgress passes a null title and connect_progress_message, which
        // gives name "" and that message.
        dialog = (DialogFragment) ConnectionProgressDialog.newInstance(new ConnectionProgressDialog.ConnectionProgressArgs.ConnectionProgressArgsBuilder()
                .setName(title == null ? "" : title)
                .setMessage(message == null ? holder.getActivity().getString(R.string.progress_message) : message)
                .setServer(server)
                .setCancelable(true)
                .build());

        fm.setFragmentResultListener("DIALOG_CONNECTION_PROGRESS_TAG", lifecycleOwner, resultListener);

        try {
            dialog.show(fm, "DIALOG_CONNECTION_PROGRESS_TAG");
            fm.executePendingTransactions();
            ProgressViewModel viewModel = getProgressViewModel();
            if (viewModel != null) {
                // Only a newly created progress dialog sets PROGRESSING, so a state left PAUSED by
                // an input dialog changes back only when a new progress dialog is created, not
                // when the message of an existing one is updated.
                viewModel.setState(ProgressViewModel.ProgressState.PROGRESSING);
            }
        } catch (Exception e) {
            log.error("showProgressDialog exception:\n", e);
        }
    }

    @Override
    public void showSessionClosedHint(long id) {
        log.trace("");

        if (holder.getActivity() == null) {
            return;
        }

        // The title is empty and only the message carries text.
        String title = "";
        String msg = holder.getActivity().getString(R.string.session_closed_message);

        onDismiss();

        showNoSSPermissionHintDialog(title, msg);
    }

    @Override
    public void showPermissionHint(long id, @Nullable String message) {
        log.trace("");

        if (holder.getActivity() == null) {
            return;
        }

        // For example, showPermissionHint(id, "") shows no_ar_permission_message under the title
        // no_ar_permission_title.
        String title = holder.getActivity().getString(R.string.no_ar_permission_title);

        if (TextUtils.isEmpty(message)) {
            message = holder.getActivity().getString(R.string.no_ar_permission_message);
        }

        onDismiss();

        showNoARPermissionHintDialog(id, title, message);
    }

    public void showAAPDialog() {
        log.trace("");
        if (holder.getActivity() == null) {
            return;
        }

        FragmentManager fm = holder.getActivity().getSupportFragmentManager();
        DialogFragment dialog = (DialogFragment) fm.findFragmentByTag("AAPDialog");
        if (dialog == null) {
            dialog = AapDialog.newInstance(new AapDialog.AapDialogArgs.AapDialogArgsBuilder()
                    .setMessage(holder.getActivity().getString(R.string.aap_message))
                    .setTitle(holder.getActivity().getString(R.string.aap_title))
                    .setPositiveButton(holder.getActivity().getString(R.string.aap_positive))
                    .setNegativeButton(holder.getActivity().getString(R.string.aap_negative))
                    .build());


            // Made non-cancelable before show, so the dialog is built that way.
            dialog.setCancelable(false);
            fm.setFragmentResultListener("AAPDialog", lifecycleOwner, resultListener);

            try {
                dialog.show(fm, "AAPDialog");
                fm.executePendingTransactions();
                // The AlertDialog and its buttons can only be reached after
                // executePendingTransactions has run the show. The cast requires AapDialog to
                // build an AlertDialog, and any exception from these steps is only logged.
                final AlertDialog alertDialog = (AlertDialog) dialog.getDialog();
                Button buttonLink = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                buttonLink.setTextColor(holder.getActivity().getResources().getColor(R.color.negative_button_color));
            } catch (Exception e) {
                log.error("showAAP exception:\n", e);
            }
        }
    }

    @Override
    public void showAsAdminDialog() {
        log.trace("");
        if (holder.getActivity() == null) {
            return;
        }

        FragmentManager fm = holder.getActivity().getSupportFragmentManager();
        DialogFragment dialog = (DialogFragment) fm.findFragmentByTag("AS_ADMIN_DIALOG_TAG");
        if (dialog == null) {
            dialog = new AsAdminDialog();

            fm.setFragmentResultListener("AS_ADMIN_DIALOG_TAG", lifecycleOwner, resultListener);
            try {
                dialog.show(fm, "AS_ADMIN_DIALOG_TAG");
                // setCancelable runs after show but before the pending transaction executes, so it
                // takes effect before the dialog is built. Unlike the input dialogs, this dialog
                // leaves the progress state unchanged.
                dialog.setCancelable(false);
                fm.executePendingTransactions();
            } catch (Exception e) {
                log.error("showAsAdminDialog exception:\n", e);
            }
        }
    }

    /**
     * The login (OSC) dialog: mode is its state (InputOscDialog.STATE_*), type the session type;
     * hideCheckbox keeps the remember option away, focusOnShow offers the vault.
     */
    @Override
    public void showInputDialog(long requestId, @NonNull ServerBean server, int mode, int type, boolean hideCheckbox, boolean focusOnShow) {
        log.trace("mode:{}", mode);
        if (holder.getActivity() == null) {
            return;
        }

        FragmentManager fm = holder.getActivity().getSupportFragmentManager();
        // An open login dialog makes the call a no-op, and the new arguments are not applied to
        // it.
        if (fm.findFragmentByTag(InputOscDialog.TAG) != null) {
            return;
        }
        // Arguments map as written: mode goes to setDevType, type to setMode, hideCheckbox to
        // setReadOnly and focusOnShow to setVaultEnabled.
        DialogFragment dialog = InputOscDialog.newInstance(new InputOscDialog.InputOscArgs.InputOscArgsBuilder()
                .setServerBean(server)
                .setDevType(mode)
                .setMode(type)
                .setReadOnly(hideCheckbox)
                .setVaultEnabled(focusOnShow)
                .build());

        fm.setFragmentResultListener(InputOscDialog.TAG, lifecycleOwner, resultListener);
        try {
            dialog.show(fm, InputOscDialog.TAG);
            fm.executePendingTransactions();
            ProgressViewModel viewModel = getProgressViewModel();
            if (viewModel != null) {
                viewModel.setState(ProgressViewModel.ProgressState.PAUSED);
            }
        } catch (Exception e) {
            log.error("showInputDialog exception:\n", e);
        }
    }

    /**
     * The new-password (AD) dialog for an expired or refused OS password; its "log in" way opens
     * the login dialog through this delegate.
     */
    @Override
    public void showReconnectDialog(long requestId, @NonNull ServerBean server, String password, boolean protocolVer, boolean showMonitorMenu) {
        log.trace("");
        if (holder.getActivity() == null) {
            return;
        }

        FragmentManager fm = holder.getActivity().getSupportFragmentManager();
        if (fm.findFragmentByTag(InputAdPasswordDialog.TAG) != null) {
            return;
        }
        // Arguments map as written: requestId goes to the session id, password to the username,
        // protocolVer to allowSave and showMonitorMenu to forceLogin. The delegate is then set on
        // the dialog instance directly, not through these arguments.
        DialogFragment dialog = InputAdPasswordDialog.newInstance(new InputAdPasswordDialog.Args.ArgsBuilder()
                .setSessionId(requestId)
                .setServer(server)
                .setUsername(password)
                .setAllowSave(protocolVer)
                .setForceLogin(showMonitorMenu)
                .build());
        ((InputAdPasswordDialog) dialog).setDelegate(this);

        fm.setFragmentResultListener(InputAdPasswordDialog.TAG, lifecycleOwner, resultListener);
        try {
            dialog.show(fm, InputAdPasswordDialog.TAG);
            fm.executePendingTransactions();
            ProgressViewModel viewModel = getProgressViewModel();
            if (viewModel != null) {
                viewModel.setState(ProgressViewModel.ProgressState.PAUSED);
            }
        } catch (Exception e) {
            log.error("showReconnectDialog exception:\n", e);
        }
    }

    /**
     * The proxy asks for authorization: the user allows or refuses it.
     */
    @Override
    public void onLocked(long requestId) {
        log.trace("");
        if (holder.getActivity() == null) {
            return;
        }

        FragmentManager fm = holder.getActivity().getSupportFragmentManager();
        // Only one authorization prompt is shown at a time; a request that arrives while it is
        // open is ignored, even one with a different requestId.
        if (fm.findFragmentByTag(SessionProxyAuthorizationDialog.SESSION_TAG) != null) {
            return;
        }
        DialogFragment dialog = (DialogFragment) SessionProxyAuthorizationDialog.newInstance(
                new SessionProxyAuthorizationDialog.AuthRequest.AuthRequestBuilder().setRequestId(requestId).build());

        fm.setFragmentResultListener(SessionProxyAuthorizationDialog.SESSION_TAG, lifecycleOwner, resultListener);
        try {
            dialog.show(fm, SessionProxyAuthorizationDialog.SESSION_TAG);
            fm.executePendingTransactions();
            // Pauses progress only after the prompt has been shown.
            ProgressViewModel viewModel = getProgressViewModel();
            if (viewModel != null) {
                viewModel.setState(ProgressViewModel.ProgressState.PAUSED);
            }
        } catch (Exception e) {
            log.error("onLocked exception:\n", e);
        }
    }
}

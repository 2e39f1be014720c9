/*
 * Shows a dialog asking for proxy username and password and, on confirm, pushes them into stored
 * preferences, LoginManager, the tracking manager and the app's HttpClient configuration. The view
 * binding is created in onCreateDialog, wired and reset in onStart, and released in onDestroyView.
 * After saving, completion goes either to a dismiss listener set by the caller or out as a
 * fragment result under TAG.
 */
package com.galsario.remote;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Proxy;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.galsario.http.HttpClient;
import com.galsario.remote.login.LoginManager;

import databinding.ProxyAuthDialogBinding;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;


public class ProxyAuthDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {
    public static final String TAG = "ProxyAuthorizationDialogFragment";
    private static final Logger logger = LoggerFactory.getLogger("ST-View");

    private ProxyAuthDialogBinding binding;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        logger.trace("");

        // The themed wrapper serves both the layout inflater and the AlertDialog.Builder, so the
        // input fields and the dialog frame share proxyDialogTheme.
        final androidx.appcompat.view.ContextThemeWrapper contextThemeWrapper =
                new androidx.appcompat.view.ContextThemeWrapper(getActivity(), R.style.proxyDialogTheme);
        binding = ProxyAuthDialogBinding.inflate(getLayoutInflater().cloneInContext(contextThemeWrapper));

        final AlertDialog.Builder builder = new AlertDialog.Builder(contextThemeWrapper).setView(binding.getRoot())
                .setTitle(R.string.proxyAuthTitle)
                .setCancelable(true)
                .setPositiveButton(getString(R.string.confirmLabel), this)
                .setNegativeButton(getString(R.string.cancelLabel), this);
        final AlertDialog dialog = builder.create();

        return dialog;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    /**
     * When set, it takes the place of the fragment-result signal at the end of onClick.
     */
    private DialogInterface.OnClickListener dismissListener;

    public void setDismissListener(DialogInterface.OnClickListener listener) {
        dismissListener = listener;
    }

    @Override
    public void onStart() {
        logger.trace("");
        super.onStart();

        // Enter on the username field moves focus to the password field on key release.
        binding.usernameInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER && KeyEvent.ACTION_UP == event.getAction()) {
                    binding.passwordInput.requestFocus();
                    return true;
                }
                return false;
            }
        });
        binding.passwordInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter in the password field acts on key down and triggers the positive button,
                // which runs onClick with BUTTON_POSITIVE; the release of the same press is not
                // handled.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    return ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                }
                return false;
            }
        });
        // When the system reports a default proxy host, the title gains a second line of the form
        // "host : port"; otherwise only the plain title shows.
        String serverAddress = android.net.Proxy.getDefaultHost();
        int serverPort = android.net.Proxy.getDefaultPort();
        String title = getString(R.string.proxyAuthTitle);
        if (!TextUtils.isEmpty(serverAddress)) {
            title += "\n" + serverAddress + " : " + serverPort;
        }
        getDialog().setTitle(title);
        // Both fields are emptied every time the dialog starts, including on return from the
        // background, so partly typed credentials are not kept.
        binding.usernameInput.getEditText().setText("");
        binding.passwordInput.getEditText().setText("");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        logger.trace("");
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        logger.trace("");
        // With no getActivity() nothing is saved, and neither the dismiss listener nor TAG is signalled.
        if (getActivity() == null) {
            logger.error("NPE Activity");
            return;
        }

        // Any button other than positive only calls dismiss() and stores nothing.
        if (which != DialogInterface.BUTTON_POSITIVE) {
            // cancel button clicked
            dismiss();
            return;
        }

        AppContext appContext = (AppContext) getContext().getApplicationContext();

        // The username is trimmed but the password is taken as typed, so surrounding spaces count
        // only in the password.
        String username = binding.usernameInput.getEditText().getText().toString().trim();
        String password = binding.passwordInput.getEditText().getText().toString();

        // The same pair then goes in turn to preferences, LoginManager, the tracking manager and
        // the HttpClient config.
        appContext.getPreferences().setProxyAuthUsername(username);
        appContext.getPreferences().setProxyAuthPassword(password);

        LoginManager.getInstance(null).setProxyCredentials(username, password);

        com.galsario.fulong.tracking.TrackingManager.getInstance().setProxy(true, username, password);

        HttpClient client = ((AppContext) getContext().getApplicationContext()).getSession();
        // A new config is built from the current one with proxy auth on and the new credentials,
        // then set back on the client.
        client.setConfig(client.getConfig().newBuilder().useProxyAuth(true).proxyCredentials(username, password).build());

        // When a dismiss listener is set, it receives the positive click in place of TAG and an
        // empty Bundle going to getParentFragmentManager().
        if (dismissListener != null)
            dismissListener.onClick(dialog, which);
        else
            getParentFragmentManager().setFragmentResult(TAG, new Bundle());
    }
}

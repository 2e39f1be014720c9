package com.galsario.remote;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.galsario.remote.dialog.PolicyDialogForApp;
import com.galsario.remote.preference.AppPreferences;

import app.ui.binding.LogoScrollBinding2;
import oobe.AuthViewModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * First-run screen. It shows the app policy dialog: agreeing continues through navigation, denying
 * finishes the activity.
 */
public class PortalFragmentOobe extends Fragment {
    private final Logger logger = LoggerFactory.getLogger("ST-Remote");
    public static final String FRAGMENT_TAG = "OobeFragment";

    private LogoScrollBinding2 binding;

    private AppPreferences preferences;

    private AuthViewModel viewModel;

    private void dismissFragment() {
        try {
            J0().r1();
        } catch (Exception e) {
            logger.warn("dismissFrag exception:\n", e);
        }
    }

    /**
     * Listeners are not saved with the dialog, so one found after recreation needs agreeListener
     * and denyListener attached again.
     */
    private void restorePolicyDialogListeners(Bundle savedInstanceState) {
        logger.trace("");
        if (savedInstanceState != null) {
            DialogFragment dialog = (DialogFragment) J0()
                    .w0("PolicyDialogFragmentForApp");
            if (null != dialog) {
                ((PolicyDialogForApp) dialog).setPositiveListener(agreeListener);
                ((PolicyDialogForApp) dialog).setNegativeListener(denyListener);
            }
        }
    }

    private void showPolicyDialog() {
        logger.trace("");
        androidx.fragment.app.FragmentManager fm = J0();

        String DIALOG_POLICY = "PolicyDialogFragmentForApp";

        // No need to show DIALOG_POLICY again if there's already a fragment using this TAG
        DialogFragment policyDialog = (DialogFragment) fm.w0(DIALOG_POLICY);

        // A new dialog is created only when none is returned for the tag. This keeps a restored
        // dialog from being shown twice.
        if (policyDialog == null) {
            policyDialog = PolicyDialogForApp.newInstance(new PolicyDialogForApp.PolicyDialogForAppArgs.PolicyDialogForAppArgsBuilder().setGateway(null)
                            .setOnPrem(false)
                            .build()
            );
            policyDialog.O3(false);

            ((PolicyDialogForApp) policyDialog).setPositiveListener(agreeListener);
            ((PolicyDialogForApp) policyDialog).setNegativeListener(denyListener);
            try {
                policyDialog.T3(fm, DIALOG_POLICY);
                fm.r0();
            } catch (Exception e) {

            }
        }
    }

    private void dismissDialog(String tag) {
        try {
            DialogFragment dialog = (DialogFragment) J0().w0(tag);

            if (null != dialog) {
                dialog.A3();
            }
        } catch (Exception e) {
            logger.trace("dismissDialog exception:\n", e);
        }
    }

    private final DialogInterface.OnClickListener agreeListener = (dialog, which) -> {
        logger.trace("onPolicyAgreeClick");
        // The agreement is saved before initCore runs and before navigation moves on.
        preferences.setAgreeAppPrivacy(true);

        ((RemoteApp) k0().getApplication()).initCore();

        // viewModel is assigned in d2, so this relies on the view having been created before the
        // user agrees.
        viewModel.setPolicyAgreed(true);

        androidx.navigation.Navigation.k(e1()).j0(R.id.oobeNextAction);
    };

    private final DialogInterface.OnClickListener denyListener = (dialog, which) -> {
        logger.trace("onPolicyDenyClick");
        // The fragment is dismissed before the activity finishes. A failure while finishing is
        // only logged.
        dismissFragment();
        try {
            k0().finish();
        } catch (Exception e) {
            logger.warn("DenyListener exception:\n", e);
        }
    };

    @Override
    public void E1(@Nullable Bundle savedInstanceState) {
        super.E1(savedInstanceState);
        logger.trace("");
        preferences = ((RemoteApp) k0().getApplication()).getPreferences2();
        if (savedInstanceState != null) {
            // This must run before showPolicyDialog, so an existing dialog gets its listeners back
            // and no duplicate is created.
            restorePolicyDialogListeners(savedInstanceState);
        }
        showPolicyDialog();
    }

    @Override
    public View I1(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        logger.trace("");
        binding = LogoScrollBinding2.inflate(inflater);
        return binding.getRoot();
    }

    @Override
    public void L1() {
        super.L1();
        logger.trace("");
        binding = null;
    }

    @Override
    public void d2(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.d2(view, savedInstanceState);
        viewModel = new androidx.lifecycle.ViewModelProvider(J2())
                .c(AuthViewModel.class);
    }
}

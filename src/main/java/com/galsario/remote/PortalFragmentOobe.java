/*
 * Shows a non-cancelable privacy-policy dialog as soon as this fragment is created and acts on the
 * user's choice. Agreeing stores the agreement in app preferences, initializes the application
 * core, marks the activity-scoped AuthViewModel as agreed and navigates to the next destination.
 * Denying pops the back stack and finishes the activity. The dialog is a child fragment looked up
 * by tag, so after recreation the existing one gets its listeners again rather than being shown a
 * second time.
 */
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

public class PortalFragmentOobe extends Fragment {
    private final Logger logger = LoggerFactory.getLogger("ST-Remote");
    public static final String FRAGMENT_TAG = "OobeFragment";

    private LogoScrollBinding2 binding;

    private AppPreferences preferences;

    private AuthViewModel viewModel;

    /**
     * Pops this fragment's child back stack; failures are only logged.
     */
    private void dismissFragment() {
        try {
            getChildFragmentManager().popBackStack();
        } catch (Exception e) {
            logger.warn("dismissFrag exception:\n", e);
        }
    }

    /**
     * Attaches the agree and deny listeners to a policy dialog that the fragment manager restored
     * after recreation.
     */
    private void restorePolicyDialogListeners(Bundle savedInstanceState) {
        logger.trace("");
        if (savedInstanceState != null) {
            DialogFragment dialog = (DialogFragment) getChildFragmentManager()
                    .findFragmentByTag("PolicyDialogFragmentForApp");
            if (null != dialog) {
                ((PolicyDialogForApp) dialog).setPositiveListener(agreeListener);
                ((PolicyDialogForApp) dialog).setNegativeListener(denyListener);
            }
        }
    }

    private void showPolicyDialog() {
        logger.trace("");
        androidx.fragment.app.FragmentManager fm = getChildFragmentManager();

        String DIALOG_POLICY = "PolicyDialogFragmentForApp";

        // No need to show DIALOG_POLICY again if there's already a fragment using this TAG
        DialogFragment policyDialog = (DialogFragment) fm.findFragmentByTag(DIALOG_POLICY);

        if (policyDialog == null) {
            policyDialog = PolicyDialogForApp.newInstance(new PolicyDialogForApp.PolicyDialogForAppArgs.PolicyDialogForAppArgsBuilder().setGateway(null)
                            .setOnPrem(false)
                            .build()
            );
            // Not cancelable, so the user must press agree or deny to leave the dialog.
            policyDialog.setCancelable(false);

            ((PolicyDialogForApp) policyDialog).setPositiveListener(agreeListener);
            ((PolicyDialogForApp) policyDialog).setNegativeListener(denyListener);
            try {
                policyDialog.show(fm, DIALOG_POLICY);
                // Commits at once so the tag lookup above sees this dialog on a later call; any
                // failure to show is swallowed.
                fm.executePendingTransactions();
            } catch (Exception e) {

            }
        }
    }

    private void dismissDialog(String tag) {
        try {
            DialogFragment dialog = (DialogFragment) getChildFragmentManager().findFragmentByTag(tag);

            if (null != dialog) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            logger.trace("dismissDialog exception:\n", e);
        }
    }

    /**
     * Runs on agree. navigate uses the controller found from this fragment's view, and
     * oobeNextAction must be an action that is valid from the current destination in the
     * navigation graph.
     */
    private final DialogInterface.OnClickListener agreeListener = (dialog, which) -> {
        logger.trace("onPolicyAgreeClick");
        preferences.setAgreeAppPrivacy(true);

        ((RemoteApp) getActivity().getApplication()).initCore();

        // viewModel is assigned in onViewCreated, so this relies on the view having been created
        // before the user agrees.
        viewModel.setPolicyAgreed(true);

        androidx.navigation.Navigation.findNavController(getView()).navigate(R.id.oobeNextAction);
    };

    /**
     * Runs on deny. Finishing the activity leaves the whole screen rather than only the dialog,
     * and a failure to finish is only logged.
     */
    private final DialogInterface.OnClickListener denyListener = (dialog, which) -> {
        logger.trace("onPolicyDenyClick");
        dismissFragment();
        try {
            getActivity().finish();
        } catch (Exception e) {
            logger.warn("DenyListener exception:\n", e);
        }
    };

    /**
     * Listeners are restored before showPolicyDialog runs, so showPolicyDialog finds the restored
     * dialog by tag and does not create a second one.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logger.trace("");
        preferences = ((RemoteApp) getActivity().getApplication()).getAppPreferences();
        if (savedInstanceState != null) {
            restorePolicyDialogListeners(savedInstanceState);
        }
        showPolicyDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        logger.trace("");
        binding = LogoScrollBinding2.inflate(inflater);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        logger.trace("");
        binding = null;
    }

    /**
     * The view model is taken from the activity, so every fragment of that activity shares this
     * AuthViewModel instance.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewModel = new androidx.lifecycle.ViewModelProvider(requireActivity())
                .get(AuthViewModel.class);
    }
}

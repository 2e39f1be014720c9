/*
 * A first-run dialog about fingerprint lock. On create it takes the current login option from the
 * app and builds UserPrefs scoped to it. The confirm button, cancelling the dialog and returning
 * from the settings screen all lead to onFingerprintConfirmed. That method stores the checkbox
 * state as the fingerprint first-run flag and asks PortalActivity to perform the account action.
 * The settings button opens PreferenceViewActivity at the biometric lock preference through a
 * launcher registered at construction. onResume colours the navigation bar to match the dialog.
 */
package com.galsario.remote.dialog.fingerprint;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.Nullable;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.DialogFragment;

import androidx.activity.result.contract.ActivityResultContracts;

import com.galsario.remote.R;
import com.galsario.remote.AccountItem;
import com.galsario.remote.BaseActivity;
import com.galsario.remote.InsetDialogFragment;
import com.galsario.remote.PortalActivity;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.preference.FragmentGeneral;
import com.galsario.remote.preference.PreferenceViewActivity;
import com.galsario.remote.preference.UserPrefs;
import com.galsario.remote.utils.ViewUtils;

import app.ui.binding.EnrollDialogBinding;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OobeFingerprintDialog extends InsetDialogFragment {

    private final Logger logger = LoggerFactory.getLogger("ST-Remote");

    public static final String TAG = "DialogOobeFingerprint";

    /**
     * Registered in the constructor, because the Activity Result API requires registration before
     * the fragment is created.
     */
    private final ActivityResultLauncher<Intent> settingsLauncher;

    private AccountItem component;
    private EnrollDialogBinding binding;
    private UserPrefs prefs;

    public OobeFingerprintDialog() {
        super();

        // The result code and data are ignored. Any return from the settings screen continues the
        // flow as if confirmed.
        settingsLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result ->
        {
            onFingerprintConfirmed();
        });
    }

    private void openPreferences() {
        if (getActivity() == null) return;
        Intent intent = new Intent(getActivity(), PreferenceViewActivity.class);
        Bundle bundle = new Bundle();
        // Tells the preference screen which preference code to open.
        bundle.putInt("ARG_KEY_PREFS_CODE", FragmentGeneral.PREFS_CODE_BIOMETRIC_LOCK);
        intent.putExtras(bundle);

        settingsLauncher.launch(intent);
    }

    /**
     * Reached from three paths (confirm, cancel and settings return), and each run performs the
     * account action again. The host activity must be a PortalActivity.
     */
    private void onFingerprintConfirmed() {
        logger.trace("");
        if (getActivity() == null) return;
        prefs.setFingerprintOobe(binding.checkBox.isChecked());
        ((PortalActivity) getActivity()).performAccountAction(component);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.oobe_dialog);
        // When checkAccountContext returns true, component and prefs are left unset.
        if (BaseActivity.checkAccountContext(getActivity()))
            return;
        // The prefs are per login option, so the flag is stored for this account only.
        component = ((RemoteApp) requireActivity().getApplicationContext()).getLoginInfo().getLoginOption();
        prefs = new UserPrefs(requireActivity().getApplicationContext(), component);
    }

    @Nullable
    @Override
    public View onCreateView(@androidx.annotation.NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates with the fragment's own inflater and no parent; the dialog window supplies the
        // frame.
        binding = EnrollDialogBinding.inflate(getLayoutInflater(), null, false);
        binding.settingsButton.setOnClickListener(view -> openPreferences());
        binding.confirmButton.setOnClickListener(view -> onFingerprintConfirmed());
        getDialog().getWindow().setBackgroundDrawableResource(R.color.dialog_background);
        // Backing out counts as confirming, so the account action still runs and the checkbox
        // state is saved.
        getDialog().setOnCancelListener(di -> onFingerprintConfirmed());
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        logger.trace("");
        // Drops the view binding so the destroyed view hierarchy is not kept alive.
        binding = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The navigation bar takes the dialog background colour. Dark icons are requested outside
        // night mode so they remain visible against it.
        if (getDialog() != null) {
            Window window = getDialog().getWindow();

            window.setNavigationBarColor(getActivity().getResources().getColor(R.color.dialog_background));
            WindowInsetsControllerCompat insetsController = WindowCompat.getInsetsController(window, window.getDecorView());

            if (getContext() != null) {
                insetsController.setAppearanceLightNavigationBars(!ViewUtils.isNightMode(getContext()));
            }
        }
    }

    @Override
    public void onViewCreated(@androidx.annotation.NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}

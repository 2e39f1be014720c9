/*
 * Lets the user pick the app's display mode, stored in AppPreferences as "0" for normal, "1" for
 * dark and "2" for following the system. Radio buttons in a framed AlertDialog reflect the stored
 * mode, and tapping a different choice is handled in onClick. Normal and dark first ask for
 * confirmation in a CommonDialog. On OK they set the night mode, save it, send a stop broadcast
 * through ClientService and apply a logout with automatic login. Following the system is saved at
 * once and recreates the activity; in every case the picker is dismissed right after the choice.
 */
package com.galsario.remote.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import app.ui.binding.ThemeBinding;

import com.galsario.remote.R;
import com.galsario.remote.LogoutMode;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.preference.AppPreferences;
import com.galsario.remote.service.ClientService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SwitchDisplayModeDialog extends DialogFragment implements View.OnClickListener {
    public static final String TAG = "SwitchDisplayModeDialog";

    /**
     * Fragment tag of the confirmation dialog, looked up so that a second tap cannot stack another
     * confirmation.
     */
    private static final String DARK_MODE_TAG = "DARK_MODE_DIALOG";

    private final Logger logger = LoggerFactory.getLogger("ST-Main");

    /**
     * Kept in a field so that the confirmation's cancel action can reset the radio buttons.
     */
    private ThemeBinding binding;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(DialogFragment.STYLE_NO_FRAME, com.galsario.remote.R.style.dialog);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        binding = ThemeBinding.inflate(getLayoutInflater(), null, false);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // Following the system theme needs Android 10 or later
            binding.systemRadio.setVisibility(View.GONE);
        }

        binding.normalRadio.setOnClickListener(this);
        binding.darkRadio.setOnClickListener(this);
        binding.systemRadio.setOnClickListener(this);

        // Exactly one radio is checked when the stored mode is "0", "1" or "2"; for "1", only
        // darkRadio is checked.
        binding.normalRadio.setChecked(((RemoteApp) getContext().getApplicationContext()).getAppPreferences().getDisplayMode().equals("0"));
        binding.darkRadio.setChecked(((RemoteApp) getContext().getApplicationContext()).getAppPreferences().getDisplayMode().equals("1"));
        binding.systemRadio.setChecked(((RemoteApp) getContext().getApplicationContext()).getAppPreferences().getDisplayMode().equals("2"));

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), com.galsario.remote.R.style.dialog)
                .setView(binding.getRoot())
                .setCancelable(true)
                .setNegativeButton(com.galsario.remote.R.string.close, null);

        return builder.create();
    }

    /**
     * Receives only "0" or "1" from onClick, and returns at once if a confirmation is already
     * shown under DARK_MODE_TAG.
     */
    private void applyNightMode(String flagF7) {
        if (getContext() != null) {
            FragmentManager fm = getParentFragmentManager();
            DialogFragment dialogDarkMode = (DialogFragment) fm.findFragmentByTag(DARK_MODE_TAG);
            if (dialogDarkMode != null) {
                return;
            }

            final AppPreferences appPreferences = ((RemoteApp) getContext().getApplicationContext()).getAppPreferences();
            // The mode stored before the change is captured so that cancelling can put the radios
            // back as they were.
            final String         oriFlagF7     = appPreferences.getDisplayMode();
            final Context context = getContext();
            // The confirmation is not cancelable, so only its two buttons close it; both get
            // listeners, so neither posts a ButtonResult.
            new CommonDialog.Builder().setCancelable(false)
                    .setTitle(getString(R.string.dark_mode_title))
                    .setMessage(getString(R.string.dark_mode_message))
                    .setNegativeButton(getString(com.galsario.remote.R.string.cancel), (dialog, which) ->
                    {
                        binding.normalRadio.setChecked(oriFlagF7.equals("0"));
                        binding.darkRadio.setChecked(oriFlagF7.equals("1"));
                        binding.systemRadio.setChecked(oriFlagF7.equals("2"));
                    }).setPositiveButton(getString(com.galsario.remote.R.string.ok), ((dialog, which) ->
            {
                // Maps the requested flag to an AppCompatDelegate mode, which the second switch
                // then applies; -1 matches no branch there.
                int nightModel = -1;
                switch (flagF7) {
                    case "0":
                        nightModel = AppCompatDelegate.MODE_NIGHT_NO;
                        break;
                    case "1":
                        nightModel = AppCompatDelegate.MODE_NIGHT_YES;
                        break;
                    case "2":
                        nightModel = AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM;
                        break;
                }

                switch (nightModel) {
                    case AppCompatDelegate.MODE_NIGHT_YES:
                        // Applies the new mode, saves the matching flag and sends the stop
                        // broadcast before the logout step runs.
                        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                        logger.debug("setDefaultNightMode: yes");
                        appPreferences.setDisplayMode("1");
                        ClientService.sendStopServerBroadcast(context);
                        // Posted with no delay to a handler on the current thread's looper, so the
                        // logout and this picker's dismiss run after the click callback returns.
                        new Handler().postDelayed(() ->{
                            if (context == null) {
                                return;
                            }
                            ((RemoteApp) context.getApplicationContext()).applyLoginMode(LogoutMode.LOGOUT_AND_AUTO_LOGIN);
                            dismiss();
                        }, 0);
                        break;
                    case AppCompatDelegate.MODE_NIGHT_NO:
                        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                        logger.debug("setDefaultNightMode: no");
                        appPreferences.setDisplayMode("0");
                        ClientService.sendStopServerBroadcast(context);
                        new Handler().postDelayed(() ->{
                            if (context == null) {
                                return;
                            }
                            ((RemoteApp) context.getApplicationContext()).applyLoginMode(LogoutMode.LOGOUT_AND_AUTO_LOGIN);
                            dismiss();
                        }, 0);
                        break;
                }

            })).create().show(fm, DARK_MODE_TAG);
        }
    }

    @Override
    public void onClick(View v) {
        if (getContext() != null) {
            final AppPreferences appPreferences = ((RemoteApp) getContext().getApplicationContext()).getAppPreferences();
            final String flagF7 = appPreferences.getDisplayMode();

            final int viewId = v.getId();
            if (viewId == R.id.normal) {
                if (!flagF7.equals("0")) {
                    applyNightMode("0");
                    dismiss();
                }
            } else if (viewId == R.id.dark) {
                if (!flagF7.equals("1")) {
                    applyNightMode("1");
                    dismiss();
                }
            } else if (viewId == R.id.system) {
                if (!flagF7.equals("2")) {
                    // Following the system is saved before any other check and needs no
                    // confirmation or logout.
                    appPreferences.setDisplayMode("2");
                    // True when the night bits of uiMode are YES or NO, that is, unless they are
                    // UNDEFINED; then the default mode is set to follow the system and the
                    // activity is recreated to apply it. With no activity, only the preference
                    // changes.
                    if (((getResources().getConfiguration().uiMode &
                            Configuration.UI_MODE_NIGHT_MASK) ==
                            Configuration.UI_MODE_NIGHT_YES)
                            || (getResources().getConfiguration().uiMode &
                            Configuration.UI_MODE_NIGHT_MASK) ==
                            Configuration.UI_MODE_NIGHT_NO) {
                        if (getActivity() != null) {
                            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                            getActivity().recreate();
                        }
                    }
                    dismiss();
                }
            }
        }
    }
}

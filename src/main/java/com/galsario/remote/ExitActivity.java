/*
 * Shows a non-cancelable exit dialog whose only button applies a logout mode to the application
 * and then closes this activity. Callers use the static start method, which packs the message and
 * mode into one serialized ExitParams extra. onCreate unpacks that extra into the message and the
 * logoutMode field and then calls showExitDialog. showExitDialog builds the dialog only when the
 * fragment manager holds none under FRAGMENT_TAG. The confirm handler falls back to
 * LOGOUT_AND_NO_AUTO_LOGIN when no mode was supplied.
 */
package com.galsario.remote;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.galsario.remote.dialog.CommonDialog;


import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExitActivity extends BaseActivity implements AppMarker {
    final static private String FRAGMENT_TAG = "Exit";

    /**
     * Both values travel as a single Serializable extra keyed by this class's canonical name, so
     * fromBundle and toBundle must keep using the same key.
     */
    private static class ExitParams implements Serializable {
        public final String message;
        public final LogoutMode mode;

        static public ExitParams fromBundle(@NonNull Bundle bundle) {
            return (ExitParams) bundle.getSerializable(ExitParams.class.getCanonicalName());
        }

        public void toBundle(@NonNull Bundle bundle) {
            bundle.putSerializable(ExitParams.class.getCanonicalName(), this);
        }

        private ExitParams(String message, LogoutMode mode) {
            this.message = message;
            this.mode = mode;
        }
    }

    private static final Logger log = LoggerFactory.getLogger("ST-Main");

    private LogoutMode logoutMode;

    private void showExitDialog(String message) {
        FragmentManager mFragmentManager = getSupportFragmentManager();
        DialogFragment dialog = (DialogFragment) mFragmentManager.findFragmentByTag(FRAGMENT_TAG);

        // A dialog already restored under FRAGMENT_TAG is left as is, so a second copy is never
        // stacked on top of it.
        if (dialog == null) {
            dialog = new CommonDialog.Builder()
                    .setTitle(getString(R.string.exitTitle))
                    .setMessage(message)
                    .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface Dialog, int which) {
                            LogoutMode mode = logoutMode;
                            // The mode is null when the intent had no extras or when the caller
                            // passed null to start.
                            if (mode == null) {
                                mode = LogoutMode.LOGOUT_AND_NO_AUTO_LOGIN;
                            }
                            RemoteApp app = (RemoteApp) getApplicationContext();
                            app.applyLoginMode(mode);

                            finish();
                        }
                    })
                    // No setNegativeButton().
                    .setCancelable(false)
                    .create();

            try {
                // A failure to show is only logged, so the activity then stays open with no
                // dialog.
                dialog.show(mFragmentManager, FRAGMENT_TAG);
            } catch (Exception ex) {
                log.error("show exitdialog error :\n", ex);
            }
        }
    }


    public static void start(Context context, String msg, LogoutMode mode) {
        try {
            Intent i = new Intent(context, ExitActivity.class);
            Bundle b = new Bundle();
            new ExitParams(msg, mode).toBundle(b);
            i.putExtras(b);
            context.startActivity(i);
        } catch (ActivityNotFoundException ex) {
            log.error("start ExitActivity error :\n", ex);
        } catch (Exception ex) {
            log.error("start ExitActivity error :\n", ex);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without extras the dialog shows an empty message and logoutMode stays null.
        String message = "";
        Bundle b = getIntent().getExtras();
        if (b != null) {
            ExitParams p = ExitParams.fromBundle(b);
            message = p.message;
            logoutMode = p.mode;
        }

        showExitDialog(message);
    }
}

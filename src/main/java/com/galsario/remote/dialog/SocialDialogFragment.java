/*
 * Builds one of two prompt dialogs, chosen by an integer "type" argument that is used as an index
 * into DialogType: a share prompt and a rating prompt. In each prompt the positive and negative
 * buttons clear that prompt's ask flag in AppPreferences. "Remind later" only dismisses and leaves
 * the flag unchanged. The rating button also opens the app's store listing through a market: URI.
 */
package com.galsario.remote.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.galsario.remote.R;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.preference.AppPreferences;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SocialDialogFragment extends DialogFragment {
    public static final String socialDialogTag = "SOCIAL_DIALOG_FRAGMENT";
    private static final Logger logger = LoggerFactory.getLogger("ST-View");

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Requires the application object to be a RemoteApp; any other Application type throws
        // ClassCastException.
        final AppPreferences appPrefs = ((RemoteApp) getContext().getApplicationContext()).getAppPreferences();

        // The arguments must be present. A missing "type" key reads as 0, which is DIALOG_RATING,
        // and an index past the enum's end throws ArrayIndexOutOfBoundsException.
        final int dialogType = getArguments().getInt("type");

        // The index follows declaration order, so 0 is DIALOG_RATING and 1 is DIALOG_SHARE_THIS;
        // reordering the enum changes which prompt each stored value opens.
        switch (DialogType.values()[dialogType]) {
            case DIALOG_SHARE_THIS:
                String title = getString(R.string.share_title);
                String message = getString(R.string.share_message);
                return new AlertDialog.Builder(getActivity())
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(getString(R.string.share_now), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only clears the flag; AlertDialog closes itself after a button
                                // click.
                                appPrefs.setAskShare(false);
                            }
                        })
                        .setNegativeButton(getString(R.string.no_thanks), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                appPrefs.setAskShare(false);
                                dismiss();
                            }
                        })
                        .setNeutralButton(getString(R.string.remind_later), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dismiss();
                            }
                        })
                        .create();
            case DIALOG_RATING:
                String titleRating = getString(R.string.rating_title);
                String messageRating = getString(R.string.rating_message);
                return new AlertDialog.Builder(getActivity())
                        .setTitle(titleRating)
                        .setMessage(messageRating)
                        .setPositiveButton(getString(R.string.rating_rate_now), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                appPrefs.setAskRating(false);
                                // The flag is cleared before the launch, so the prompt stays off
                                // even if no app can open the URI. FLAG_ACTIVITY_NO_HISTORY keeps
                                // the store screen off the back stack.
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.galsario.remote.business"));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                try {
                                    startActivity(intent);
                                    dismiss();
                                } catch (Exception e) {
                                    logger.error("Make sure there is at least one Browser app which handles the intent you are calling, exception:\n", e);
                                }
                            }
                        })
                        .setNegativeButton(getString(R.string.no_thanks), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                appPrefs.setAskRating(false);
                                dismiss();
                            }
                        })
                        .setNeutralButton(getString(R.string.remind_later), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dismiss();
                            }
                        })
                        .create();
            default:
                break;
        }
        // Reached only if DialogType gains a value that neither case above handles.
        return null;
    }

    public enum DialogType {
        DIALOG_RATING,
        DIALOG_SHARE_THIS
    }
}

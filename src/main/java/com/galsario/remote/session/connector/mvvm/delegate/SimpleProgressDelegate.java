/*
 * Manages one connection progress dialog, kept under DIALOG_CONNECTION_PROGRESS_TAG in the holder
 * activity's fragment manager. The first showProgressDialog builds it, registers resultListener
 * under that tag and marks the shared ProgressViewModel as PROGRESSING. Calls made while it exists
 * only rewrite the message, and onDismiss removes it after the base dismissal. The holder,
 * lifecycleOwner, resultListener and logger come from BaseDelegate through the constructor.
 */
package com.galsario.remote.session.connector.mvvm.delegate;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentResultListener;
import androidx.lifecycle.LifecycleOwner;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.dialog.ConnectionProgressDialog;
import com.galsario.remote.dialog.ProgressViewModel;
import com.galsario.remote.session.connector.mvvm.view.FragmentManagerProvider;

import com.galsario.remote.R;

public class SimpleProgressDelegate extends BaseDelegate {

    public SimpleProgressDelegate(@NonNull FragmentManagerProvider holder, LifecycleOwner lifecycleOwner, FragmentResultListener listener) {
        super(holder, lifecycleOwner, listener);
    }

    @Override
    public void onDismiss() {
        logger.trace("");
        // The inherited dismissal runs first, and the progress dialog is then removed by its tag.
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
        // An existing dialog keeps its name and server; only the message changes, and a null
        // message becomes the default progress text.
        if (dialog != null) {
            if (message == null) {
                message = holder.getActivity().getString(R.string.progress_message);
            }
            ((ConnectionProgressDialog) dialog).setMessage(message);
            return;
        }

        // A null title gives an empty name and a null message the default text; for example,
        // (null, "Connecting", null, s) gives name "" and message "Connecting".
        dialog = (DialogFragment) ConnectionProgressDialog.newInstance(new ConnectionProgressDialog.ConnectionProgressArgs.ConnectionProgressArgsBuilder()
                .setName(title == null ? "" : title)
                .setMessage(message == null ? holder.getActivity().getString(R.string.progress_message) : message)
                .setServer(server)
                .setCancelable(true)
                .build());

        fm.setFragmentResultListener("DIALOG_CONNECTION_PROGRESS_TAG", lifecycleOwner, resultListener);

        try {
            dialog.show(fm, "DIALOG_CONNECTION_PROGRESS_TAG");
            // Executing the transaction now makes the fragment visible to findFragmentByTag, so a
            // quick second call updates it instead of adding another.
            fm.executePendingTransactions();
            ProgressViewModel viewModel = getProgressViewModel();
            if (viewModel != null) {
                // PROGRESSING is set only when a new dialog has been shown successfully.
                viewModel.setState(ProgressViewModel.ProgressState.PROGRESSING);
            }
        } catch (Exception e) {
            logger.error("showProgressDialog exception:\n", e);
        }
    }
}

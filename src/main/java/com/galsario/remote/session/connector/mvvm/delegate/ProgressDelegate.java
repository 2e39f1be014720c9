/*
 * Shows the connection progress dialog in the holder's activity under
 * DIALOG_CONNECTION_PROGRESS_TAG and removes it in onDismiss. showProgressDialog creates the
 * dialog once, registers resultListener under the same tag and sets the shared ProgressViewModel
 * to PROGRESSING. While the dialog exists, later calls only replace its message. The holder,
 * lifecycleOwner, resultListener and logger used here are inherited from BaseDelegate, which the
 * constructor fills.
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

public class ProgressDelegate extends BaseDelegate {
    public ProgressDelegate(@NonNull FragmentManagerProvider holder, LifecycleOwner lifecycleOwner, FragmentResultListener listener) {
        super(holder, lifecycleOwner, listener);
    }

    @Override
    public void onDismiss() {
        logger.trace("");
        // The base dismissal runs before the progress dialog is removed by tag.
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
        // A repeat call does not apply the title or the server, and a null message resets the
        // text; for example, showProgressDialog(null, null, null, s) with a dialog open sets
        // progress_message.
        if (dialog != null) {
            if (message == null) {
                message = holder.getActivity().getString(R.string.progress_message);
            }
            ((ConnectionProgressDialog) dialog).setMessage(message);
            return;
        }

        dialog = (DialogFragment) ConnectionProgressDialog.newInstance(new ConnectionProgressDialog.ConnectionProgressArgs.ConnectionProgressArgsBuilder()
                .setName(title == null ? "" : title)
                .setMessage(message == null ? holder.getActivity().getString(R.string.progress_message) : message)
                .setServer(server)
                .setCancelable(true)
                .build());

        fm.setFragmentResultListener("DIALOG_CONNECTION_PROGRESS_TAG", lifecycleOwner, resultListener);

        try {
            dialog.show(fm, "DIALOG_CONNECTION_PROGRESS_TAG");
            // Runs the show now, so a call right after finds the dialog by tag and takes the
            // update branch.
            fm.executePendingTransactions();
            ProgressViewModel viewModel = getProgressViewModel();
            if (viewModel != null) {
                viewModel.setState(ProgressViewModel.ProgressState.PROGRESSING);
            }
        } catch (Exception e) {
            // A failed show, such as one after the activity's state is saved, is logged, and the
            // progress state is left unchanged.
            logger.error("showProgressDialog exception:\n", e);
        }
    }
}

/*
 * Shows the connection flow's toasts and failure dialogs on whatever activity the provider holds
 * when a method runs, and returns without doing anything when there is none. Every failure dialog
 * goes through showFailed. It either reuses an open dialog under the same request key, or builds a
 * non-cancelable FailedDialog and registers the shared result listener for that key. The progress
 * model comes from the activity's store, so the delegates and the dialogs share one instance.
 */
package com.galsario.remote.session.connector.mvvm.delegate;

import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentResultListener;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProvider;

import com.galsario.remote.R;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.dialog.FailedDialog;
import com.galsario.remote.dialog.ProgressViewModel;
import com.galsario.remote.session.connector.mvvm.view.FragmentManagerProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Common part of the connection delegates: the screen that shows their dialogs, the owner and
 * listener their dialog results go to, and the progress state shared with the dialogs.
 */
public class BaseDelegate extends EmptyConnectorCallback {
    protected final Logger logger = LoggerFactory.getLogger("ST-Connector");
    /**
     * The activity is asked for on every call rather than kept, so a delegate that outlives its
     * screen gets null and does nothing.
     */
    protected final FragmentManagerProvider holder;
    protected final LifecycleOwner lifecycleOwner;
    protected final FragmentResultListener resultListener;

    public BaseDelegate(@NonNull FragmentManagerProvider holder, LifecycleOwner lifecycleOwner, FragmentResultListener resultListener) {
        this.holder = holder;
        this.lifecycleOwner = lifecycleOwner;
        this.resultListener = resultListener;
    }

    /**
     * The activity's progress model, the one the connection dialogs observe; null without an
     * activity.
     */
    @Nullable
    protected ProgressViewModel getProgressViewModel() {
        final FragmentActivity activity = holder.getActivity();
        if (activity == null) {
            return null;
        }
        // ViewModelProvider returns the instance already in the activity's store or creates it
        // there, so repeated calls get the same model until the activity finishes.
        return new ViewModelProvider(activity).get(ProgressViewModel.class);
    }

    @Override
    public void dismissDialogByTag(String tag) {
        final FragmentActivity activity = holder.getActivity();
        if (activity == null) {
            return;
        }
        final Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        // Only dialogs are dismissed; dismissAllowingStateLoss keeps the call from throwing when
        // it comes after the activity saved its state.
        if (fragment instanceof DialogFragment) {
            ((DialogFragment) fragment).dismissAllowingStateLoss();
        }
    }

    /**
     * A short notice that outlives the screen: hint, or the string msgId when hint is empty.
     */
    @Override
    public void showErrorHint(String hint, @StringRes int msgId) {
        final FragmentActivity activity = holder.getActivity();
        if (activity == null) {
            return;
        }
        // An empty hint with msgId 0 gives null text, and then no toast is shown; the application
        // context keeps the toast from depending on the activity.
        final String text = TextUtils.isEmpty(hint) ? (msgId != 0 ? activity.getString(msgId) : null) : hint;
        if (!TextUtils.isEmpty(text)) {
            Toast.makeText(activity.getApplicationContext(), text, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void showErrorNotice(long requestId, ServerBean server, String name, @StringRes int resId) {
        final FragmentActivity activity = holder.getActivity();
        if (activity == null) {
            return;
        }
        // With name "Printer" the hint is resId's text, a colon and "Printer"; with an empty name
        // the hint is null, so showErrorHint falls back to resId's text alone.
        showErrorHint(TextUtils.isEmpty(name) ? null : activity.getString(resId) + ": " + name, resId);
    }

    /**
     * A failure dialog under FailedDialog.FAILED_TAG; its answer ends the attempt. The message is
     * msgId's text, the title is title or else title_res's text.
     */
    @Override
    public void showFailedDialog(long requestId, ServerBean server, String reqNo, @StringRes int msgId, String title, @StringRes int title_res) {
        final FragmentActivity activity = holder.getActivity();
        if (activity == null) {
            return;
        }
        // reqNo becomes the dialog's key; a title_res or msgId of 0 turns into an empty title or
        // message.
        showFailed(FailedDialog.FAILED_TAG, reqNo,
                title != null ? title : (title_res != 0 ? activity.getString(title_res) : ""),
                msgId != 0 ? activity.getString(msgId) : "", null, null);
    }

    @Override
    public void showSessionError(long requestId, String message) {
        // This uses the same request key as the other failures, so with one already open it only
        // swaps in an empty title and the new message.
        showFailed(FailedDialog.FAILED_TAG, null, "", message, null, null);
    }

    @Override
    public void showErrorMessage(String message) {
        showFailed(FailedDialog.FAILED_TAG, null, "", message, null, null);
    }

    /**
     * Too many concurrent sessions: the negative answer disconnects the busy ones named by detail
     * (the result's key), either answer ends this attempt.
     */
    @Override
    public void showErrorWithCode(long requestId, String message, String detail) {
        final FragmentActivity activity = holder.getActivity();
        if (activity == null) {
            return;
        }
        // detail becomes the dialog's key; the positive button carries the cancel label and the
        // negative button carries the disconnect label.
        showFailed("ALL_SESSION_TAG", detail, activity.getString(R.string.disconnectSession), message,
                activity.getString(R.string.confirm_disconnect_cancel), activity.getString(R.string.confirm_disconnect_ok));
    }

    /**
     * Shows (or, when one is open, retitles) the FailedDialog answering under requestKey.
     */
    protected void showFailed(String requestKey, @Nullable String key, String title, String message,
                              @Nullable String positive, @Nullable String negative) {
        final FragmentActivity activity = holder.getActivity();
        if (activity == null) {
            return;
        }
        final FragmentManager fm = activity.getSupportFragmentManager();
        final Fragment existing = fm.findFragmentByTag(requestKey);
        // An open dialog keeps its key, buttons and listener; only its title and message change,
        // so a second dialog never stacks on top.
        if (existing instanceof FailedDialog) {
            ((FailedDialog) existing).setTitle(title);
            ((FailedDialog) existing).setDialogMessage(message);
            return;
        }
        final FailedDialog.FailedDialogBuilder builder = new FailedDialog.FailedDialogBuilder().setKey(key);
        builder.setTitle(title)
                .setMessage(message == null ? "" : message)
                .setCancelable(false)
                .setRequestKey(requestKey);
        if (positive != null) {
            builder.setPositiveButton(positive, null);
        }
        if (negative != null) {
            builder.setNegativeButton(negative, null);
        }
        final FailedDialog dialog = builder.instantiate(FailedDialog.class);
        // The listener is registered before showing so the answer has a receiver; tied to
        // lifecycleOwner, it gets results only while that owner is started and is dropped when the
        // owner is destroyed.
        fm.setFragmentResultListener(requestKey, lifecycleOwner, resultListener);
        try {
            dialog.show(fm, requestKey);
            // Running the transaction now adds the dialog at once, so a later call with this key
            // finds it and retitles it instead of adding another.
            fm.executePendingTransactions();
        } catch (Exception e) {
            // A show that throws, for example after the activity saved its state, is only logged,
            // and no dialog appears for that step.
            logger.error("showFailed exception:\n", e);
        }
    }
}

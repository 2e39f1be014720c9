package com.galsario.remote.session.connector.mvvm.delegate;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentResultListener;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProvider;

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
        return new ViewModelProvider(activity).get(ProgressViewModel.class);
    }

    @Override
    public void dismissDialogByTag(String tag) {
        final FragmentActivity activity = holder.getActivity();
        if (activity == null) {
            return;
        }
        final Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment instanceof DialogFragment) {
            ((DialogFragment) fragment).dismissAllowingStateLoss();
        }
    }
}

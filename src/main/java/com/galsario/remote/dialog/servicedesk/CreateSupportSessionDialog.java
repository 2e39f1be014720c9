/*
 * A bottom dialog that either shows an existing support session's result or hosts a form for
 * creating one. Which one it shows depends on whether the arguments carry a "session". It observes
 * createSessionLiveData on a ServiceDeskViewModel scoped to itself. LOADING shows the host's
 * progress dialog. SUCCESS hides it, notifies the callback and swaps in the result fragment. ERROR
 * hides it and reports an error type to the callback. The host activity is cast to
 * SupportSessionListActivity.
 */
package com.galsario.remote.dialog.servicedesk;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.galsario.remote.SupportSessionListActivity;
import com.galsario.remote.dialog.BottomDialog;
import com.galsario.remote.servicedesk.ModelConverter;
import com.galsario.remote.servicedesk.ServiceDeskViewModel;
import com.galsario.remote.servicedesk.SessionViewModelFactory;
import com.galsario.remote.servicedesk.SupportSession;

import com.galsario.remote.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CreateSupportSessionDialog extends BottomDialog {
    private final Logger logger = LoggerFactory.getLogger("ST-CallCard");

    private ServiceDeskViewModel viewModel;

    public static final String TAG = "CreateSupportSessionDialog";
    /**
     * Optional; it is checked for null at each event, and when null, success and error events are
     * not reported.
     */
    private BaseSupportSessionDialog.ActionCallback callback;

    /**
     * Cancelling the create form closes this whole dialog.
     */
    private CreateSupportSessionFragment.CancelListener createListener = new CreateSupportSessionFragment.CancelListener() {
        @Override
        public void onCancel() {
            dismiss();
        }
    };


    /**
     * Dismissing the result view closes this whole dialog.
     */
    private SupportSessionResultFragment.DismissListener resultListener = new SupportSessionResultFragment.DismissListener() {
        @Override
        public void onDismiss() {
            dismiss();
        }
    };

    /**
     * Hides the host activity's progress dialog. Both success and error call it, so the spinner
     * shown on LOADING does not stay up.
     */
    private void closeSessionList() {
        if (getActivity() != null) {
            ((SupportSessionListActivity) getActivity()).dismissProgressDialog();
        }
    }

    /**
     * With a non-null "session" argument, the result view opens directly using "tab" (0 if
     * absent). For example, args {session=s, tab=2} give showResultFragment(s, 2). Otherwise the
     * create form is shown.
     */
    private void showCreateFragment() {
        if (getArguments() != null) {
            SupportSession data = (SupportSession) getArguments().getSerializable("session");
            if (data != null) {
                showResultFragment(data, getArguments().getInt("tab", 0));
                return;
            }
        }
        CreateSupportSessionFragment fragment = new CreateSupportSessionFragment();
        fragment.setListener(createListener);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // replace keeps only one child in the container at a time.
        transaction.replace(binding.container.getId(), fragment, "CreateSupportSessionFragment");
        transaction.commit();
    }

    private void showLoadingTip() {
        if (getActivity() != null) {
            ((SupportSessionListActivity) getActivity()).showProgressDialog(getString(R.string.create_session_progress));
        }
    }

    /**
     * Passes the session and tab under the same keys this dialog reads. The callback is handed
     * over as it stands now, so setCallback must run before this point for the result view to get
     * it.
     */
    private void showResultFragment(SupportSession bean, int codeFrom) {
        SupportSessionResultFragment fragment = new SupportSessionResultFragment();
        Bundle args = new Bundle();
        args.putSerializable("session", bean);
        args.putInt("tab", codeFrom);
        fragment.setArguments(args);
        fragment.setDismissListener(resultListener);
        fragment.setActionCallback(callback);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(binding.container.getId(), fragment, "CreateSupportSessionResultFragment");
        transaction.commit();
    }

    private void showErrorTip(String error) {
        if (getActivity() != null) {
            ((SupportSessionListActivity) getActivity()).showTipDialog(null, error, getString(R.string.ok), null);
        }
    }

    public void setCallback(BaseSupportSessionDialog.ActionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The factory supplies resources and context. Scoping to this dialog means the ViewModel
        // outlives view recreation but not the dialog itself.
        viewModel = new ViewModelProvider(this, new SessionViewModelFactory(getResources(), getContext())).get(ServiceDeskViewModel.class);

        // Bound to the view lifecycle, so the observer is removed with the view. Observing again
        // after recreation redelivers the latest value, which repeats that branch.
        viewModel.createSessionLiveData.observe(getViewLifecycleOwner(), res -> {
            if (res != null) {
                switch (res.status) {
                    case LOADING:
                        showLoadingTip();
                        break;
                    case SUCCESS:
                        closeSessionList();
                        if (res.data != null) {
                            // The callback receives the raw session from the response, while the
                            // result view gets the converted SupportSession.
                            SupportSession bean = ModelConverter.toSupportSession(res.data.getSupportSession());
                            if (callback != null) {
                                callback.onSessionLoaded(res.data.getSupportSession());
                            }
                            showResultFragment(bean, 0);
                        } else {
                            // A success without data closes the dialog instead of showing an empty
                            // result.
                            logger.error("data error");
                            dismiss();
                        }
                        break;
                    case ERROR:
                        closeSessionList();
                        if (callback != null) {
                            // These error codes are reported as error type 3, all others as 0
                            int errorType;
                            // For example, code 43404 gives errorType 3 and code 500 gives 0. The
                            // dialog stays open on error, and only the callback hears about it,
                            // along with the message and this dialog's name as source.
                            if (res.code == 41416 ||
                                    res.code == 43404) {
                                errorType = 3;
                            } else {
                                errorType = 0;
                            }
                            callback.onError(res.message, errorType, "CreateSupportSessionDialog");
                        }
                        break;
                }
            }
        });

        // Runs after the observer is attached and on every view creation, so the chosen child is
        // installed again after recreation.
        showCreateFragment();
    }
}

/*
 * Hosts the calling-card create or edit flow inside a bottom dialog, swapping child fragments in
 * binding.fragmentContainer through fragmentManager. onViewCreated builds a CallCardViewModel
 * scoped to this dialog and links it to a CallingCardSessionViewModel scoped to the activity. It
 * then posts the mode and optional card taken from the arguments and shows CreateCallFragment.
 * That fragment reports back through flowListener (dismiss, updated, created) and through its
 * callback (errors, back). On creation a CallCardCreateResultFragment is added on top; on back a
 * TechChooseFragment is added, which techChooseListener later removes. setResultCallback and
 * setResultListener must be called before the flow runs, because events arriving while they are
 * null are skipped.
 */
package com.galsario.remote.dialog.servicedesk;

import android.os.Bundle;
import android.util.Pair;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.galsario.remote.R;
import com.galsario.remote.dialog.BottomDialog;
import com.galsario.remote.servicedesk.CallCardViewModel;
import com.galsario.remote.servicedesk.CallCardViewModelFactory;
import com.galsario.remote.servicedesk.CallingCard;
import com.galsario.remote.servicedesk.CallingCardSessionViewModel;
import com.galsario.remote.servicedesk.ChannelViewModelFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CallCardDialog extends BottomDialog {

    public static final String TAG = "CallCardDialog";
    /**
     * These values are read from the "mode" argument. MODE_EDIT also expects a Serializable
     * CallingCard under "card".
     */
    public static final int MODE_NEW = 1;
    public static final int MODE_EDIT = 2;
    private final Logger logger = LoggerFactory.getLogger("ST-CallCard");
    private CreateCallFragment callCardPresenter;
    private TechChooseFragment techChooseDialog;
    private CallCardViewModel viewModel;
    private CallingCardSessionViewModel sessionViewModel;
    private OnCloseListener resultListener;
    private BaseSupportSessionDialog.ActionCallback resultCallback;
    private CreateCallFragment.CreateCallDismissListener flowListener = new CreateCallFragment.CreateCallDismissListener() {
        @Override
        public void onDismiss() {
            dismiss();
        }


        // Only the close listener is notified here; the dialog stays open.
        @Override
        public void onCallUpdated() {
            if (resultListener != null) {
                resultListener.onClose();
            }
        }

        // resultListener is notified before the result fragment is shown. The result's close
        // action calls dismiss(), the same as onDismiss.
        @Override
        public void onCallCreated() {
            if (resultListener != null) {
                resultListener.onClose();
            }
            CallCardCreateResultFragment dialog = new CallCardCreateResultFragment();
            dialog.setListener(resultActionListener);

            FragmentTransaction transaction = fragmentManager.beginTransaction();

            transaction.add(binding.fragmentContainer.getId(), dialog, "CallCardCreateResultFragment");

            // commitNow adds the result fragment synchronously, so it is attached before this
            // callback returns.
            transaction.commitNow();
        }
    };

    private void showCallCardFlow() {
        callCardPresenter = new CreateCallFragment();
        callCardPresenter.setCallback(new CreateCallFragment.CreateCallCallback() {
            @Override
            public void onError(String err_msg, int err_code) {
                // The callback is skipped when unset. Error codes 41416 and 43404 are reported as
                // type 3 and every other code as 0, always tagged with TAG. For example, err_code
                // 43404 yields onError(err_msg, 3, "CallCardDialog").
                if (resultCallback != null) {
                    int error_type = 0;
                    if (err_code == 41416 || err_code == 43404) {
                        error_type = 3;
                    }
                    resultCallback.onError(err_msg, error_type, TAG);
                }
            }

            @Override
            public void onBack() {
                techChooseDialog = new TechChooseFragment();
                techChooseDialog.setListener(techChooseListener);

                FragmentTransaction transaction = fragmentManager.beginTransaction();

                // The fragment is added rather than replaced, so CreateCallFragment stays
                // underneath and shows again once techChooseListener removes this fragment.
                transaction.add(binding.fragmentContainer.getId(), techChooseDialog, "TechChooseDialog");

                try {
                    transaction.commitNow();
                } catch (Exception e) {
                    logger.error("Exception:\n", e);
                }
            }
        });

        callCardPresenter.setDismissListener(flowListener);

        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // replace clears whatever the container held before. commit is asynchronous, so the
        // fragment is attached after onViewCreated returns.
        transaction.replace(binding.fragmentContainer.getId(), callCardPresenter);

        transaction.commit();
    }

    private TechChooseFragment.TechChooseListener techChooseListener = new TechChooseFragment.TechChooseListener() {
        @Override
        public void onBack() {
            FragmentTransaction transaction = fragmentManager.beginTransaction();

            // Removes the instance last stored in techChooseDialog. Each back event from
            // CreateCallFragment overwrites that field with a new instance.
            transaction.remove(techChooseDialog);

            transaction.commit();
        }
    };
    private CallCardCreateResultFragment.OnResultActionListener resultActionListener = new CallCardCreateResultFragment.OnResultActionListener() {
        @Override
        public void onAction() {
            dismiss();
        }
    };

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // dismiss() is called and setup stops before any ViewModel is created.
        if (getActivity() == null) {
            dismiss();
            return;
        }

        // The card model is keyed on this dialog, while the session model is keyed on getActivity(). Every
        // caller using getActivity() as owner therefore gets the same CallingCardSessionViewModel.
        viewModel = new ViewModelProvider(this, new CallCardViewModelFactory()).get(CallCardViewModel.class);
        sessionViewModel = new ViewModelProvider(getActivity(), new ChannelViewModelFactory()).get(CallingCardSessionViewModel.class);

        viewModel.setSessionViewModel(sessionViewModel);

        // getArguments() is dereferenced directly, so arguments must be set before the dialog is
        // shown. A missing "mode" falls back to MODE_NEW, and any mode other than MODE_EDIT posts
        // a null card.
        int mode = getArguments().getInt("mode", MODE_NEW);
        CallingCard card = null;
        if (mode == MODE_EDIT) {
            card = (CallingCard) getArguments().getSerializable("card");
        }
        // postValue delivers on the main thread later, so observers do not see the pair during
        // this call.
        viewModel.modeAndCallLiveData.postValue(new Pair<>(mode, card));
        showCallCardFlow();

    }

    public void setResultCallback(BaseSupportSessionDialog.ActionCallback mResultCallback) {
        this.resultCallback = mResultCallback;
    }

    public void setResultListener(OnCloseListener resultListener) {
        this.resultListener = resultListener;
    }

    public interface OnCloseListener {
        void onClose();
    }

}

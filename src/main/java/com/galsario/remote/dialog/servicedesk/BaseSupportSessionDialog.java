/*
 * Base class for service-desk dialogs that slide up from the bottom. Subclasses build on the
 * ChooseLayoutBinding view inflated here. In onStart the window is made full width, 409 dp tall,
 * placed at the bottom, given a transparent background and a slide animation. onViewCreated fills
 * in the shared state: a ServiceDeskViewModel scoped to this dialog, the policy store, and the
 * signed-in user's email. Subclasses can rely on viewModel, authProvider and userId only after
 * that point. The callback is whatever setActionCallback last stored.
 */
package com.galsario.remote.dialog.servicedesk;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import com.galsario.fulong.json.FulongActionSSJson;
import com.galsario.fulong.json.FulongSupportSessionJson;
import com.galsario.remote.AppContext;
import com.galsario.remote.SessionSupplier;
import com.galsario.remote.SupportSessionListActivity;
import com.galsario.remote.servicedesk.ServiceDeskViewModel;
import com.galsario.remote.servicedesk.SessionViewModelFactory;
import com.galsario.remote.utils.ViewUtils;

import app.ui.binding.ChooseLayoutBinding;
import app.ui.binding.KeyValueProgressBinding;

import com.galsario.remote.R;


import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseSupportSessionDialog extends DialogFragment {
    /**
     * Window height in dp that onStart converts to pixels for the current screen through
     * ViewUtils.dpToPx.
     */
    private final int               dialogHeightDp = 409;
    /**
     * Set in onCreateView and used by applyChooseMode and by the close button wiring in
     * onViewCreated.
     */
    protected ChooseLayoutBinding   binding;
    /**
     * Null until onViewCreated runs, and stays null if that call finds no Context.
     */
    protected ServiceDeskViewModel  viewModel;
    protected SessionSupplier       authProvider;
    protected String                userId;
    protected ActionCallback        callback;
    protected final Logger          logger = LoggerFactory.getLogger("ST-ServiceDesk");

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        logger.trace("");
        binding = ChooseLayoutBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        logger.trace("");
        super.onDestroy();
    }

    /**
     * Keeps enumId as the view's tag next to the visible text, so the chosen value travels with
     * the TextView.
     */
    protected void setValueText(TextView textView, String text, int enumId) {
        textView.setTag(enumId);
        textView.setText(text);
    }

    /**
     * Swaps between the progress indicator and the content of one key/value row, and disables the
     * row's root view while loading.
     */
    protected void setActionLoading(KeyValueProgressBinding binding, boolean isLoading) {
        if (isLoading) {
            binding.progress.setVisibility(View.VISIBLE);
            binding.content.setVisibility(View.GONE);
            binding.getRoot().setEnabled(false);
        } else {
            binding.progress.setVisibility(View.GONE);
            binding.content.setVisibility(View.VISIBLE);
            binding.getRoot().setEnabled(true);
        }
    }

    public void setActionCallback(ActionCallback actionCallback) {
        callback = actionCallback;
    }

    /**
     * Carries results and failures back to the host. The actionType argument of onError is marked
     * with the source-only annotation below.
     */
    public interface ActionCallback {
        int ACTION_TYPE_ZERO = 0;
        int ACTION_TYPE_ONE = 1;
        int ACTION_TYPE_TWO = 2;
        int ACTION_TYPE_FOUR = 4;
        void onActionSuccess(FulongActionSSJson result);
        void onSessionLoaded(FulongSupportSessionJson result);
        void onError(String message, @SourceRetainedMarker int actionType, String source);

        /**
         * Has SOURCE retention, so the marker exists only for tooling and is dropped from compiled
         * classes.
         */
        @Retention(RetentionPolicy.SOURCE)
        @interface SourceRetainedMarker { }
    }

    /**
     * Does nothing unless the host activity is a SupportSessionListActivity, because the progress
     * dialog methods live only there.
     */
    protected void showActivityProgress(boolean show) {
        if (getActivity() != null && getActivity() instanceof SupportSessionListActivity) {
            if (show)
                ((SupportSessionListActivity) getActivity()).showProgressDialog(getString(R.string.loading));
            else
                ((SupportSessionListActivity) getActivity()).dismissProgressDialog();
        }
    }

    /**
     * Shows exactly one of the two panels: choose mode hides the detail panel, and the other mode
     * hides the choose panel.
     */
    protected void applyChooseMode(boolean isChooseMode) {
        binding.detailPanel.setVisibility(isChooseMode ? View.GONE : View.VISIBLE);
        binding.choosePanel.setVisibility(isChooseMode ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onStart() {
        logger.trace("");
        super.onStart();
        // Sizing is done in onStart because the dialog's window exists by then. requireDialog
        // throws if this fragment has no dialog.
        final Window window = requireDialog().getWindow();
        final WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewUtils.dpToPx(getContext(), dialogHeightDp);
        window.setAttributes(params);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setWindowAnimations(R.style.bottom_dialog_animation);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        logger.trace("");
        super.onViewCreated(view, savedInstanceState);
        // Without a Context the view model and user data cannot be resolved, so all shared fields
        // stay null.
        if (getContext() == null) return;
        // Scoped to this dialog, so the view model lives as long as the dialog's ViewModelStore.
        final ViewModelProvider viewModelProvider = new ViewModelProvider(this,
                new SessionViewModelFactory(getResources(), getContext()));
        viewModel = viewModelProvider.get(ServiceDeskViewModel.class);
        authProvider = ((AppContext)getContext().getApplicationContext()).getPolicyStore();
        userId = ((AppContext)getContext().getApplicationContext()).getLoginInfo().getEmail();
        // While no session action result has been posted yet, any progress dialog left open on the
        // host activity is dismissed.
        if (viewModel.sessionActionLiveData.getValue() == null) showActivityProgress(false);
        binding.closeButton.setOnClickListener(v -> dismiss());
    }
}

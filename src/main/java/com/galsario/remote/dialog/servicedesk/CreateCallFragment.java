/*
 * Presents a form for creating or editing a calling card: a name, a download name and, when the
 * session is licensed, a chosen technician. Mode and card arrive through modeAndCallLiveData of a
 * CallCardViewModel scoped to the parent fragment, and each non-null value drives bindCall. The
 * chosen technician comes back through selectedTechLiveData of the same view model, and a fetched
 * channel is forwarded to its channelLiveData for the technician list to read. Submitting sends
 * create or update requests through a fragment-scoped ServiceDeskViewModel. Its LiveData results
 * toggle the host activity's progress dialog and report to the dismiss listener or the callback.
 */
package com.galsario.remote.dialog.servicedesk;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import app.ui.binding.CreateDialogBinding;
import app.ui.binding.KeyValueProgressBinding;

import com.galsario.remote.AppContext;
import com.galsario.remote.R;
import com.galsario.remote.SessionSupplier;
import com.galsario.remote.SupportSessionListActivity;
import com.galsario.remote.servicedesk.CallCardViewModel;
import com.galsario.remote.servicedesk.CallCardViewModelFactory;
import com.galsario.remote.servicedesk.CallingCard;
import com.galsario.remote.servicedesk.ServiceDeskViewModel;
import com.galsario.remote.servicedesk.SessionViewModelFactory;
import com.galsario.remote.utils.EmailUtils;
import com.galsario.remote.widget.SimpleTextWatcher;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;


public class CreateCallFragment extends Fragment {
    public static final String TAG = "CreateCallFragment";
    private final Logger logger = LoggerFactory.getLogger("ST-CallCard");

    /**
     * Modes are read from the first element of modeAndCallLiveData. Any value other than
     * MODE_CREATE gets the edit title and button texts, and submit sends nothing for values other
     * than these two.
     */
    public static final int MODE_CREATE = 1;
    public static final int MODE_EDIT = 2;
    private CreateDialogBinding binding;
    private CallCardViewModel viewModel;
    private ServiceDeskViewModel actionViewModel;
    /**
     * Supplies the token passed to every service-desk request. It is taken from the application's
     * policy store in onViewCreated.
     */
    private SessionSupplier tokenSupplier;
    private String selfName;
    private CreateCallCallback callback;
    private CreateCallDismissListener dismissListener;


    /**
     * Host hooks. onCallCreated fires on a successful create, and onCallUpdated fires on a
     * successful update just before onDismiss.
     */
    public interface CreateCallDismissListener {
        void onDismiss();
        void onCallUpdated();

        void onCallCreated();
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = CreateDialogBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    /**
     * Gives the create button's label. MODE_CREATE (1) maps to create_call_action, and every other
     * mode, such as MODE_EDIT (2), maps to save_call_action.
     */
    private int getTitleRes(int mode) {
        if (mode == MODE_CREATE) {
            return R.string.create_call_action;
        }
        return R.string.save_call_action;
    }

    /**
     * A licensed session gets the call-management subtitle; an unlicensed one gets the plain call
     * subtitle.
     */
    private int getTypeLabelRes(boolean isCallManagement) {
        if (isCallManagement) {
            return R.string.call_management_subtitle;
        }
        return R.string.call_subtitle;
    }

    /**
     * Gives the title text by the same rule: 1 maps to create_call_title, anything else to
     * edit_call_title.
     */
    private int getSubmitRes(int mode) {
        if (mode == MODE_CREATE) {
            return R.string.create_call_title;
        }
        return R.string.edit_call_title;
    }

    /**
     * Casts the host to SupportSessionListActivity, so the fragment must be attached to that
     * activity. When detached, getActivity() is null and nothing happens.
     */
    private void hideProgress() {
        if (getActivity() != null) {
            ((SupportSessionListActivity) getActivity()).dismissProgressDialog();
        }

    }

    // puts back the last accepted text when the new input holds a character no email address has
    private class InputTrimmingWatcher extends SimpleTextWatcher {
        private String lastText = "";
        @Override
        public void afterTextChanged(Editable s) {
            // Restoring the text runs this watcher again with lastText. Text stored here already
            // passed the check, so that nested call takes the else branch. Empty or partial text
            // passes, so an address can be typed one character at a time.
            if (EmailUtils.isInvalid(s.toString())) {
                binding.etDownloadName.setText(lastText);
                int cursor = lastText.length();
                binding.etDownloadName.setSelection(cursor);
            }else{
                lastText = s.toString();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

    public void setCallback(CreateCallCallback callback) {
        this.callback = callback;
    }

    public void setDismissListener(CreateCallDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    private void showProgress() {
        if (getActivity() != null) {
            ((SupportSessionListActivity) getActivity()).showProgressDialog(getString(R.string.loading_message));
        }

    }

    /**
     * Fills the form for the given mode and re-wires the submit button. It runs on every non-null
     * modeAndCallLiveData emission. The licence flag decides whether the technician row and
     * divider are shown and whether the channel is fetched. licenseLiveData must already hold a
     * value, since getValue() is dereferenced directly.
     */
    private void bindCall(int mode, CallingCard call) {
        if (mode == MODE_EDIT && call == null) {
            logger.warn("param error!");
            dismissListener.onDismiss();
        }
        binding.tvTitle.setText(getSubmitRes(mode));
        binding.btCreate.setText(getTitleRes(mode));
        boolean isCallManagement = viewModel.getSessionInfo().licenseLiveData.getValue().isLicensed();
        binding.tvSubTitle.setText(getTypeLabelRes(isCallManagement));
        binding.techLayout.getRoot().setVisibility(isCallManagement ? View.VISIBLE : View.GONE);
        binding.dividerLine.setVisibility(isCallManagement ? View.VISIBLE : View.GONE);
        if (call != null) {
            binding.etName.setText(call.getName());
            binding.etDownloadName.setText(call.getDownloadName());
            int techId = call.getTechId();
            String techName = call.getTechName();
            // Tech id 0 stands for no technician, so the row shows the none label whatever name
            // the card carries.
            if (techId == 0) {
                techName = getString(R.string.none_label);
            }
            viewModel.selectedTechLiveData.postValue(new Pair<>(techId, techName));
        } else {
            if (isCallManagement) {
                viewModel.selectedTechLiveData.postValue(new Pair<>(0, getString(R.string.none_label)));
            } else {
                // Unlicensed sessions hide the technician row. The session's default permission is
                // stored as the tech id, so submit still sends a value, paired with an empty name.
                viewModel.selectedTechLiveData.postValue(new Pair<>(viewModel.getSessionInfo().getDefaultPermission(), ""));
            }

        }
        // The button starts enabled only when a name is present. After that, the name watcher
        // keeps it in step.
        binding.btCreate.setEnabled(!TextUtils.isEmpty(binding.etName.getText()));
        int teamId = viewModel.getSessionInfo().getTeamId();
        String channelId = viewModel.getSessionInfo().getChannelIdText();
        binding.btCreate.setOnClickListener(v -> {
            String name = binding.etName.getText().toString();
            String downloadName = binding.etDownloadName.getText().toString();
            // Reads the pair posted by bindCall or by the technician list. postValue delivers
            // later on the main thread, so a value is expected by the time the user taps.
            int techId = viewModel.selectedTechLiveData.getValue().first;
            InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Closes the soft keyboard before the request shows the progress dialog.
            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            if (mode == MODE_CREATE) {
                // The tech id is sent as text. For an unlicensed session this is the default
                // permission value.
                actionViewModel.createCallingCard(tokenSupplier.get(), teamId, channelId, name, downloadName, String.valueOf(techId));
            } else if (mode == MODE_EDIT) {
                // The card id comes from the current modeAndCall value, not from the call captured
                // when bindCall ran.
                int callId = viewModel.modeAndCallLiveData.getValue().second.getId();
                actionViewModel.updateCallingCard(tokenSupplier.get(), teamId, callId, name, downloadName, String.valueOf(techId));
            }
        });
        if (isCallManagement) {
            // fetchChannel takes the channel id as an int, so the id text must parse as an
            // integer. The result returns through channelLiveData, observed in onViewCreated.
            actionViewModel.fetchChannel(tokenSupplier.get(), teamId, Integer.parseInt(channelId));
        }
    }

    /**
     * Swaps the value text for a spinner and disables the row, so it cannot be tapped while
     * loading; false restores both.
     */
    private void setActionLoading(KeyValueProgressBinding itemBinding, boolean isLoading) {
        if (isLoading) {
            itemBinding.progressLayout.setVisibility(View.VISIBLE);
            itemBinding.valueView.setVisibility(View.GONE);
            itemBinding.getRoot().setEnabled(false);
        } else {
            itemBinding.progressLayout.setVisibility(View.GONE);
            itemBinding.valueView.setVisibility(View.VISIBLE);
            itemBinding.getRoot().setEnabled(true);
        }
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without a dismiss listener the fragment wires nothing and stays inert, so
        // setDismissListener must be called before the view is created.
        if (dismissListener == null) {
            return;
        }
        tokenSupplier = ((AppContext) getContext().getApplicationContext()).getPolicyStore();
        // Scoped to the parent fragment, so a sibling fragment under the same parent reads and
        // writes the same selectedTechLiveData and channelLiveData.
        viewModel = new ViewModelProvider(getParentFragment(), new CallCardViewModelFactory()).get(CallCardViewModel.class);
        actionViewModel = new ViewModelProvider(this, new SessionViewModelFactory(getResources(), getContext()))
                .get(ServiceDeskViewModel.class);
        // Hides the activity's progress dialog when either request has no result yet.
        if (actionViewModel.callingCardCreateLiveData.getValue() == null || actionViewModel.callingCardUpdateLiveData.getValue() == null) {
            hideProgress();
        }
        selfName = ((AppContext) getContext().getApplicationContext()).getLoginInfo().getEmail();
        viewModel.modeAndCallLiveData.observe(getViewLifecycleOwner(), modeAndCall -> {
            if (modeAndCall == null) {
                return;
            }
            bindCall(modeAndCall.first, modeAndCall.second);
        });

        binding.ibClose.setOnClickListener(v -> dismissListener.onDismiss());
        // A tap on the technician row is reported through callback.onBack; with no callback set,
        // the tap does nothing.
        binding.techLayout.getRoot().setOnClickListener(v -> {
            if (callback != null) {
                callback.onBack();
            }
        });
        binding.etName.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                binding.btCreate.setEnabled(!s.toString().isEmpty());
            }
        });
        // Rejects download-name input containing characters that cannot appear in an email
        // address.
        binding.etDownloadName.addTextChangedListener(new InputTrimmingWatcher());

        actionViewModel.callingCardCreateLiveData.observe(this.getViewLifecycleOwner(), result -> {
            if (result == null) {
                return;
            }
            switch (result.status) {
                case LOADING:
                    showProgress();
                    break;
                // Reports creation, then posts the new card to the shared callingCardLiveData.
                // Unlike an update, it does not call onDismiss.
                case SUCCESS:
                    hideProgress();
                    dismissListener.onCallCreated();
                    viewModel.callingCardLiveData.postValue(result.data);
                    break;
                case ERROR:
                    hideProgress();
                    if (callback != null) {
                        callback.onError(result.message, result.code);
                    }
                    break;
            }
        });

        actionViewModel.callingCardUpdateLiveData.observe(this.getViewLifecycleOwner(), result -> {
            if (result == null) {
                return;
            }
            switch (result.status) {
                case LOADING:
                    showProgress();
                    break;
                // Reports the update first, then closes the form through onDismiss.
                case SUCCESS:
                    hideProgress();
                    dismissListener.onCallUpdated();
                    dismissListener.onDismiss();
                    break;
                case ERROR:
                    hideProgress();
                    if (callback != null) {
                        callback.onError(result.message, result.code);
                    }
                    break;
            }
        });
        actionViewModel.channelLiveData.observe(this.getViewLifecycleOwner(), result -> {
            if (result == null) {
                return;
            }
            switch (result.status) {
                case LOADING:
                    setActionLoading(binding.techLayout, true);
                    break;
                // Forwards the fetched channel to the shared view model, where the technician list
                // picks it up.
                case SUCCESS:
                    setActionLoading(binding.techLayout, false);
                    viewModel.channelLiveData.postValue(result.data);
                    break;
                case ERROR:
                    // A failed fetch re-enables the row, so the user can still open the list.
                    setActionLoading(binding.techLayout, false);
                    if (callback != null) {
                        callback.onError(result.message, result.code);
                    }
                    break;
            }
        });


        // Shows the chosen technician's name on the row. For unlicensed sessions the name is
        // empty, but that row is hidden.
        viewModel.selectedTechLiveData.observe(getViewLifecycleOwner(), nullablePair -> {
            if (nullablePair == null) {
                return;
            }
            binding.techLayout.valueView.setText(nullablePair.second);
        });

    }

    public interface CreateCallCallback {
        void onBack();
        void onError(String message, int code);
    }
}

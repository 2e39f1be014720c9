/*
 * Shows a dialog for adding or editing a support session's comment. The starting text comes from
 * the SessionDataModel shared through the parent fragment, and the save button sends the edited
 * text with ServiceDeskViewModel.addSessionComment. That request's LOADING, SUCCESS and ERROR
 * events drive the host activity's progress dialog. Only on SUCCESS is the edited text written
 * back to the shared commentLiveData and the dialog closed; errors go to the ActionCallback set
 * through setCallback. The host activity must be a SupportSessionListActivity, because all
 * progress and tip dialogs are shown through it.
 */
package com.galsario.remote.dialog.servicedesk;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import app.ui.binding.CommentDialogBinding;

import com.galsario.remote.AppContext;
import com.galsario.remote.R;
import com.galsario.remote.SessionSupplier;
import com.galsario.remote.SupportSessionListActivity;
import com.galsario.remote.servicedesk.SessionDataModel;
import com.galsario.remote.servicedesk.ServiceDeskViewModel;
import com.galsario.remote.servicedesk.SessionViewModelFactory;
import com.galsario.remote.servicedesk.SupportSessionViewModelFactory;
import com.galsario.remote.utils.ViewUtils;
import com.galsario.remote.widget.SimpleTextWatcher;


import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SsCommentDialog extends DialogFragment {
    /**
     * Also passed as the source argument of callback.onError, so the receiver can tell errors from
     * this dialog apart.
     */
    public static final String TAG = "SSCommentDialog";
    private Logger logger = LoggerFactory.getLogger("ST-SSComment");

    private CommentDialogBinding binding;
    private SessionDataModel sessionViewModel;

    private BaseSupportSessionDialog.ActionCallback callback;
    private ServiceDeskViewModel viewModel;
    private SessionSupplier sessionIdProvider;

    /**
     * Like the two helpers below, this does nothing while getActivity() returns null, that is,
     * while the fragment is not attached.
     */
    private void dismissActivityDialog() {
        if (getActivity() == null) {
            return;
        }

        ((SupportSessionListActivity) getActivity()).dismissProgressDialog();
    }

    private void showActivityLoading() {
        if (getActivity() == null) {
            return;
        }

        ((SupportSessionListActivity) getActivity()).showProgressDialog(getString(R.string.loading));
    }

    private void showErrorTip(String message) {
        if (getActivity() == null) {
            return;
        }

        ((SupportSessionListActivity) getActivity()).showTipDialog(null, message, getString(R.string.ok), null);
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //set DialogFragment style
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialog_style);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = CommentDialogBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so the size from R.string.dialog_size is applied again each time
        // the dialog comes back to the foreground.
        ViewUtils.resizeDialog(requireDialog(), com.galsario.remote.R.string.dialog_size);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Same parent-scoped model as the read-only comment view, so a saved comment written here
        // reaches every observer of that parent's model.
        sessionViewModel = new ViewModelProvider(getParentFragment(), new SupportSessionViewModelFactory()).get(SessionDataModel.class);
        // A null comment leaves the field untouched. Moving the selection to comment.length() puts
        // the cursor at the end. After a successful save this observer fires once more with the
        // saved text, just before dismiss.
        sessionViewModel.commentLiveData.observe(getViewLifecycleOwner(), comment -> {
            if (comment != null){
                binding.commentEditText.setText(comment);
                binding.commentEditText.setSelection(comment.length());
            }
        });

        // Scoped to this dialog rather than the parent, so the action events observed here come
        // only from requests this dialog starts.
        viewModel = new ViewModelProvider(this, new SessionViewModelFactory(getResources(), getContext())).get(ServiceDeskViewModel.class);
        viewModel.sessionActionLiveData.observe(getViewLifecycleOwner(), event -> {
            if(event == null) {
                return;
            }

            switch(event.status) {
                case LOADING:
                    showActivityLoading();
                    break;

                case SUCCESS:
                    // The shared comment is updated only after the server accepts it, and the text
                    // is read from the field at the moment the SUCCESS event arrives.
                    final String comment = binding.commentEditText.getText().toString();
                    sessionViewModel.commentLiveData.setValue(comment);

                    dismissActivityDialog();
                    dismiss();
                    break;

                case ERROR:
                    dismissActivityDialog();
                    if (callback != null) {
                        // errorType becomes 2 for codes 41416 and 43404 and stays 0 otherwise.
                        // Without a callback, an error only clears the progress dialog, and the
                        // dialog stays open.
                        int errorType=0;
                        if (event.code==41416||(event.code == 43404)){
                            errorType=2;
                        }
                        callback.onError(event.message, errorType, TAG);
                    }
                    break;
            }
        });

        // The application context must be an AppContext. Its policy store is the SessionSupplier
        // whose get() provides the first argument to addSessionComment.
        sessionIdProvider = ((AppContext) getContext().getApplicationContext()).getPolicyStore();

        // The text the dialog opened with, with null read as "". It picks the add or edit title
        // and is the baseline for the close button's unsaved-changes check.
        final String inputHolder = (sessionViewModel.commentLiveData.getValue()==null) ? "" : sessionViewModel.commentLiveData.getValue();
        binding.commentEditText.setText(inputHolder);

        // Taken after the field has been filled, so the watcher below measures time from view
        // creation.
        final long initialTs=System.currentTimeMillis();

        if (TextUtils.isEmpty(inputHolder)){
            binding.titleText.setText(R.string.ss_add_comment);
        } else {
            binding.commentEditText.setSelection(inputHolder.length());
            binding.titleText.setText(R.string.ss_edit_comment);
        }
        // The watcher is added after the initial setText, so that fill never counts as an edit. An
        // edit 600 ms after opening leaves save disabled, and a later edit at 1500 ms enables it.
        // Once enabled, save is never disabled again, even if the text is changed back to the
        // original.
        binding.commentEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                logger.trace("");
                // changes made within the first second after opening do not enable saving
                long duration = System.currentTimeMillis() - initialTs;
                binding.saveButton.setEnabled(duration > 1000);
            }
        });
        binding.closeButton.setOnClickListener(v -> {
            // Text equal to the opening text closes at once. Any difference asks for confirmation
            // first. With no attached activity, the click does nothing.
            if (inputHolder.equals(binding.commentEditText.getText().toString())){
                dismiss();
            } else {
                if(getActivity() != null) {
                    final String title = getString(R.string.ss_discard_comment_title);
                    final String message = getString(R.string.ss_discard_comment_message);
                    final String okTitle = getString(R.string.ss_discard_comment_confirm);

                    ((SupportSessionListActivity) getActivity()).showTipDialog(title, message, okTitle, (dialog, which) -> {
                        dismiss();
                        dismiss();
                    });
                }
            }
        });
        // Starts disabled; only the text watcher above can enable it.
        binding.saveButton.setEnabled(false);
        binding.saveButton.setOnClickListener(v -> {
            final int teamId = sessionViewModel.getTeamId();
            final int sessionId = sessionViewModel.getSessionId();
            // Team and session ids come from the shared model. This only starts the request, and
            // the result comes back through sessionActionLiveData, which closes the dialog on
            // success.
            viewModel.addSessionComment(sessionIdProvider.get(), teamId, sessionId, binding.commentEditText.getText().toString());
        });
    }


    public void setCallback(BaseSupportSessionDialog.ActionCallback callback) {
        this.callback = callback;
    }
}

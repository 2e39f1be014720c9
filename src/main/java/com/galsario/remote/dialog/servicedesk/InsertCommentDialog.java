/*
 * Collects comment text for one support session and submits it through a ChatViewModel shared with
 * the parent fragment. Session ids come from arguments or saved state. The send button is enabled
 * only for text that is non-empty after trimming, and closing with text asks for confirmation
 * before discarding. The insert LiveData drives the activity progress dialog, shows an error tip
 * on failure and dismisses the dialog on success.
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
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.galsario.remote.R;
import com.galsario.remote.SupportSessionListActivity;
import com.galsario.remote.servicedesk.ChatViewModel;
import com.galsario.remote.servicedesk.ChatViewModelFactory;
import com.galsario.remote.servicedesk.LiveResource;
import com.galsario.remote.servicedesk.SessionComment;
import com.galsario.remote.utils.ViewUtils;
import com.galsario.remote.widget.SimpleTextWatcher;
import com.galsario.remote.AppContext;

import app.ui.binding.CommentBinding;



import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Bottom dialog that adds a comment to one support session. The host must be a
 * SupportSessionListActivity, because every progress and tip call casts getActivity() to it.
 */
public class InsertCommentDialog extends DialogFragment {
    public static final String DIALOG_TAG = "SSInsertDialog";

    private Logger log = LoggerFactory.getLogger("ST-SSComment");

    private ChatViewModel viewModel;
    private CommentBinding binding;
    /**
     * Both ids are read in onViewCreated and default to 0 when neither arguments nor saved state
     * provide them; the send click passes them to insertComment.
     */
    private int sessionId;
    private int sessionType;

    /**
     * Does nothing when getActivity() returns null. The same guard is used for loading and error below.
     */
    private void hideProgress() {
        if (getActivity() != null) {
            ((SupportSessionListActivity) getActivity()).dismissProgressDialog();
        }
    }

    private void showLoading() {
        if (getActivity() != null) {
            ((SupportSessionListActivity) getActivity()).showProgressDialog(getString(R.string.loading));
        }
    }

    /**
     * Shows a tip with no title and no click handler, only the got-it button.
     */
    private void showError(String error) {
        if (getActivity() != null) {
            ((SupportSessionListActivity) getActivity()).showTipDialog(
                    null,
                    error,
                    getString(R.string.got_it_upper_case),
                    null
            );
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No-title style with the dialog animation; onStart also applies the shared bottom-dialog
        // setup.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogAnim);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = CommentBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same keys onViewCreated reads, for use when arguments are missing.
        outState.putInt(SessionListFragment.teamIdKey, sessionId);
        outState.putInt(SessionListFragment.sessionIdKey, sessionType);
    }

    @Override
    public void onStart() {
        super.onStart();
        ViewUtils.setupBottomDialog(requireDialog(), R.string.BottomDialogAnimation);
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arguments take priority over saved state. Saved state is read only when getArguments() is null,
        // and a missing key gives 0.
        if (getArguments() != null) {
            sessionId = getArguments().getInt(SessionListFragment.teamIdKey, 0);
            sessionType = getArguments().getInt(SessionListFragment.sessionIdKey, 0);
        } else if (savedInstanceState != null) {
            sessionId = savedInstanceState.getInt(SessionListFragment.teamIdKey, 0);
            sessionType = savedInstanceState.getInt(SessionListFragment.sessionIdKey, 0);
        }
        final InsertCommentDialog dialog = this;
        // Scoped to the parent fragment, so the insert LiveData outlives this dialog and keeps the
        // last result of an earlier comment.
        viewModel = new ViewModelProvider(getParentFragment(), new ChatViewModelFactory()).get(ChatViewModel.class);

        binding.titleText.setText(R.string.comment_dialog_title);

        binding.commentEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                log.trace("");
                // Trimming keeps send disabled for whitespace-only text. Example: "  " trims to
                // empty, so send stays off, while " hi " enables it.
                binding.sendButton.setEnabled(!TextUtils.isEmpty(s.toString().trim()));
            }
        });

        binding.closeButton.setOnClickListener(v -> {
            // This check does not trim, so whitespace-only text leads to the discard prompt
            // instead of an immediate close.
            if (TextUtils.isEmpty(binding.commentEdit.getText().toString())) {
                dialog.dismiss();
            } else {
                if (dialog.getActivity() != null) {
                    final String title = dialog.getString(R.string.discard_comment_title);
                    final String tip = dialog.getString(R.string.discard_comment_message);
                    final String positive = dialog.getString(R.string.discard_comment_confirm);
                    ((SupportSessionListActivity) dialog.getActivity()).showTipDialog(
                            title,
                            tip,
                            positive,
                            (dialogInterface, i) -> {
                                dialog.dismiss();
                                dialog.dismiss();
                            }
                    );
                }
            }
        });

        // Starts disabled; the watcher enables it only after the user types non-blank text.
        binding.sendButton.setEnabled(false);

        // The shared value is cleared only on a fresh start. Otherwise a SUCCESS left from a
        // previous comment would reach the new observer and dismiss the dialog at once. After
        // recreation the value is kept, so a pending load or result still arrives.
        if (savedInstanceState == null) {
            viewModel.insertCommentLiveData.setValue(null);
        }
        viewModel.insertCommentLiveData.observe(dialog, new Observer<LiveResource<SessionComment>>() {
            @Override
            public void onChanged(LiveResource<SessionComment> response) {
                if (response != null) {
                    switch (response.status) {
                        case ERROR:
                            hideProgress();
                            // An empty server message falls back to the generic insert-failed
                            // string.
                            showError(TextUtils.isEmpty(response.message) ? getString(R.string.insert_comment_failed) : response.message);
                            break;
                        case LOADING:
                            showLoading();
                            break;
                        // The progress dialog is dismissed before dismiss(), so no spinner is left on
                        // the activity.
                        case SUCCESS:
                            hideProgress();
                            dialog.dismiss();
                            break;
                    }
                }
            }
        });

        // The observer ignores null values, so the progress dialog is dismissed here when the
        // value is null.
        if (viewModel.insertCommentLiveData.getValue() == null) {
            hideProgress();
        }

        binding.sendButton.setOnClickListener(v -> {
            // Sends the untrimmed text with the token from the application's policy store, looked
            // up on each click.
            viewModel.insertComment(((AppContext) (dialog.getContext().getApplicationContext())).getPolicyStore().get(), dialog.sessionId, dialog.sessionType, dialog.binding.commentEdit.getText().toString());
        });
    }
}

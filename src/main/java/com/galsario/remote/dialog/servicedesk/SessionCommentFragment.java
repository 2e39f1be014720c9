/*
 * Shows a support session's comment as read-only text. The fragment gets the SessionDataModel
 * scoped to its parent fragment and observes its commentLiveData. Any code that writes a comment
 * into that shared model updates this view. A comment that StringUtils.isEmpty rejects swaps the
 * text for an empty-state layout.
 */
package com.galsario.remote.dialog.servicedesk;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import app.ui.binding.ScrollEmptyBinding;

import com.galsario.remote.servicedesk.SessionDataModel;
import com.galsario.remote.servicedesk.SupportSessionViewModelFactory;
import com.galsario.remote.utils.StringUtils;

public class SessionCommentFragment extends Fragment {

    private ScrollEmptyBinding binding;
    private SessionDataModel sessionViewModel;

    /**
     * Exactly one of the two views is visible after each call, and the text is only set when it
     * will be shown.
     */
    private void showComment(String comment) {
        if(StringUtils.isEmpty(comment)) {
            binding.emptyLayout.setVisibility(View.VISIBLE);
            binding.commentText.setVisibility(View.GONE);
        } else {
            binding.emptyLayout.setVisibility(View.GONE);
            binding.commentText.setVisibility(View.VISIBLE);
            binding.commentText.setText(comment);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = ScrollEmptyBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // getParentFragment() is the ViewModelStoreOwner, so this fragment shares one
        // SessionDataModel with its parent and any sibling that asks the parent the same way. The
        // fragment must be hosted inside a parent fragment.
        sessionViewModel = new ViewModelProvider(getParentFragment(), new SupportSessionViewModelFactory()).get(SessionDataModel.class);
        // Observing with the view lifecycle owner stops delivery once the view is destroyed.
        // LiveData also redelivers the current value when the view starts, so an existing comment
        // appears at once.
        sessionViewModel.commentLiveData.observe(getViewLifecycleOwner(), sessionComment -> {
            showComment(sessionComment);
        });
    }
}

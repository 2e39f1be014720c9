/*
 * Displays the calling card held in a CallCardViewModel and offers copy, share and close actions
 * on it. onViewCreated resolves the model, observes its card LiveData to fill the name and link
 * views, and wires the three buttons. Copy and share read the model's current value at click time,
 * not the last observed one, and do nothing while it is null. Close is forwarded to the
 * OnResultActionListener, so setListener must be called before the close button can be tapped.
 */
package com.galsario.remote.dialog.servicedesk;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.galsario.remote.R;
import com.galsario.remote.servicedesk.CallCardViewModel;
import com.galsario.remote.servicedesk.CallCardViewModelFactory;
import com.galsario.remote.servicedesk.CallingCard;

import app.ui.binding.CreateResultBinding;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shows the name and link of the calling card held by CallCardViewModel, with copy, share and
 * close actions. The model comes from a provider keyed on getParentFragment(), so every caller using that same
 * owner gets the same instance.
 */
public class CallCardCreateResultFragment extends Fragment {
    public static final String TAG = "CallCardCreateResultFragment";

    private final Logger logger = LoggerFactory.getLogger("ST-CallCard");

    private CallCardViewModel viewModel;

    private CreateResultBinding binding;

    /**
     * Receives the close action. It is not null-checked at the click, so it must be set before the
     * view is shown.
     */
    private OnResultActionListener listener;

    public void setListener(OnResultActionListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.binding = CreateResultBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        CallCardCreateResultFragment fragment = this;

        viewModel = new ViewModelProvider(getParentFragment(), new CallCardViewModelFactory()).get(CallCardViewModel.class);

        // The observer is bound to the view lifecycle, so updates stop when the view is destroyed.
        // A null card leaves the previously shown name and link in place.
        viewModel.callingCardLiveData.observe(getViewLifecycleOwner(), callingCard -> {
            if (callingCard == null)
                return;

            fragment.binding.nameText.setText(callingCard.getName());
            fragment.binding.linkText.setText(callingCard.getLink());
        });


        // Any exception thrown while copying, including from the clipboard service, is caught and
        // logged, so the click never crashes the fragment.
        binding.copyButton.setOnClickListener(v -> {
            try {
                CallingCard card = fragment.viewModel.callingCardLiveData.getValue();
                if (fragment.getActivity() == null || card == null)
                    return;

                ClipboardManager clipboard = (ClipboardManager) fragment.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);

                clipboard.setPrimaryClip(ClipData.newPlainText("support link", card.getLink()));
                Toast.makeText(fragment.getActivity(), R.string.link_copied, Toast.LENGTH_SHORT).show();

            } catch (Exception e) {
                fragment.logger.error("copy log id error!", e);
            }
        });

        binding.shareButton.setOnClickListener(v -> fragment.shareSupportLink());

        binding.closeButton.setOnClickListener(v -> fragment.listener.onAction());
    }

    private void shareSupportLink() {

        CallingCard card = viewModel.callingCardLiveData.getValue();
        if (card == null) {
            return;
        }
        String share_url = card.getLink();
        String contact_subject = getString(R.string.share_subject_name);
        String text = getString(R.string.share_link_message, share_url);
        // The chooser title and the subject extra are both built by formatting a resource string
        // with share_subject_name. The body is share_link_message with the link as its argument.
        String title = String.format(getString(R.string.share_chooser_title), contact_subject);

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, String.format(getString(R.string.share_subject), contact_subject));
        share.putExtra(Intent.EXTRA_TEXT, text);

        // These flags are set on the inner ACTION_SEND intent, which createChooser then wraps.
        share.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        share.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        // When no app can handle the chooser, ActivityNotFoundException is logged as a warning and
        // nothing else happens.
        try {
            startActivity(Intent.createChooser(share, title));
        } catch (ActivityNotFoundException e) {
            logger.warn("Exception:\n", e);
        }
    }

    public interface OnResultActionListener {
        void onAction();
    }
}

/*
 * Shows a bottom-anchored dialog that lets the user share a download link through a chooser, copy
 * it to the clipboard, or close the dialog. newInstance stores an InstructionArgs in the
 * fragment's arguments. onCreateDialog reads them back into args, and since DialogFragment builds
 * its dialog before onCreateView, args is set before the click handlers are wired. onResume
 * restyles and resizes the window each time the dialog returns to the foreground.
 */
package com.galsario.remote;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.ui.binding.AddComputerBinding;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AddComputerDialogFragment extends DialogFragment {
    private final Logger logger = LoggerFactory.getLogger("ST-View");

    public AddComputerDialogFragment() {
        super();
    }

    public static final String TAG = "AddComputerFragment";

    private AddComputerBinding binding;

    /**
     * Does nothing when the fragment has no activity. Otherwise it sets full width, 57.5% of the
     * default display height, bottom gravity, the bottom-dialog animation and the background
     * colour. Any exception, such as requireDialog finding no dialog, is logged and not rethrown.
     */
    private void adjustWindowSize() {
        if (null != getActivity()) {
            try {
                final Window window = requireDialog().getWindow();
                final WindowManager.LayoutParams layoutParams = window.getAttributes();
                layoutParams.windowAnimations = com.galsario.remote.R.style.BottomDialogAnimation;
                layoutParams.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
                // The cast truncates: on a display 2000 pixels tall, 0.575 × 2000 = 1150.0 gives a
                // height of 1150.
                layoutParams.height = (int) (0.575F * (getActivity().getWindowManager().getDefaultDisplay().getHeight()));
                layoutParams.gravity = Gravity.BOTTOM;
                window.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.add_computer_dialog_background)));
                window.setAttributes(layoutParams);
            } catch (Exception e) {
                logger.error("adjustFragmentSize exception:\n", e);
            }
        }
    }

    /**
     * Serializable so it can be put in a Bundle. saveTo and fromBundle both use the class's
     * canonical name as the key, so they must stay in step.
     */
    public static class InstructionArgs implements Serializable {
        public final String link;

        public InstructionArgs(String link) {
            this.link = link;
            // Only null is rejected; an empty link still passes.
            if (null == this.link) {
                throw new IllegalArgumentException("Instruction link should not be empty");
            }
        }

        public static InstructionArgs fromBundle(@NonNull Bundle bundle) {
            // Yields null when the bundle holds nothing under that key.
            return (InstructionArgs) bundle.getSerializable(InstructionArgs.class.getCanonicalName());
        }

        public void saveTo(@NonNull Bundle outState) {
            outState.putSerializable(InstructionArgs.class.getCanonicalName(), this);
        }
    }

    private InstructionArgs args;

    /**
     * The arguments are attached before the fragment is shown, so readArguments finds them from
     * onCreateDialog.
     */
    public static Fragment newInstance(@NonNull InstructionArgs args) {
        final Fragment fragment = new AddComputerDialogFragment();
        final Bundle bundle = new Bundle();
        args.saveTo(bundle);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void readArguments(Bundle savedInstanceState) {
        // With no bundle, args keeps its current value.
        if (savedInstanceState == null) return;
        args = InstructionArgs.fromBundle(savedInstanceState);
    }

    private void shareDownloadLink(String downloadLink) {

        final String appName = getString(R.string.app_name);
        // The link fills the share text's format placeholder, and the app name fills the chooser
        // title and the subject.
        final String shareText = String.format(getString(R.string.share_computer_instruction_text), downloadLink);
        final String title = String.format(getString(R.string.share_computer_instruction_chooser_title), appName);
        final Intent intentShareLink = new Intent(Intent.ACTION_SEND);
        intentShareLink.setType("text/plain");
        intentShareLink.putExtra(Intent.EXTRA_SUBJECT, String.format(getString(R.string.share_computer_instruction_subject), appName));
        intentShareLink.putExtra(Intent.EXTRA_TEXT, shareText);

        intentShareLink.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intentShareLink.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        try {
            // Wrapped in a chooser; an ActivityNotFoundException is logged as a warning instead of
            // escaping.
            startActivity(Intent.createChooser(intentShareLink, title));
        } catch (ActivityNotFoundException err) {
            logger.warn("shareDownloadLink exception:\n", err);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = AddComputerBinding.inflate(inflater, container, false);
        // Both handlers read args.link at click time, so they use the value loaded in
        // onCreateDialog.
        binding.shareBtn.setOnClickListener(view -> shareDownloadLink(args.link));
        binding.copyBtn.setOnClickListener(view -> {
            try {
                final ClipboardManager clipboard = (ClipboardManager) requireContext().getSystemService(Context.CLIPBOARD_SERVICE);
                // "DownloadLink" is only the clip's label; any failure while copying or showing
                // the toast is logged.
                final ClipData clip = ClipData.newPlainText("DownloadLink", args.link);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(requireContext(), R.string.download_link_copied, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                logger.error("DownloadLink copy failed, exception:\n", e);
            }
        });
        binding.close.setOnClickListener(view -> dismiss());
        return binding.getRoot();
    }

    @Override
    public @NonNull
    Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Reads from getArguments() rather than savedInstanceState, so a recreated dialog gets the
        // link that newInstance stored.
        readArguments(getArguments());
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the window settings are reapplied after the app comes back from
        // the background.
        adjustWindowSize();
    }
}

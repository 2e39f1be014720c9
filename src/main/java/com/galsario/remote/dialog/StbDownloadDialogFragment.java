/*
 * Shows download progress as a bar and a percentage, with a cancel button. Callers create it with
 * newInstance, register a CancelListener, and push values through setProgress, which stores the
 * value and posts the view update to the main looper. onStart sizes the window to ninety percent
 * of the screen width and blocks cancel on outside touch. onDismiss drops queued updates.
 */
package com.galsario.remote.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import app.ui.binding.ProgressDialogBinding;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StbDownloadDialogFragment extends DialogFragment {

    public static final String TAG = "ProgressDialogFragment_STB_DOWNLOAD";

    private static final Logger logger = LoggerFactory.getLogger("ST-Remote");

    private ProgressDialogBinding binding;

    /**
     * Last value given to setProgress. Posted updates read it when they run, so rapid calls may
     * draw only the newest value.
     */
    private int progress = 0;

    private CancelListener cancelListener;

    private Handler handler = new Handler(Looper.getMainLooper());

    public interface CancelListener {
        void onCancel();
    }

    public static StbDownloadDialogFragment newInstance() {
        return new StbDownloadDialogFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = ProgressDialogBinding.inflate(getLayoutInflater(), null, false);
        // The listener is notified before the dialog is dismissed.
        binding.cancelButton.setOnClickListener((v) -> {
            if (cancelListener != null) {
                cancelListener.onCancel();
            }
            dismiss();
        });

        return binding.getRoot();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    public void setCancelListener(CancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        updateProgress();
    }

    private void updateProgress() {
        // Skips drawing while detached. The value still stays in progress, but nothing redraws it
        // until the next call.
        if (getActivity() == null) {
            return;
        }
        handler.post(() -> {
            binding.progressBar.setProgress(progress);
            binding.progressTextView.setText(progress + "%");
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() == null || getDialog().getWindow() == null) {
            return;
        }

        getDialog().setCanceledOnTouchOutside(false);

        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.90);
        getDialog().getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);

        // Clears queued updates so none of them touch the views after dismissal.
        handler.removeCallbacksAndMessages(null);
    }
}

/*
 * Shows one ChatMessage's title and content in an AlertDialog built around an inflated layout,
 * whose close button dismisses it. The message comes from the arguments under the key equal to
 * ChatMessage's simple class name.
 */
package com.galsario.remote.dialog.servicedesk;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.galsario.remote.servicedesk.ChatMessage;

import app.ui.binding.DialogContentBinding;

public class ShowCommentDialog extends DialogFragment {
    public static String TAG = "ShowCommentDialog";


    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        DialogContentBinding binding = DialogContentBinding.inflate(getLayoutInflater());
        Dialog dialog = new AlertDialog.Builder(getContext()).setView(binding.getRoot())
                .create();
        binding.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // With no arguments or no message under that key, title and content keep what the layout
        // defines.
        if (getArguments() != null) {
            ChatMessage message = (ChatMessage) getArguments().getSerializable(ChatMessage.class.getSimpleName());

            if (message != null) {
                binding.title.setText(message.title);
                binding.content.setText(message.content);
            }
        }
        return dialog;
    }
}

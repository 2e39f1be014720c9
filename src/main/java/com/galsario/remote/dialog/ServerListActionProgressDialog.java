/*
 * A frameless dialog fragment whose only content is an inflated progress panel. The user cannot
 * dismiss it, so whatever shows it must also dismiss it.
 */
package com.galsario.remote.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.galsario.remote.R;
import app.ui.binding.ProgressPanelBinding;

public class ServerListActionProgressDialog extends DialogFragment {

    public final static String TAG = "ServerListActionProgressDialog";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.progress_dialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Back presses and outside taps are ignored while it is shown. The binding is not kept
        // because the panel has no controls to update.
        setCancelable(false);
        return ProgressPanelBinding.inflate(inflater, null, false).getRoot();
    }
}

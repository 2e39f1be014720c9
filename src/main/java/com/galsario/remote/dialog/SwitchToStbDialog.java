/*
 * Asks the user whether to continue or open the business variant, and passes the choice to a
 * listener the caller must set. onCreateView inflates the buttons and picks the open-button label
 * by whether the running app is the business package. onStart blocks outside-touch cancelling,
 * sizes the window and sends cancellation to the listener. Button clicks only call the listener
 * and never dismiss the dialog, so the listener has to do that.
 */
package com.galsario.remote.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import app.ui.binding.DialogMessageBinding;

import com.galsario.remote.R;
import com.galsario.remote.utils.PackageUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SwitchToStbDialog extends DialogFragment implements View.OnClickListener {
    public static final String SWITCH_TAG = "SwitchToSTBDialog";

    private DialogMessageBinding binding;
    private SwitchToStbListener listener;
    private final static String BUSINESS_PACKAGE = "com.galsario.remote.business";
    private static final Logger LOG = LoggerFactory.getLogger("ST-Remote");

    public interface SwitchToStbListener {
        void onContinue();

        void onOpenBusiness();

        void onCancel();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DialogMessageBinding.inflate(getLayoutInflater(),null,false);
        // The label depends on PackageUtils.isBusinessPackage for the current context, so the same
        // button reads differently in each app.
        binding.btnOpenBusiness.setText(getString(PackageUtils.isBusinessPackage(getContext()) ? R.string.SWITCH_TO_STB_BUSINESS_LABEL : R.string.SWITCH_TO_STB_LABEL));
        binding.btnOpenBusiness.setOnClickListener(this);
        binding.btnContinue.setOnClickListener(this);
        return binding.getRoot();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    public void setListener(SwitchToStbListener listener) {
        this.listener = listener;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Without a dialog or window, for example when the fragment is embedded, none of the
        // window setup applies.
        if (getDialog() == null || getDialog().getWindow() == null) {
            return;
        }
        getDialog().setCanceledOnTouchOutside(false);
        // Width is 90% of the screen width, truncated to int; for example 1080 px gives 972 px,
        // and the height wraps the content.
        getDialog().getWindow().setLayout((int) (getResources().getDisplayMetrics().widthPixels * 0.9), WindowManager.LayoutParams.WRAP_CONTENT);
        // Reinstalled on every onStart; cancelling by back press reaches listener.onCancel only if
        // a listener is set by then.
        getDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; with no listener set, both buttons do nothing.
        int id = v.getId();
        if (id == R.id.BTN_OPEN_BUSINESS) {
            if (listener != null) {
                listener.onOpenBusiness();
            }
        } else if (id == R.id.BTN_CONTINUE) {
            if (listener != null) {
                listener.onContinue();
            }
        }

    }

}

/*
 * Base dialog fragment that inflates the BottomContainerBinding layout and, once started, pins its
 * window to the bottom of the screen at full width with a transparent background and a custom
 * window animation. It keeps its child fragment manager and binding in protected fields, which
 * classes extending it can use.
 */
package com.galsario.remote.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.galsario.remote.R;
import app.ui.binding.BottomContainerBinding;

public class BottomDialog extends DialogFragment {
    protected FragmentManager fragmentManager;

    protected BottomContainerBinding binding;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The child manager places fragments inside this dialog's own view rather than in the host
        // activity.
        fragmentManager = getChildFragmentManager();
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = BottomContainerBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Window settings are applied in onStart because the dialog and its window exist by then;
        // getDialog() is non-null only when the fragment is shown as a dialog.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setWindowAnimations(R.style.WINDOW_ANIMATION);
    }
}

/*
 * Shows a caller-supplied WebView inside a card-shaped dialog sized to nearly fill the screen. The
 * caller hands the WebView over with setWebView before the view is created. onViewCreated adds it
 * to the card root and onDestroyView removes it, so the same WebView can be attached again when
 * the view is rebuilt.
 */
package com.galsario.remote.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import app.ui.binding.CardBinding;

import com.galsario.remote.service.message.ServiceMessage;
import com.galsario.remote.utils.ViewUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PopupMessageDialog extends DialogFragment {
    public static final String TAG = "PopupMessageDialog";
    public static final String MESSAGE_KEY = "message";
    private static final String                   CLOSE_ACTION = "close";
    private static final String                   SHOW_ACTION = "show";
    private CardBinding                           binding;
    private ServiceMessage                        message;
    private WebView                               webView;
    private final Logger log = LoggerFactory.getLogger("ST-Popup");

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = CardBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (webView != null) {
            // A view can have only one parent, so detaching it here lets a later onViewCreated add
            // the same WebView again.
            binding.getRoot().removeView(webView);
        }
    }

    public void setWebView(WebView webView) {
        this.webView = webView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        Size size = ViewUtils.getScreenSize(getContext());
        // Leaves a 12dp margin on each side; the height also subtracts the status bar, the
        // navigation bar and two 56dp bands. If 12dp is 36px and 56dp is 168px, a 1080×2400 screen
        // with a 72px status bar and a 144px navigation bar gives width 1008 and height
        // 2400−72−72−144−336 = 1776.
        params.width = size.getWidth() - 2 * ViewUtils.dpToPx(getContext(), 12.0F);
        params.height = size.getHeight() - 2 * ViewUtils.dpToPx(getContext(), 12.0F) - ViewUtils.getStatusBarHeight(getContext()) -
                ViewUtils.getNavigationBarHeight(getContext()) - 2 * ViewUtils.dpToPx(getContext(), 56);
        window.setAttributes(params);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (webView != null) {
            // Fills the card root in both directions.
            binding.getRoot().addView(webView,  new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }
}

/*
 * A KeyboardView that, when measured, always takes the full display width and either a height set
 * by the caller or the height the base KeyboardView measured. setHeight only takes effect on the
 * next measure pass, which refreshLayout requests. The width and preference setters only store
 * values: the width is handed back by getAvailableWidth and is not used when measuring.
 */
package com.galsario.remote.keyboard.mvp.view.impl;

import android.app.Activity;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;

import com.galsario.remote.keyboard.mvp.model.KeyboardPreference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MyKeyBoardView extends KeyboardView {
    private final Logger logger = LoggerFactory.getLogger("ST-Keyboard");
    private int width;
    private int height;
    private KeyboardPreference keyboardPref;

    public MyKeyBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /** Width in pixels the keys were laid out for. */
    public void setWidth(int width) {
        this.width = width;
    }

    public int getAvailableWidth() {
        return width;
    }

    public int getAvailableHeight() {
        return height;
    }

    public void setKbdPref(KeyboardPreference pref) {
        keyboardPref = pref;
    }

    public void refreshLayout() {
        requestLayout();
    }

    /**
     * 确定键盘的宽高
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Display mDisplay;
        DisplayMetrics metric = new DisplayMetrics();
        // The cast requires the view to be inflated with an Activity context; any other context
        // throws ClassCastException here.
        mDisplay = ((Activity) getContext()).getWindowManager()
                .getDefaultDisplay();
        mDisplay.getMetrics(metric);

        int nwidth = metric.widthPixels;
        super.onMeasure(nwidth, 0);
        // With height 0 the base view's measured height is kept; after setHeight(400) on a
        // 1080-pixel-wide display the view measures 1080 by 400.
        setMeasuredDimension(nwidth, height != 0 ? height : getMeasuredHeight());// 设置键盘的高
    }

    @Override
    public void setKeyboard(Keyboard keyboard) {
        super.setKeyboard(keyboard);
    }

}

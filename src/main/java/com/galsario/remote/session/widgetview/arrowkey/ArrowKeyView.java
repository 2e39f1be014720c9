/*
 * Inflates a four-button arrow pad and turns touches on its buttons into D-pad key events sent
 * through an InputSender, repeating while a button is held. onTouch maps the touched view id to a
 * key code and sends one down/up pair at once. It then schedules a shared KeyRepeatRunnable on a
 * main-thread handler after the system key repeat timeout. The runnable sends a pair and reposts
 * itself every key repeat delay until release, cancel or detach removes it.
 */
package com.galsario.remote.session.widgetview.arrowkey;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import com.galsario.remote.session.input.InputSender;
import com.galsario.remote.session.input.key.KeyInputEvent;

import databinding.ArrowKeyLayoutBinding;

import com.galsario.remote.R;

import java.lang.ref.WeakReference;

public class ArrowKeyView extends RelativeLayout implements View.OnTouchListener {
    /**
     * Timings are the platform ViewConfiguration defaults; the main looper puts repeats on the UI
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final long keyRepeatDelay = ViewConfiguration.getKeyRepeatDelay();
    private final long keyRepeatTimeout = ViewConfiguration.getKeyRepeatTimeout();
    private final ArrowKeyLayoutBinding binding;
    private Runnable pendingRepeat;
    private final InputSender keyListener;

    public ArrowKeyView(Context context) {
        this(context, null);
    }

    public ArrowKeyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public ArrowKeyView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, null);
    }

    /**
     * The binding inflates its layout straight into this view before the sender is stored.
     */
    public ArrowKeyView(Context context, AttributeSet attrs, int defStyleAttr, InputSender keyListener) {
        super(context, attrs, defStyleAttr);

        binding = ArrowKeyLayoutBinding.inflate(LayoutInflater.from(context), this, true);

        this.keyListener = keyListener;
    }

    /**
     * Holds the view weakly so a pending post does not keep it alive. keyCode is mutable so one
     * instance can serve whichever button is pressed next.
     */
    private static class KeyRepeatRunnable implements Runnable {
        private int keyCode;
        private final int repeatCount;
        private final WeakReference<ArrowKeyView> owner;

        public KeyRepeatRunnable(ArrowKeyView owner, int keyCode, int repeatCount) {
            this.keyCode = keyCode;
            this.repeatCount = repeatCount;
            this.owner = new WeakReference<ArrowKeyView>(owner);
        }

        @Override
        public void run() {
            // Once the view is collected, the runnable stops without reposting.
            ArrowKeyView owner = this.owner.get();
            if (null == owner) {
                return;
            }

            owner.sendKey(keyCode, repeatCount);
            // Reposting keeps the repeat going until removeCallbacks is called.
            owner.handler.postDelayed(this, owner.keyRepeatDelay);
        }
    }

    /**
     * Both events come from the same ACTION_DOWN KeyEvent and differ only in the builder action
     * (0, then 1). Each iteration sends one down then one up, so repeatCount 1 gives exactly one
     * press.
     */
    private void sendKey(int code, int repeatCount) {
        KeyEvent downEvent = new KeyEvent(KeyEvent.ACTION_DOWN, code);

        KeyInputEvent down = new KeyInputEvent.KeyInputEventBuilder(downEvent, false)
                .setAction(0)
                .build();
        KeyInputEvent up = new KeyInputEvent.KeyInputEventBuilder(downEvent, false)
                .setAction(1)
                .build();
        for (int i = 0; i < repeatCount; i++) {
            keyListener.send(down);
            keyListener.send(up);
        }
    }

    public void bindTouchListeners() {
        binding.arrowUp.setOnTouchListener(this);
        binding.arrowLeft.setOnTouchListener(this);
        binding.arrowDown.setOnTouchListener(this);
        binding.arrowRight.setOnTouchListener(this);
    }

    /**
     * Only clears clickability; the listeners from bindTouchListeners still get touches.
     */
    public void disableButtonClicks() {
        binding.arrowUp.setClickable(false);
        binding.arrowLeft.setClickable(false);
        binding.arrowDown.setClickable(false);
        binding.arrowRight.setClickable(false);

    }

    /**
     * Cancels any scheduled repeat so keys stop once the pad leaves the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (pendingRepeat != null) {
            handler.removeCallbacks(pendingRepeat);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        int keyCode;
        int id = view.getId();

        if (id == R.id.arrow_up) {
            keyCode = KeyEvent.KEYCODE_DPAD_UP;
        } else if (id == R.id.arrow_left) {
            keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
        } else if (id == R.id.arrow_down) {
            keyCode = KeyEvent.KEYCODE_DPAD_DOWN;
        } else if (id == R.id.arrow_right) {
            keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
        } else {
            return false;
        }

        // Holding Up sends one press now, then, after keyRepeatTimeout, one press every
        // keyRepeatDelay.
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                view.setPressed(true);
                sendKey(keyCode, 1);

                if (pendingRepeat != null) {
                    handler.removeCallbacks(pendingRepeat);
                    ((KeyRepeatRunnable) pendingRepeat).keyCode = keyCode;
                } else {
                    pendingRepeat = new KeyRepeatRunnable(ArrowKeyView.this, keyCode, 1);
                }

                handler.postDelayed(pendingRepeat, keyRepeatTimeout);
                return true;
            }
            // No extra key is sent here, because each press already carried its own up event.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                view.setPressed(false);
                if (pendingRepeat != null) {
                    handler.removeCallbacks(pendingRepeat);
                }
                return true;
            }
        }
        // Other actions, such as ACTION_MOVE, are not consumed.
        return false;
    }
}

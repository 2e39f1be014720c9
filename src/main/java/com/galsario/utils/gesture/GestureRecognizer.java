/*
 * Turns raw two-pointer touch events into pinch, scroll or rotate callbacks. onTouchEvent stores
 * start values when the second finger lands, classifies the gesture on the first move past a
 * threshold, then locks that class and feeds per-move changes through dispatch. The first finger
 * to lift ends tracking in finish, which puts the matching end callback into pendingUpAction for
 * the caller to run. All geometry comes from pointers 0 and 1 only.
 */
package com.galsario.utils.gesture;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.annotation.Nullable;

/**
 * Two-finger gestures: once the fingers move past the touch slop, the gesture is classified as a
 * pinch (span changes), a scroll (both fingers travel) or a rotation (the angle turns), and the
 * matching listener is fed until a finger lifts. The end callback then waits in pendingUpAction for
 * the last finger's up.
 */
public class GestureRecognizer {
    public enum GestureDirection {
        UP,
        DOWN,
        LEFT,
        RIGHT,
        UNKNOWN
    }

    public static final int GESTURE_NONE = 0;
    public static final int GESTURE_PINCH = 1;
    public static final int GESTURE_SCROLL = 2;
    public static final int GESTURE_ROTATE = 3;

    private static final float ROTATE_SLOP_DEGREES = 15f;

    public interface PinchListener {
        void onPinch(MotionEvent event, float scale, float focusX, float focusY);

        void onPinchEnd(MotionEvent event);
    }

    public interface ScrollListener {
        void onScrollBegin(MotionEvent event);

        void onScroll(MotionEvent event, float distanceX, float distanceY, GestureDirection direction);

        void onScrollEnd(MotionEvent event);
    }

    public interface RotateListener {
        void onRotate(MotionEvent event, float degrees, float focusX, float focusY);
    }

    public interface ClassifierListener {
        void onClassified(int gesture);
    }

    /** Set when a two-finger gesture ends; the caller runs it on the last finger's up. */
    @Nullable
    public Runnable pendingUpAction;

    /**
     * Scaled touch slop in pixels; it bounds both the span change for a pinch and the focus travel
     * for a scroll.
     */
    private final int touchSlop;
    private PinchListener pinchListener;
    private PinchListener pinchEndListener;
    private ScrollListener scrollListener;
    private ScrollListener scrollEndListener;
    private RotateListener rotateListener;
    private ClassifierListener classifierListener;

    /**
     * gesture stays GESTURE_NONE until classify picks a class and then keeps it until finish;
     * tracking is true from the two-finger down until the first up.
     */
    private int gesture = GESTURE_NONE;
    private boolean tracking;
    private float startSpan, startAngle, startFocusX, startFocusY;
    private float lastSpan, lastAngle, lastFocusX, lastFocusY;

    public GestureRecognizer(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public boolean onTouchEvent(MotionEvent event) {
        // Events with fewer than two pointers are not consumed and change no state.
        if (event.getPointerCount() < 2) {
            return false;
        }
        // Fingers at (0,0) and (300,400) give focus (150,200), span 500 and an angle of about
        // 53.13 degrees.
        final float fx = (event.getX(0) + event.getX(1)) / 2f;
        final float fy = (event.getY(0) + event.getY(1)) / 2f;
        final float span = (float) Math.hypot(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
        final float angle = (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                // A third finger landing while tracking keeps the start values, so classification
                // still measures from the two-finger start.
                if (!tracking) {
                    tracking = true;
                    gesture = GESTURE_NONE;
                    startSpan = lastSpan = span;
                    startAngle = lastAngle = angle;
                    startFocusX = lastFocusX = fx;
                    startFocusY = lastFocusY = fy;
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!tracking) {
                    return false;
                }
                if (gesture == GESTURE_NONE) {
                    // Classification happens once; onClassified and onScrollBegin run on the move
                    // that crosses a threshold, and that same move is dispatched right after.
                    gesture = classify(span, angle, fx, fy);
                    if (gesture == GESTURE_NONE) {
                        return true;
                    }
                    if (classifierListener != null) {
                        classifierListener.onClassified(gesture);
                    }
                    if (gesture == GESTURE_SCROLL && scrollListener != null) {
                        scrollListener.onScrollBegin(event);
                    }
                }
                dispatch(event, span, angle, fx, fy);
                // Last values are updated after dispatch because each callback reports the change
                // since the previous move, not since the start.
                lastSpan = span;
                lastAngle = angle;
                lastFocusX = fx;
                lastFocusY = fy;
                return true;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (tracking) {
                    finish(event);
                }
                return true;
            default:
                return false;
        }
    }

    private int classify(float span, float angle, float fx, float fy) {
        // Checks run in the order pinch, scroll, rotate, so a move that both changes the span and
        // travels counts as a pinch. With a slop of 24, a span going from 500 to 530 is a pinch.
        if (Math.abs(span - startSpan) > touchSlop) {
            return GESTURE_PINCH;
        }
        if (Math.hypot(fx - startFocusX, fy - startFocusY) > touchSlop) {
            return GESTURE_SCROLL;
        }
        if (Math.abs(normalize(angle - startAngle)) > ROTATE_SLOP_DEGREES) {
            return GESTURE_ROTATE;
        }
        return GESTURE_NONE;
    }

    private void dispatch(MotionEvent event, float span, float angle, float fx, float fy) {
        switch (gesture) {
            case GESTURE_PINCH:
                // scale is relative to the previous move, so 530 over 500 gives 1.06; a lastSpan
                // of 0, with both fingers on one point, skips the call instead of dividing by
                // zero.
                if (pinchListener != null && lastSpan > 0) {
                    pinchListener.onPinch(event, span / lastSpan, fx, fy);
                }
                break;
            case GESTURE_SCROLL:
                // The y change is flipped for the direction because screen y grows downward: a
                // focus moving from (100,200) to (103,190) gives distances -3 and 10 and direction
                // UP.
                if (scrollListener != null) {
                    // Distances run opposite to the finger movement, the direction follows it.
                    scrollListener.onScroll(event, lastFocusX - fx, lastFocusY - fy, directionOf(fx - lastFocusX, lastFocusY - fy));
                }
                break;
            case GESTURE_ROTATE:
                if (rotateListener != null) {
                    rotateListener.onRotate(event, normalize(angle - lastAngle), fx, fy);
                }
                break;
            default:
                break;
        }
    }

    private void finish(MotionEvent event) {
        tracking = false;
        final int ended = gesture;
        gesture = GESTURE_NONE;
        // The event is copied because the framework reuses the passed MotionEvent once dispatch
        // returns; the copy is recycled by the runnable after the end callback, or at once when no
        // end callback applies.
        final MotionEvent last = MotionEvent.obtain(event);
        if (ended == GESTURE_PINCH && pinchEndListener != null) {
            final PinchListener l = pinchEndListener;
            // End callbacks go to pinchEndListener and scrollEndListener, not to the listeners
            // that got the moves, and a rotation has no end callback. finish only assigns
            // pendingUpAction, so running and clearing it is up to the caller.
            pendingUpAction = () -> {
                l.onPinchEnd(last);
                last.recycle();
            };
        } else if (ended == GESTURE_SCROLL && scrollEndListener != null) {
            final ScrollListener l = scrollEndListener;
            pendingUpAction = () -> {
                l.onScrollEnd(last);
                last.recycle();
            };
        } else {
            last.recycle();
        }
    }

    /**
     * Wraps an angle difference into -180 to 180: going from 170 to -170 degrees gives -340, which
     * becomes 20, so crossing the atan2 seam counts as a small turn.
     */
    private static float normalize(float degrees) {
        while (degrees > 180f) degrees -= 360f;
        while (degrees < -180f) degrees += 360f;
        return degrees;
    }

    /** The larger axis wins, ties going to vertical; positive y is UP, positive x RIGHT. */
    static GestureDirection directionOf(float dx, float dy) {
        if (dx == 0f && dy == 0f) {
            return GestureDirection.UNKNOWN;
        }
        if (Math.abs(dy) >= Math.abs(dx)) {
            return dy >= 0 ? GestureDirection.UP : GestureDirection.DOWN;
        }
        return dx >= 0 ? GestureDirection.RIGHT : GestureDirection.LEFT;
    }

    public PinchListener getPinchListener() {
        return pinchListener;
    }

    public ScrollListener getScrollListener() {
        return scrollListener;
    }

    public void setPinchListener(PinchListener listener) {
        pinchListener = listener;
    }

    public void setPinchEndListener(PinchListener listener) {
        pinchEndListener = listener;
    }

    public void setScrollListener(ScrollListener listener) {
        scrollListener = listener;
    }

    public void setScrollEndListener(ScrollListener listener) {
        scrollEndListener = listener;
    }

    public void setRotateListener(RotateListener listener) {
        rotateListener = listener;
    }

    public void setClassifierListener(ClassifierListener listener) {
        classifierListener = listener;
    }
}

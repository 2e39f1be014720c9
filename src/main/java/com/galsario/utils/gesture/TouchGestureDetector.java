/*
 * Turns a view's raw MotionEvent stream into tap, long-press, double-tap, combo-tap, tap-move and
 * fling callbacks, and hands multi-pointer sequences to a GestureRecognizer for pinch, scroll and
 * rotate handling. onTouch drives a TouchState machine. A down starts TAP_DOWN, or DOUBLE_TAP_DOWN
 * or COMBO_TAP_DOWN when it lands soon enough after, and close enough to, the previous down. Moves
 * past the touch slop switch to the matching move state, and the up reports the end of whatever
 * state is current. Timed decisions go through a Handler: one delayed message confirms a single
 * tap once no further tap arrives, and another fires the long press. Both run on the handler's
 * looper and share downEvent, tapCount and the tapPending and longPressed flags with onTouch.
 */
package com.galsario.utils.gesture;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TouchGestureDetector implements View.OnTouchListener {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Gesture");

    /**
     * Platform timing constants, read once at class load. TAP_TIMEOUT plus LONG_PRESS_TIMEOUT
     * delays the long press. DOUBLE_TAP_TIMEOUT bounds both the gap between successive downs and
     * the wait before a single tap is confirmed.
     */
    private static final int LONG_PRESS_TIMEOUT = ViewConfiguration.getLongPressTimeout();
    private static final int TAP_TIMEOUT = ViewConfiguration.getTapTimeout();
    private static final int DOUBLE_TAP_TIMEOUT = ViewConfiguration.getDoubleTapTimeout();
    // handler message ids: FLAG_NONE fires the long press, FLAG_SET confirms a single tap
    private static final int FLAG_NONE = 0;
    private static final int FLAG_SET = 1;
    /**
     * Slops are in display-scaled pixels. The touch and double-tap slops are stored squared so
     * distance checks compare squared lengths without a square root; all are filled in initSlops.
     */
    private int edgeSlop;
    private int touchSlopSquare;
    private int doubleTapSlopSquare;
    /**
     * Fling thresholds in pixels per second: the max caps the velocity computed on up, and either
     * axis must exceed the min for a fling.
     */
    private int minFlingVelocity;
    private int maxFlingVelocity;
    /**
     * longPressEnabled gates only the scheduling of the long press. With flingEnabled off, a fast
     * tap-move still ends with onTapMoveEnd. With edgeGestureEnabled off, tap-move callbacks are
     * suppressed for touches that began in the top or bottom edge band.
     */
    private boolean longPressEnabled = true;
    private boolean flingEnabled = false;
    private boolean edgeGestureEnabled = true;

    /**
     * Set once a second pointer appears while a down state is active, and kept until up or cancel,
     * so later multi-pointer events keep going to the recognizer.
     */
    private boolean multiTouch = false;

    /**
     * tapPending is true from a down until its up, and the single-tap confirmation fires only when
     * it is false, that is, after the finger has lifted.
     */
    private boolean tapPending = false;
    /**
     * longPressed makes moves return early and the up skip its end callbacks after a long press
     * fired.
     */
    private boolean longPressed = false;
    private boolean startedAtEdge = false;

    /**
     * Position of the previous event, so move callbacks get the step since the last event rather
     * than the total offset from the down.
     */
    private float lastX;
    private float lastY;

    /**
     * Taps in the current run: set to 1 after a plain down when gestureListener is set, and raised
     * by each down that isDoubleTap accepts.
     */
    private int tapCount;

    /**
     * Owned copies made with MotionEvent.obtain and recycled before being replaced: downEvent is
     * the latest down, previousUpEvent the latest up.
     */
    private MotionEvent downEvent;
    private MotionEvent previousUpEvent;

    /**
     * Created lazily on the first event and fed every event, so the up can compute the tap-move
     * velocity.
     */
    private VelocityTracker velocityTracker;

    /**
     * Delivers FLAG_SET and FLAG_NONE to messageCallback on the looper chosen at construction.
     */
    private final Handler handler;
    private final GestureRecognizer recognizer;

    /**
     * Separate slots let long press and tap-move go to other receivers than taps;
     * setGestureListener fills all three at once.
     */
    private GestureListener longPressListener;
    private GestureListener tapMoveListener;

    private GestureListener gestureListener;

    private DoubleTapListener doubleTapListener;
    private DoubleTapListener doubleTapMoveListener;

    private ComboTapListener comboTapListener;

    /**
     * Current phase of the gesture: starts DEFAULT and returns to it on up, on cancel and when
     * multi-touch takes over.
     */
    private TouchState state = TouchState.DEFAULT;

    /**
     * Only writes the field and fires no callback on a change, so callers dispatch listener events
     * themselves.
     */
    private void setState(TouchState state) {
        if (this.state != state) {
            this.state = state;
        }
    }

    /**
     * Cancels both pending messages so no single tap or long press fires for the abandoned
     * sequence, then drops to DEFAULT. tapCount, downEvent and previousUpEvent are left as they
     * are.
     */
    private void resetState() {
        handler.removeMessages(FLAG_SET);
        handler.removeMessages(FLAG_NONE);
        tapPending = false;
        this.state = TouchState.DEFAULT;
        longPressed = false;
    }

    /**
     * Callbacks for one-finger gestures; the detector discards every boolean these return.
     */
    public interface GestureListener {
        boolean onSingleTapConfirmed(MotionEvent e);

        boolean onTapUp(MotionEvent e);

        boolean onTapMove(MotionEvent e, float distanceX, float distanceY);

        boolean onTapDown(MotionEvent e);

        boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);

        boolean onTapMoveStart(MotionEvent e);

        boolean onTapMoveEnd(MotionEvent e);

        boolean onLongPress(MotionEvent e);
    }

    /**
     * Callbacks for a second tap that isDoubleTap accepted, and for dragging during that second
     * press.
     */
    public interface DoubleTapListener {
        boolean onDoubleTapMoveStart(MotionEvent e);

        boolean onDoubleTapDown(MotionEvent e);

        boolean onDoubleTapUp(MotionEvent e);

        boolean onDoubleTapMove(MotionEvent e, float distanceX, float distanceY);

        boolean onDoubleTapMoveEnd(MotionEvent e);
    }

    /**
     * Callbacks for the third and later taps of a run, where count runs from 3 up to
     * getMaxTapCount. The maximum is read on each such down, both to cap dispatch and to decide
     * whether to keep waiting for another tap.
     */
    public interface ComboTapListener {
        int getMaxTapCount();

        boolean onComboTapDown(MotionEvent e, int count);

        boolean onComboTapMoveStart(MotionEvent e, int count);

        boolean onComboTapMove(MotionEvent e, int count, float distanceX, float distanceY);

        boolean onComboTapMoveEnd(MotionEvent e, int count);

        boolean onComboTapUp(MotionEvent e, int count);
    }

    /**
     * No-op base so callers override only what they need; every method returns false.
     */
    public static class DoubleTapAdapter implements DoubleTapListener {
        @Override
        public boolean onDoubleTapMoveStart(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onDoubleTapDown(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onDoubleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onDoubleTapMove(MotionEvent e, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public boolean onDoubleTapMoveEnd(MotionEvent e) {
            return false;
        }

    }

    /**
     * No-op base allowing combos up to the third tap. With a maximum of 3, the third tap schedules
     * no further wait, so a fourth tap starts a new run.
     */
    public static class ComboTapAdapter implements ComboTapListener {
        @Override
        public int getMaxTapCount() {
            return 3;
        }

        @Override
        public boolean onComboTapDown(MotionEvent e, int count) {
            return false;
        }

        @Override
        public boolean onComboTapMoveStart(MotionEvent e, int count) {
            return false;
        }

        @Override
        public boolean onComboTapMove(MotionEvent e, int count, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public boolean onComboTapMoveEnd(MotionEvent e, int count) {
            return false;
        }

        @Override
        public boolean onComboTapUp(MotionEvent e, int count) {
            return false;
        }
    }

    /**
     * No-op base for GestureListener; every callback returns false.
     */
    public static class GestureAdapter implements GestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onTapMove(MotionEvent e, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public boolean onTapDown(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

        @Override
        public boolean onTapMoveStart(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onTapMoveEnd(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onLongPress(MotionEvent e) {
            return false;
        }
    }

    /**
     * Runs from the FLAG_NONE message. Removing FLAG_SET keeps a held press from also being
     * confirmed as a single tap. The listener receives the stored down event, not a current one.
     */
    private void handleLongPress() {
        longPressed = true;

        handler.removeMessages(FLAG_SET);
        if (longPressListener != null) {
            longPressListener.onLongPress(downEvent);
        }
    }

    /**
     * The DOWN states wait for the finger to pass the touch slop, and the MOVE states deliver drag
     * steps. TAP_SCROLL and TAP_PINCH mark sequences whose up goes to the recognizer's scroll or
     * pinch listener.
     */
    private enum TouchState {
        DEFAULT,
        TAP_DOWN,
        TAP_MOVE,

        DOUBLE_TAP_DOWN,
        DOUBLE_TAP_MOVE,

        COMBO_TAP_DOWN,
        COMBO_TAP_MOVE,

        TAP_SCROLL,
        TAP_PINCH
    }

    private static boolean isZeroMotion(float diffX, float diffY) {
        return diffX == 0 && diffY == 0;
    }

    /**
     * Returns UNKNOWN for no motion. Otherwise the larger axis wins, with ties going to vertical.
     * Positive Y, which points up the screen, maps to UP, and positive X maps to RIGHT.
     */
    private static GestureRecognizer.GestureDirection computeDirection(float diffX, float diffY) {
        // Example: diffX 3, diffY -5 gives 5 >= 3 with negative Y, so DOWN; diffX -6, diffY 2
        // gives LEFT; diffX 4, diffY 4 ties and gives UP.
        if (isZeroMotion(diffX, diffY)) {
            return GestureRecognizer.GestureDirection.UNKNOWN;
        }
        GestureRecognizer.GestureDirection direction = GestureRecognizer.GestureDirection.UNKNOWN;
        if (Math.abs(diffY) >= Math.abs(diffX)) {
            if (diffY >= 0) {
                direction = GestureRecognizer.GestureDirection.UP;
            } else {
                direction = GestureRecognizer.GestureDirection.DOWN;
            }
        } else {
            if (diffX >= 0) {
                direction = GestureRecognizer.GestureDirection.RIGHT;
            } else {
                direction = GestureRecognizer.GestureDirection.LEFT;
            }
        }
        return direction;
    }

    /**
     * Runs on the handler's looper. FLAG_SET confirms a single tap only when the finger has lifted
     * and no later tap raised tapCount; otherwise the message is consumed and dropped. Unknown ids
     * return false so the Handler falls back to its own handleMessage.
     */
    private final Handler.Callback messageCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case FLAG_SET:
                    if (gestureListener != null) {
                        if (!tapPending && tapCount == 1) {
                            gestureListener.onSingleTapConfirmed(downEvent);
                        }
                    }
                    break;
                case FLAG_NONE:
                    handleLongPress();
                    break;
                default:
                    return false;
            }
            return true;
        }
    };

    /**
     * Binds the handler to the calling thread's Looper, so that thread must have one; timed tap
     * and long-press decisions then run on it.
     */
    public TouchGestureDetector(Context context) {
        recognizer = new GestureRecognizer(context);

        handler = new Handler(Looper.myLooper(), messageCallback);

        initSlops(context);
    }

    /**
     * Same setup, but timed decisions run on the given looper.
     */
    public TouchGestureDetector(Context context, Looper looper) {
        recognizer = new GestureRecognizer(context);
        handler = new Handler(looper, messageCallback);

        initSlops(context);
    }

    /**
     * Reads the display-scaled slops and fling velocities for this context; the fling setters may
     * override the velocities later.
     */
    private void initSlops(Context context) {
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        final int touchSlop = configuration.getScaledTouchSlop();
        final int doubleTapSlop = configuration.getScaledDoubleTapSlop();
        this.touchSlopSquare = touchSlop * touchSlop;
        this.doubleTapSlopSquare = doubleTapSlop * doubleTapSlop;
        this.edgeSlop = configuration.getScaledEdgeSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    /**
     * Accepts the new down when it comes within DOUBLE_TAP_TIMEOUT of the previous down (last) and
     * lands within the double-tap slop of it, with positions truncated to ints first. Example: a
     * slop of 100 gives a square of 10000, and a new down 30 px right and 40 px below the old one
     * gives 900 + 1600 = 2500, which passes.
     */
    private boolean isDoubleTap(MotionEvent last, MotionEvent curUp, MotionEvent curDown) {
        if (curDown.getEventTime() - last.getEventTime() > DOUBLE_TAP_TIMEOUT) {
            return false;
        }
        int deltaX = (int) last.getX() - (int) curDown.getX();
        int deltaY = (int) last.getY() - (int) curDown.getY();
        return (deltaX * deltaX + deltaY * deltaY < doubleTapSlopSquare);
    }


    public void setLongPressEnabled(boolean longPressEnabled) {
        this.longPressEnabled = longPressEnabled;
    }


    /**
     * Caps the velocity computed on up, from the next up on.
     */
    public void setMaxFlingVelocity(int maxFlingVelocity) {
        this.maxFlingVelocity = maxFlingVelocity;
    }

    /**
     * An axis must exceed this strictly for an up after tap-move to count as a fling.
     */
    public void setMinFlingVelocity(int minFlingVelocity) {
        this.minFlingVelocity = minFlingVelocity;
    }

    /**
     * These setters pass straight to the recognizer, whose scroll and pinch listeners this class
     * also calls directly for swipe and up events.
     */
    public void setPinchListener(GestureRecognizer.PinchListener listener) {
        recognizer.setPinchListener(listener);
    }

    public void setScrollListener(GestureRecognizer.ScrollListener listener) {
        recognizer.setScrollListener(listener);
    }

    public void setPinchEndListener(GestureRecognizer.PinchListener listener) {
        recognizer.setPinchEndListener(listener);
    }

    public void setRotateListener(GestureRecognizer.RotateListener listener) {
        recognizer.setRotateListener(listener);
    }

    public void setScrollEndListener(GestureRecognizer.ScrollListener listener) {
        recognizer.setScrollEndListener(listener);
    }

    public void setComboTapListener(ComboTapListener listener) {
        comboTapListener = listener;
    }

    public void setDoubleTapMoveListener(DoubleTapListener listener) {
        doubleTapMoveListener = listener;
    }

    public void setDoubleTapListener(DoubleTapListener listener) {
        doubleTapListener = listener;
    }

    public void setTapMoveListener(GestureListener listener) {
        tapMoveListener = listener;
    }

    public void setClassifierListener(GestureRecognizer.ClassifierListener classifierListener) {
        recognizer.setClassifierListener(classifierListener);
    }

    public int getMaxFlingVelocity() {
        return maxFlingVelocity;
    }

    public int getMinFlingVelocity() {
        return minFlingVelocity;
    }

    public void setFlingEnabled(boolean flingEnabled) {
        this.flingEnabled = flingEnabled;
    }

    public void setLongPressListener(GestureListener listener) {
        longPressListener = listener;
    }

    /**
     * Points the tap, tap-move and long-press slots at one listener. Call it before
     * setTapMoveListener or setLongPressListener, since it overwrites their slots.
     */
    public void setGestureListener(GestureListener listener) {
        gestureListener = listener;
        tapMoveListener = listener;
        longPressListener = listener;
    }

    /**
     * Drops every listener here and in the recognizer, but leaves flags, state and queued messages
     * alone. Events keep being tracked, but nothing is reported.
     */
    public void reset() {
        doubleTapListener = null;
        comboTapListener = null;
        doubleTapMoveListener = null;
        gestureListener = null;
        longPressListener = null;
        tapMoveListener = null;
        recognizer.setClassifierListener(null);
        recognizer.setPinchListener(null);
        recognizer.setScrollListener(null);
        recognizer.setPinchEndListener(null);
        recognizer.setScrollEndListener(null);
        recognizer.setRotateListener(null);
    }

    /**
     * Affects only tap-move callbacks of touches that start in the top or bottom band; double-tap
     * and combo moves are reported regardless.
     */
    public void setEdgeGestureEnabled(boolean enabled) {
        edgeGestureEnabled = enabled;
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Always returns true and so consumes the stream, except when a multi-pointer event goes
        // to the recognizer, which then decides the result.
        final int action = event.getActionMasked();

        // Fed every event, including those routed to the recognizer.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }

        velocityTracker.addMovement(event);

        final int pCount = event.getPointerCount();

        // A second pointer during a down state, or any multi-pointer event once multiTouch is set,
        // cancels pending tap and long-press messages and leaves single-finger tracking. A second
        // pointer that arrives during a move state is not handed over here.
        if (pCount > 1 && (multiTouch || state == TouchState.TAP_DOWN || state == TouchState.DOUBLE_TAP_DOWN || state == TouchState.COMBO_TAP_DOWN)) {
            multiTouch = true;
            resetState();
            if (recognizer != null) {
                return recognizer.onTouchEvent(event);
            }

            return false;
        }

        // Cleared here so the next sequence starts single-finger even if this one was multi-touch.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            multiTouch = false;
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                multiTouch = false;

                // Local flag, separate from the field of the same name: it marks a down classified
                // as a two-finger swipe, which skips tap counting.
                boolean tapPending = false;

                // A queued FLAG_SET means the previous tap's wait window is still open, which is
                // the precondition for counting this down as another tap.
                boolean hasDoublePending = handler.hasMessages(FLAG_SET);
                if (hasDoublePending) {
                    // cancel any pending tap confirmation when get new touch down event
                    handler.removeMessages(FLAG_SET);
                }

                // Edge flags start empty and collect each side whose band the down lands in; top
                // and left need only the coordinates, while bottom and right need the view size.
                int edgeFlags = FLAG_NONE;

                if (event.getY() < edgeSlop) {
                    // Top
                    edgeFlags |= MotionEvent.EDGE_TOP;
                }

                if (event.getX() < edgeSlop) {
                    // Left
                    edgeFlags |= MotionEvent.EDGE_LEFT;
                }


                if (v != null) {
                    int height = v.getHeight();
                    int width = v.getWidth();

                    if (height - event.getY() < edgeSlop) {
                        // Bottom
                        edgeFlags |= MotionEvent.EDGE_BOTTOM;
                    }

                    if (width - event.getX() < edgeSlop) {
                        // Right
                        edgeFlags |= MotionEvent.EDGE_RIGHT;
                    }
                }


                // Written onto the event so listeners can read the edge flags.
                event.setEdgeFlags(edgeFlags);

                setState(TouchState.TAP_DOWN);

                // On Android 10 and later, a two-finger swipe arrives classified and starts a
                // scroll instead of a tap.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    if (event.getClassification() == MotionEvent.CLASSIFICATION_TWO_FINGER_SWIPE && recognizer.getScrollListener() != null) {
                        setState(TouchState.TAP_SCROLL);
                        tapPending = true;
                        recognizer.getScrollListener().onScrollBegin(event);
                    }
                }

                if (!tapPending) {
                    // Example: downs at 0, 180 and 350 ms within slop, a 300 ms timeout and both
                    // listeners set. The second down raises tapCount to 2 for onDoubleTapDown and
                    // reopens the window, and the third raises it to 3 for onComboTapDown. A tap
                    // that falls through both branches keeps TAP_DOWN, and the block below
                    // restarts the count at 1 when gestureListener is set.
                    if (hasDoublePending && downEvent != null && previousUpEvent != null && isDoubleTap(downEvent, previousUpEvent, event)) {
                        ++tapCount;
                        if (doubleTapListener != null && 2 == tapCount) {
                            setState(TouchState.DOUBLE_TAP_DOWN);
                            doubleTapListener.onDoubleTapDown(event);

                            if (comboTapListener != null) {
                                // combo-tap is enabled

                                // make sure if there is further tap happened
                                handler.sendEmptyMessageDelayed(FLAG_SET, DOUBLE_TAP_TIMEOUT);
                            }

                        } else if (comboTapListener != null && tapCount >= 3) {
                            // taps after the double tap count as combo taps, up to the listener's maximum
                            if (tapCount <= comboTapListener.getMaxTapCount()) {
                                setState(TouchState.COMBO_TAP_DOWN);
                                comboTapListener.onComboTapDown(event, tapCount);
                                if (tapCount < comboTapListener.getMaxTapCount()) {
                                    // make sure if there is further tap happened
                                    handler.sendEmptyMessageDelayed(FLAG_SET, DOUBLE_TAP_TIMEOUT);
                                }
                            }
                        }
                    } else {
                        // new one touch detect
                        handler.sendEmptyMessageDelayed(FLAG_SET, DOUBLE_TAP_TIMEOUT);
                    }
                }


                // The passed event belongs to the caller, so a copy is kept, and the previous copy
                // is recycled first.
                if (downEvent != null) {
                    downEvent.recycle();
                }

                lastX = event.getX();
                lastY = event.getY();
                this.tapPending = true;
                this.longPressed = false;

                downEvent = MotionEvent.obtain(event);

                // Only top and bottom feed edge suppression; the left and right flags are set on
                // the event but not used here.
                startedAtEdge = (edgeFlags & MotionEvent.EDGE_TOP) > 0 || (edgeFlags & MotionEvent.EDGE_BOTTOM) > 0;

                // Scheduled at an absolute uptime: the down's event time plus the tap and
                // long-press timeouts. Removing first keeps only one long press queued.
                if (longPressEnabled) {
                    handler.removeMessages(FLAG_NONE);
                    handler.sendEmptyMessageAtTime(FLAG_NONE,
                            downEvent.getEventTime() + TAP_TIMEOUT + LONG_PRESS_TIMEOUT);
                }
                // Reached only for a plain tap, because double, combo and scroll downs have
                // already changed the state.
                if (state == TouchState.TAP_DOWN) {
                    if (gestureListener != null) {
                        gestureListener.onTapDown(event);
                        tapCount = 1;
                    }
                }

                break;
            case MotionEvent.ACTION_UP:
                // A pending up action from the recognizer runs once and resets the state to
                // DEFAULT, so no end callback below fires for this up.
                if (recognizer.pendingUpAction != null) {
                    recognizer.pendingUpAction.run();
                    recognizer.pendingUpAction = null;
                    setState(TouchState.DEFAULT);
                }
                // After a long press, the up reports nothing.
                if (!longPressed) {
                    switch (state) {
                        case DOUBLE_TAP_MOVE:
                            if (doubleTapMoveListener != null) {
                                doubleTapMoveListener.onDoubleTapMoveEnd(event);
                            }
                            break;
                        case DOUBLE_TAP_DOWN:
                            if (doubleTapListener != null) {
                                doubleTapListener.onDoubleTapUp(event);
                            }
                            break;
                        case COMBO_TAP_DOWN:
                            if (comboTapListener != null) {
                                comboTapListener.onComboTapUp(event, tapCount);
                            }
                            break;
                        case COMBO_TAP_MOVE:
                            if (comboTapListener != null) {
                                comboTapListener.onComboTapMoveEnd(event, tapCount);
                            }
                            break;
                        case TAP_DOWN:
                            if (gestureListener != null) {
                                gestureListener.onTapUp(event);
                            }
                            break;
                        // Velocity is in pixels per second (units of 1000 ms), capped at
                        // maxFlingVelocity. Example: with a minimum of 50, velocities of 30 and
                        // -120 give 120 > 50 and a fling from downEvent to this up, while 30 and
                        // 20 give onTapMoveEnd.
                        case TAP_MOVE:
                            if (!(startedAtEdge && !edgeGestureEnabled)) {
                                if (tapMoveListener != null) {
                                    VelocityTracker vt = velocityTracker;
                                    final int pointerId = event.getPointerId(0);
                                    vt.computeCurrentVelocity(1000, maxFlingVelocity);
                                    final float velocityY = vt.getYVelocity(pointerId);
                                    final float velocityX = vt.getXVelocity(pointerId);
                                    if (flingEnabled) {
                                        if (Math.abs(velocityY) > minFlingVelocity || Math.abs(velocityX) > minFlingVelocity) {
                                            tapMoveListener.onFling(downEvent, event, velocityX, velocityY);
                                        } else {
                                            tapMoveListener.onTapMoveEnd(event);
                                        }
                                    } else {
                                        tapMoveListener.onTapMoveEnd(event);
                                    }

                                }

                            }
                            break;
                        case TAP_SCROLL:
                            if (recognizer.getScrollListener() != null) {
                                recognizer.getScrollListener().onScrollEnd(event);
                            }
                            break;
                        case TAP_PINCH:
                            if (recognizer.getPinchListener() != null) {
                                recognizer.getPinchListener().onPinchEnd(event);
                            }
                            break;
                        default:
                            break;
                    }
                }

                // Keeps a copy of the up and closes the sequence. FLAG_SET stays queued so a
                // single tap can still be confirmed when its window ends.
                if (previousUpEvent != null) {
                    previousUpEvent.recycle();
                }


                previousUpEvent = MotionEvent.obtain(event);
                setState(TouchState.DEFAULT);
                longPressed = false;
                this.tapPending = false;

                // A press lifted before the long-press time must not fire it.
                handler.removeMessages(FLAG_NONE);

                break;
            case MotionEvent.ACTION_MOVE:
                // Moves after a long press, or without a recorded down, are consumed silently.
                if (longPressed || downEvent == null) {
                    return true;
                }
                final float previousX = lastX;
                final float previousY = lastY;

                // diffX and diffY are the step since the previous event; distance below is the
                // squared offset from the down, truncated to ints.
                float diffX = event.getX() - previousX;
                float diffY = event.getY() - previousY;

                lastX = event.getX();
                lastY = event.getY();

                final int deltaX = (int) (event.getX() - downEvent.getX());
                final int deltaY = (int) (event.getY() - downEvent.getY());
                final int distance = (deltaX * deltaX) + (deltaY * deltaY);

                // Example: a touch slop of 8 gives 64. Offsets of 5 and 6 give 61 and the tap
                // survives, while 6 and 6 give 72 and both pending messages are cancelled.
                if (distance > touchSlopSquare) {
                    // To avoid twice tap
                    handler.removeMessages(FLAG_SET);
                    handler.removeMessages(FLAG_NONE);
                }

                boolean event_dispatched = false;


                // Swipe moves go to the scroll listener with the step negated, so it receives
                // previous minus current. Example: a finger step 10 right and 4 down becomes -10
                // and -4, and direction is computed from 10 and -4, giving RIGHT.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    int classification = event.getClassification();
                    if (classification == MotionEvent.CLASSIFICATION_TWO_FINGER_SWIPE && recognizer.getScrollListener() != null) {
                        handler.removeMessages(FLAG_SET);
                        handler.removeMessages(FLAG_NONE);
                        setState(TouchState.TAP_SCROLL);
                        diffX = -diffX;
                        diffY = -diffY;
                        // direction follows the finger movement, not the inverted scroll distance
                        GestureRecognizer.GestureDirection direction = computeDirection(-diffX, diffY);
                        recognizer.getScrollListener().onScroll(event, diffX, diffY, direction);
                        event_dispatched = true;
                    }
                }

                if (!event_dispatched) {


                    // Past the touch slop, a down state switches to its move state and reports the
                    // start; later moves report each step. TAP_SCROLL and TAP_PINCH ignore moves
                    // not classified as a swipe.
                    switch (state) {
                        case TAP_SCROLL:
                            break;
                        case TAP_PINCH:
                            break;
                        case TAP_DOWN:
                            if (distance > touchSlopSquare) {
                                setState(TouchState.TAP_MOVE);
                                if (!(startedAtEdge && !edgeGestureEnabled)) {
                                    if (tapMoveListener != null) {
                                        tapMoveListener.onTapMoveStart(event);
                                    }
                                }
                            }

                            break;

                        case TAP_MOVE:
                            // Edge suppression applies to tap-move callbacks only.
                            if (!(startedAtEdge && !edgeGestureEnabled)) {
                                if (tapMoveListener != null) {
                                    tapMoveListener.onTapMove(event, diffX, diffY);
                                }
                            }
                            break;

                        case DOUBLE_TAP_DOWN:
                            if (distance > touchSlopSquare) {
                                setState(TouchState.DOUBLE_TAP_MOVE);
                                if (doubleTapMoveListener != null) {
                                    doubleTapMoveListener.onDoubleTapMoveStart(event);
                                }
                            }

                            break;
                        case DOUBLE_TAP_MOVE:
                            if (doubleTapMoveListener != null) {
                                doubleTapMoveListener.onDoubleTapMove(event, diffX, diffY);
                            }
                            break;
                        case COMBO_TAP_DOWN:
                            if (distance > touchSlopSquare) {
                                setState(TouchState.COMBO_TAP_MOVE);
                                if (comboTapListener != null) {
                                    comboTapListener.onComboTapMoveStart(event, tapCount);
                                }
                            }
                            break;
                        case COMBO_TAP_MOVE:
                            if (comboTapListener != null) {
                                comboTapListener.onComboTapMove(event, tapCount, diffX, diffY);
                            }
                            break;
                    }
                }
                break;

            // Cancel drops pending messages and state without calling any end callback, then falls
            // into the default break.
            case MotionEvent.ACTION_CANCEL: {
                this.resetState();
            }
            default:
                break;
        }

        return true;
    }

} /* TouchGestureDetector */

/*
 * Wraps a pad widget in a frame that swallows its touches, so the layout editor can drag the
 * widget instead of operating it. createContent must run first, because it builds both the inner
 * widget and the gesture detector that onTouch feeds. A touch-down records where the finger sits
 * inside the frame. A scroll starts a platform drag-and-drop that carries this controller as local
 * state, and a long press is reported to the editor callback. showAt and placeAt turn raw
 * coordinates into margins by subtracting that same offset, then clamp the frame inside its parent
 * and snap it to the editor grid.
 */
package com.galsario.remote.xpad.editor;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.galsario.remote.R;
import androidx.appcompat.content.res.AppCompatResources;
import com.galsario.remote.session.input.InputSender;
import com.galsario.remote.xpad.EditorView;
import com.galsario.remote.xpad.WidgetController;
import com.galsario.remote.xpad.WidgetFactory;
import com.galsario.remote.xpad.profile.dao.WidgetInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WidgetDragController extends WidgetController<FrameLayout, WidgetInfo> {
    private static final Logger LOG  = LoggerFactory.getLogger("ST-XPad");

    private final WidgetEditor callback;
    private final InputSender  inputSender;

    /**
     * Both dimensions are -1, the platform's MATCH_PARENT, so the inner widget fills the frame.
     */
    private final FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(-1, -1);

    public WidgetDragController(WidgetEditor callback, RelativeLayout parentLayout, InputSender inputSender) {
        this.callback = callback;
        this.inputSender = inputSender;
    }


    /**
     * Checks min before max, so if max is below min, as when the widget is larger than its parent,
     * values below min give min and all others give max; for example clamp(10, 0, -50) returns
     * -50.
     */
    static int clamp(final int x, final int min, final int max) {
        if (x < min) {
            return min;
        }
        if (x > max) {
            return max;
        }
        return x;
    }


    /**
     * Inner widget built by WidgetFactory; applyLayoutParams forwards to it.
     */
    private WidgetController<?, ?> content;
    /**
     * Finger position relative to the frame at the latest touch-down, null until the first one; it
     * anchors the drag shadow and is subtracted again when placing.
     */
    private PointF                 dragOffset;

    /**
     * Example with offset (30, 10), grid 20 and a large parent: raw (107, 55) becomes margins (77,
     * 45), which snap down to (60, 40).
     */
    private void placeAt(float rawX, float rawY) {
        final FrameLayout                 view   = getView();
        final View                        parent = (View) view.getParent();
        final RelativeLayout.LayoutParams lp     = (RelativeLayout.LayoutParams) view.getLayoutParams();

        if (dragOffset != null) {
            rawX -= dragOffset.x;
            rawY -= dragOffset.y;
        }

        lp.leftMargin = (int) rawX;
        lp.topMargin = (int) rawY;

        clampToParent(lp, parent);
        final int gridSize = callback.getGridSize();
        // Snapping rounds down after clamping, so a margin already in [0, max] stays in that
        // range; a grid of zero turns snapping off and avoids dividing by zero.
        if (gridSize != 0) {
            // snap to the editor grid
            lp.leftMargin = lp.leftMargin / gridSize * gridSize;
            lp.topMargin = lp.topMargin / gridSize * gridSize;
        }

        view.setLayoutParams(lp);
        updateLayout(lp);
    }

    public void clampToParent(RelativeLayout.LayoutParams lp, View parent) {
        // The upper bound is the parent size minus the frame size, so the whole frame stays
        // inside; before layout a parent reports zero width and height.
        lp.leftMargin = clamp(lp.leftMargin, 0, parent.getWidth() - lp.width);
        lp.topMargin = clamp(lp.topMargin, 0, parent.getHeight() - lp.height);
    }

    public void hide() {
        getView().setVisibility(View.GONE);
    }

    public void showAt(float xRaw, float yRaw) {
        placeAt(xRaw, yRaw);
        getView().setVisibility(View.VISIBLE);
    }

    @Override
    protected FrameLayout createContent(WidgetInfo info) {
        final EditorView editorView = getEditor();
        // The detector only exists from here on, so onTouch must not be called before
        // createContent.
        gestureDetector = new GestureDetector(editorView.getContext(), gestureListener);
        content = (WidgetController<?, ?>) WidgetFactory.create(editorView, info, inputSender);
        // The frame intercepts every touch, so the inner widget never receives touches while it is
        // being edited.
        final FrameLayout contentView = new InterceptFrameLayout(editorView.getContext());
        // Frames start highlighted; setHighlighted later sets or clears this drawable.
        contentView.setForeground(AppCompatResources.getDrawable(editorView.getContext(), R.drawable.highlight));
        contentView.addView(content.getView(), contentParams);
        return contentView;
    }

    @Override
    public void applyLayoutParams(RelativeLayout.LayoutParams layoutParams) {
        content.applyLayoutParams(layoutParams);
    }

    public void setHighlighted(boolean highlighted) {
        final FrameLayout view = getView();
        view.setForeground(highlighted ? AppCompatResources.getDrawable(getEditor().getContext(), R.drawable.highlight) : null);
    }

    /**
     * Re-applies the frame's current params without moving it, unlike placeAt.
     */
    public void refreshLayout() {
        updateLayout((RelativeLayout.LayoutParams) getView().getLayoutParams());
    }

    @Override
    protected void onRelease() {

    }

    @Override
    protected void onAttach() {

    }

    @Override
    protected void onDetach() {

    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // onDown returns true, which makes the detector accept the down event, so the rest of the
        // gesture keeps arriving here.
        return gestureDetector.onTouchEvent(event);
    }

    private GestureDetector gestureDetector;

    /**
     * The shadow looks like the frame, but its touch point is the touch-down offset instead of the
     * default centre, so it stays under the finger where the frame was grabbed.
     */
    private class WidgetDragShadowBuilder extends View.DragShadowBuilder {

        public WidgetDragShadowBuilder(View view) {
            super(view);
        }

        @Override
        public void onProvideShadowMetrics(Point outShadowSize, Point outShadowTouchPoint) {
            super.onProvideShadowMetrics(outShadowSize, outShadowTouchPoint);
            if (dragOffset != null) {
                outShadowTouchPoint.set((int) dragOffset.x, (int) dragOffset.y);
            }
        }
    }

    /**
     * Drags on scroll and reports long presses; taps and flings are not consumed.
     */
    private class DragGestureListener implements GestureDetector.OnGestureListener {

        /**
         * Reset on every touch-down; only the API 28 branch reads it.
         */
        private boolean dragStarted = false;

        @Override
        public boolean onDown(MotionEvent e) {

            // Frame-relative coordinates, later subtracted in placeAt and used by the shadow
            // builder.
            dragOffset = new PointF(e.getX(), e.getY());
            dragStarted = false;
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {

            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            final FrameLayout view = getView();
            final ClipData.Item item = new ClipData.Item("");
            // A drop handler can read this controller back as the drag's local state.
            final ClipData clipData = new ClipData("",
                                                   new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN},
                                                   item);
            final int currentVersion = Build.VERSION.SDK_INT;
            // startDragAndDrop exists from API 24; DRAG_FLAG_GLOBAL lets the drag cross window
            // boundaries.
            if (currentVersion >= 24) {
                // on API 28 the drag is started only once per gesture
                if (currentVersion != 28 || !dragStarted) {
                    // On versions other than 28 this runs for every scroll event, not only the
                    // first.
                    view.startDragAndDrop(clipData,
                                          new WidgetDragShadowBuilder(view),
                                          WidgetDragController.this,
                                          View.DRAG_FLAG_GLOBAL);
                }
            } else {
                // Older platforms use startDrag with no flags, also once per scroll event.
                view.startDrag(clipData, new WidgetDragShadowBuilder(view), WidgetDragController.this, 0);
            }
            dragStarted = true;
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            // Passes this controller to the editor, which decides what a long press does.
            callback.onWidgetLongPress(WidgetDragController.this);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }
    }

    /**
     * Declared late but set at construction, so it exists before createContent builds the detector
     * with it.
     */
    private final GestureDetector.OnGestureListener gestureListener = new DragGestureListener();

    private static final class InterceptFrameLayout extends FrameLayout {

        public InterceptFrameLayout(Context context) {
            super(context);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            // Returning true for every event keeps the whole stream at the frame itself and
            // cancels it for the children.
            return true;
        }
    }

}

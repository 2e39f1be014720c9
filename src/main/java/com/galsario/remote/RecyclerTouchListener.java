/*
 * Turns touches on a RecyclerView into item click and long-click callbacks carrying the touched
 * child view and its adapter position, using a GestureDetector to tell taps from long presses.
 * onInterceptTouchEvent always returns false, so rows and scrolling still receive every event.
 */
package com.galsario.remote;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerTouchListener extends RecyclerView.SimpleOnItemTouchListener {
    private GestureDetector gestureDetector;
    private OnItemClickListener listener;


    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    public RecyclerTouchListener(Context context, final RecyclerView recyclerView, OnItemClickListener listener) {
        this.listener = listener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            // Returning true makes the detector report the lift of a single tap as handled, which
            // onInterceptTouchEvent uses as its click signal.
            @Override
            public boolean onSingleTapUp(MotionEvent e) {

                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // Long presses are reported from this callback instead, using the row under the
                // press point at that moment.
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null && RecyclerTouchListener.this.listener != null) {
                    RecyclerTouchListener.this.listener.onItemLongClick(child, recyclerView.getChildAdapterPosition(child));
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        View child = rv.findChildViewUnder(e.getX(), e.getY());
        // The detector is fed every event; a click is reported only when a row is under the touch
        // and a listener is set.
        boolean tapUp = gestureDetector.onTouchEvent(e);
        if (child != null && RecyclerTouchListener.this.listener != null && tapUp) {
            RecyclerTouchListener.this.listener.onItemClick(child, rv.getChildAdapterPosition(child));
        }
        return false;
    }
}

/*
 * A 300 ms translate animation that, when it ends, moves the view's real layout by the same
 * offset, so the view stays where the animation left it.
 */
package com.galsario.remote.session;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class ViewSlideAnimation extends TranslateAnimation {

	private View view;
	private int deltaX;
	private int deltaY;

	/**
	 * Leaves view null, so start() only works for instances built with the View constructor.
	 */
	public ViewSlideAnimation(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ViewSlideAnimation(View v, float fromXDelta, float toXDelta, float fromYDelta, float toYDelta) {
		super(fromXDelta, toXDelta, fromYDelta, toYDelta);
		view = v;
		// Offsets are truncated to whole pixels: a move from 0 to 120.7 gives 120.
		deltaX = (int) (toXDelta - fromXDelta);
		deltaY = (int) (toYDelta - fromYDelta);
		setAnimationListener(animationListener);
		setDuration(300);
	}

	@Override
	public void start() {
		view.startAnimation(this);
	}

	private AnimationListener animationListener = new AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			int left = view.getLeft() + deltaX;
			int top = view.getTop() + deltaY;
			int right = view.getWidth() + left;
			int bottom = view.getHeight() + top;
			// Clears the animation first so that its translation is not applied on top of the new
			// layout.
			view.clearAnimation();
			view.layout(left, top, right, bottom);
		}
	};

}

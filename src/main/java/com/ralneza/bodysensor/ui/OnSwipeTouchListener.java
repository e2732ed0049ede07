package com.ralneza.bodysensor.ui;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Tells flings apart by direction. Override the directions wanted; the others do nothing.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {

	private static final int SWIPE_THRESHOLD = 100;
	private static final int SWIPE_VELOCITY_THRESHOLD = 100;

	private final GestureDetector mGestureDetector;
	private View mView = null;

	public OnSwipeTouchListener(Context ctx) {
		mGestureDetector = new GestureDetector(ctx, new GestureListener());
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		mView = v;
		mGestureDetector.onTouchEvent(event);
		// Consumed, or the rest of the gesture would not arrive.
		return true;
	}

	public void onSwipeLeft() {
	}

	public void onSwipeRight() {
	}

	public void onSwipeTop() {
	}

	public void onSwipeBottom() {
	}

	/**
	 * A press held in place.
	 */
	public void onLongPress() {
	}

	/**
	 * The view last touched.
	 */
	public View getView() {
		return mView;
	}

	private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			OnSwipeTouchListener.this.onLongPress();
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			if (e1 == null)
				return false;
			float diffX = e2.getX() - e1.getX();
			float diffY = e2.getY() - e1.getY();
			// The longer axis decides; a short or slow move is no swipe.
			if (Math.abs(diffX) > Math.abs(diffY)) {
				if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
					if (diffX > 0)
						onSwipeRight();
					else
						onSwipeLeft();
					return true;
				}
			} else if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
				if (diffY > 0)
					onSwipeBottom();
				else
					onSwipeTop();
				return true;
			}
			return false;
		}
	}
}

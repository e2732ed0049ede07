package com.ralneza.bodysensor.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.ralneza.bodysensor.R;

/**
 * A ring filled clockwise from the top by a percentage, 0 to 100, in the layout's fill colour.
 * Values past 100 fill it, and what is no number (a goal of 0 gives NaN) leaves it empty.
 */
public class ViewCircleProgress extends ViewBase {

	private static final long ANIMATION_DURATION = 500;// in milliseconds

	/**
	 * Told when an animationProgress reaches its value, not when a newer one replaces it.
	 */
	public interface OnAnimationListener {
		void onAnimationFinish();
	}

	private float mProgress = 0;
	private ValueAnimator mAnimator;
	private OnAnimationListener mListener;

	private final Paint mPaintTrack = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintArc = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();

	public ViewCircleProgress(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.mxw);
		mPaintArc.setColor(styledAttrs.getColor(0, getResources().getColor(R.color.app_orange)));
		styledAttrs.recycle();

		mPaintTrack.setColor(getResources().getColor(R.color.app_greye6));
		mPaintTrack.setStyle(Paint.Style.STROKE);
		mPaintArc.setStyle(Paint.Style.STROKE);
		mPaintArc.setStrokeCap(Paint.Cap.ROUND);
	}

	public void setOnAnimationListener(OnAnimationListener listener) {
		mListener = listener;
	}

	/**
	 * Shows the value at once, ending a running animation without telling the listener.
	 */
	public void setProgress(float progress) {
		stopAnimation();
		mProgress = toRange(progress);
		invalidate();
	}

	/**
	 * Moves from the shown value to this one, then tells the listener.
	 */
	public void animationProgress(float progress) {
		stopAnimation();
		mAnimator = ValueAnimator.ofFloat(mProgress, toRange(progress));
		mAnimator.setDuration(ANIMATION_DURATION);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mProgress = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		mAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				mAnimator = null;
				if (mListener != null)
					mListener.onAnimationFinish();
			}
		});
		mAnimator.start();
	}

	private void stopAnimation() {
		if (mAnimator != null) {
			mAnimator.removeAllListeners();
			mAnimator.cancel();
			mAnimator = null;
		}
	}

	private static float toRange(float progress) {
		if (Float.isNaN(progress) || progress < 0)
			return 0;
		return Math.min(progress, 100);
	}

	@Override
	public void releaseResource() {
		stopAnimation();
		mListener = null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The stroke is a tenth of the smaller side, drawn inside the view.
		float size = Math.min(getWidth(), getHeight());
		float stroke = size / 10f;
		mPaintTrack.setStrokeWidth(stroke);
		mPaintArc.setStrokeWidth(stroke);
		float left = (getWidth() - size + stroke) / 2f;
		float top = (getHeight() - size + stroke) / 2f;
		mRect.set(left, top, left + size - stroke, top + size - stroke);

		canvas.drawOval(mRect, mPaintTrack);
		if (mProgress > 0)
			canvas.drawArc(mRect, -90, 360 * mProgress / 100f, false, mPaintArc);
	}
}

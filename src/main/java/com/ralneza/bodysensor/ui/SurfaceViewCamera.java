package com.ralneza.bodysensor.ui;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceView;

/**
 * The camera preview of the photo-share screen (FPhotoShare puts it in its square container). It
 * is as wide as the container and as tall as the camera's preview proportions ask: the screen is
 * portrait, so the preview's long side runs down, and the container shows the square at its top.
 */
public class SurfaceViewCamera extends SurfaceView {

	// Long side over short side of the camera's preview; 0 until a camera is set.
	private double mPreviewRatio = 0;

	public SurfaceViewCamera(Context context) {
		super(context);
	}

	/**
	 * Takes the preview proportions of the camera just opened. FPhotoShare then sets a preview size
	 * closest to the surface's proportions, so the two agree.
	 */
	public void setCamera(Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		mPreviewRatio = (double) Math.max(size.width, size.height) / Math.min(size.width, size.height);
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mPreviewRatio == 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		int width = MeasureSpec.getSize(widthMeasureSpec);
		setMeasuredDimension(width, (int) (width * mPreviewRatio));
	}
}

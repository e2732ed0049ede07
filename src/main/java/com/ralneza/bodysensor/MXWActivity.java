package com.ralneza.bodysensor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.support.v4.app.FragmentActivity;

import com.ralneza.bodysensor.listener.OnBackPressedListener;
import com.ralneza.bodysensor.listener.OnCropImageCallback;
import com.ralneza.bodysensor.util.UtilDBG;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the program's activities: back-press listeners and the image crop callback.
 */
public class MXWActivity extends FragmentActivity {

	// Request codes of the camera (DFEditPhoto) and of the gallery (DFEditPhoto, FPhotoShare).
	public static final int REQUEST_CAMERA = 10000;
	public static final int REQUEST_GALLERY = 10001;
	/**
	 * Side of the largest square image handed on, in pixels (the profile stores it in bs.db).
	 */
	private static final int CROP_SIZE_MAX = 512;

	private final List<OnBackPressedListener> mBackPressedListeners = new ArrayList<OnBackPressedListener>();
	private OnCropImageCallback mCropImageCallback = null;

	public void addOnBackPressedListener(OnBackPressedListener listener) {
		mBackPressedListeners.add(listener);
	}

	public void removeOnBackPressedListener(OnBackPressedListener listener) {
		mBackPressedListeners.remove(listener);
	}

	/**
	 * One listener at a time; null clears it.
	 */
	public void setOnCropImageListener(OnCropImageCallback callback) {
		mCropImageCallback = callback;
	}

	/**
	 * The newest listener is asked first; the first that returns true consumes the press.
	 */
	@Override
	public void onBackPressed() {
		for (int i = mBackPressedListeners.size() - 1; i >= 0; i--) {
			if (mBackPressedListeners.get(i).onBackPressed())
				return;
		}
		super.onBackPressed();
	}

	/**
	 * The camera answers with its thumbnail in the extra "data", the gallery with the picked image's
	 * Uri; either becomes a square Bitmap for the crop callback. Other results and cancels pass.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK || data == null || mCropImageCallback == null)
			return;

		Bitmap bmp = null;
		if (requestCode == REQUEST_CAMERA && data.getExtras() != null) {
			bmp = (Bitmap) data.getExtras().get("data");
		} else if (requestCode == REQUEST_GALLERY && data.getData() != null) {
			try {
				InputStream is = getContentResolver().openInputStream(data.getData());
				bmp = BitmapFactory.decodeStream(is);
				is.close();
			} catch (IOException e) {
				UtilDBG.e("onActivityResult, cannot read " + data.getData());
			}
		}
		if (bmp != null)
			mCropImageCallback.onCropImageGot(cropSquare(bmp, 0));
	}

	/**
	 * The centre square of the image, turned clockwise by the degrees and scaled down to
	 * CROP_SIZE_MAX at most.
	 */
	public static Bitmap cropSquare(Bitmap src, int degrees) {
		int size = Math.min(src.getWidth(), src.getHeight());
		Matrix matrix = new Matrix();
		if (size > CROP_SIZE_MAX)
			matrix.postScale((float) CROP_SIZE_MAX / size, (float) CROP_SIZE_MAX / size);
		matrix.postRotate(degrees);
		return Bitmap.createBitmap(src, (src.getWidth() - size) / 2, (src.getHeight() - size) / 2, size, size, matrix, true);
	}
}

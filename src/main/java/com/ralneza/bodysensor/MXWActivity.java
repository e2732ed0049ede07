package com.ralneza.bodysensor;

import android.support.v4.app.FragmentActivity;

import com.ralneza.bodysensor.listener.OnBackPressedListener;
import com.ralneza.bodysensor.listener.OnCropImageCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the program's activities: back-press listeners and the image crop callback.
 */
public class MXWActivity extends FragmentActivity {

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
}

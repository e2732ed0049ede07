/*
 * The logo fades in over LOGO_ANIM_MS while a Handler posts mFinishLogo after LOGO_SHOW_MS, so the
 * logo stays fully shown for the last 500 ms. mFinishLogo calls FContainerFirst only if setFCFirst
 * was called. onDestroyView cancels both the fade and the post, so a page torn down early neither
 * animates a gone view nor moves the flow on.
 */
package com.ralneza.bodysensor.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralneza.bodysensor.R;
import com.ralneza.bodysensor.util.UtilDBG;

/**
 * First page of the first-launch flow: the logo fades in and shows a while, then FContainerFirst
 * moves on.
 */
public class FFirstLaunch extends Fragment {

	private static final long LOGO_ANIM_MS = 1000;
	private static final long LOGO_SHOW_MS = 1500;

	private FContainerFirst mFCFirst = null;

	private View mLogo = null;

	private final Handler mHandler = new Handler();

	private final Runnable mFinishLogo = new Runnable() {
		@Override
		public void run() {
			if (null != mFCFirst) {
				mFCFirst.finishLogoAnim();
			}
		}
	};

	public void setFCFirst(FContainerFirst fcFirst) {
		mFCFirst = fcFirst;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		UtilDBG.logMethod();

		View view = inflater.inflate(R.layout.fragment_first_launch, container, false);

		mLogo = view.findViewById(R.id.image_logo);
		mLogo.setAlpha(0f);
		mLogo.animate().alpha(1f).setDuration(LOGO_ANIM_MS);
		// The delay counts from view creation, not from the end of the fade.
		mHandler.postDelayed(mFinishLogo, LOGO_SHOW_MS);
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mLogo.animate().cancel();
		mHandler.removeCallbacks(mFinishLogo);
	}
}

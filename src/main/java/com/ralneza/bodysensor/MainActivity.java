package com.ralneza.bodysensor;

import android.os.Bundle;

/**
 * The launcher: the first-launch flow on first start, afterwards the tabs.
 */
public class MainActivity extends MXWActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MXWApp.setMainActivityResumed(true);
	}

	@Override
	protected void onPause() {
		MXWApp.setMainActivityResumed(false);
		super.onPause();
	}
}

package com.ralneza.bodysensor;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.ralneza.bodysensor.fragment.FTabTrend;

/**
 * The launcher: the first-launch flow on first start, afterwards the tabs.
 */
public class MainActivity extends MXWActivity implements View.OnClickListener {

	private static final int[] TAB_IDS = {R.id.main_tab_home, R.id.main_tab_trend, R.id.main_tab_playground};

	private View mTabBar = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		mTabBar = findViewById(R.id.main_tab_bar);
		for (int id : TAB_IDS)
			findViewById(id).setOnClickListener(this);

		// A recreated activity gets its fragments back from the FragmentManager.
		if (savedInstanceState == null) {
			if (isFirstStart())
				showFirstStart();
			else
				showTabs();
		}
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

	@Override
	public void onClick(View v) {
		selectTab(v.getId());
	}

	public boolean isFirstStart() {
		return SharedPrefWrapper.getInstance().isAppFirstStart();
	}

	private void showFirstStart() {
		mTabBar.setVisibility(View.GONE);
	}

	private void showTabs() {
		mTabBar.setVisibility(View.VISIBLE);
		selectTab(R.id.main_tab_home);
	}

	/**
	 * Each tab is a new fragment that replaces the previous one, so a tab's view lives only while
	 * the tab is shown.
	 */
	private void selectTab(int tabId) {
		for (int id : TAB_IDS)
			findViewById(id).setSelected(id == tabId);

		Fragment tab = newTab(tabId);
		if (tab != null)
			getSupportFragmentManager().beginTransaction().replace(R.id.main_container, tab).commit();
	}

	private Fragment newTab(int tabId) {
		switch (tabId) {
			case R.id.main_tab_trend:
				return new FTabTrend();
			default:
				return null;
		}
	}
}

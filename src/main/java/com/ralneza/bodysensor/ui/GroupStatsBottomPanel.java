/*
 * Connects the three buttons of a stats bottom panel to a listener and controls whether the panel
 * is shown. The constructor finds the panel and its buttons under the given root, registers itself
 * as their click handler and starts the panel hidden. show() makes the panel visible and
 * isVisible() reports that state. Each click is forwarded to the listener method that matches the
 * clicked view's id.
 */
package com.ralneza.bodysensor.ui;

import android.view.View;

import com.ralneza.bodysensor.MXWActivity;
import com.ralneza.bodysensor.MXWApp;
import com.ralneza.bodysensor.R;

public class GroupStatsBottomPanel implements View.OnClickListener {

	private View mViewPanel;

	public OnBottomPanelListener mListener;

	public void setOnBottomPanelListener(OnBottomPanelListener listener) {
		mListener = listener;
	}

	public GroupStatsBottomPanel(MXWActivity activity, View root) {
		mViewPanel = root.findViewById(R.id.view_stats_bottom_panel);
		root.findViewById(R.id.view_sync_clear).setOnClickListener(this);
		root.findViewById(R.id.view_stats_save).setOnClickListener(this);
		root.findViewById(R.id.view_stats_history).setOnClickListener(this);

		// INVISIBLE keeps the panel's layout space, which GONE would not, until show() is called.
		mViewPanel.setVisibility(View.INVISIBLE);
	}

	public boolean isVisible() {
		return (mViewPanel.getVisibility() == View.VISIBLE);
	}

	public void show() {
		mViewPanel.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		// Clicks that MXWApp.isClickFast flags are dropped, and so are clicks made before a
		// listener has been set.
		if (MXWApp.isClickFast(v) || (mListener == null))
			return;

		switch (v.getId()) {
		case R.id.view_sync_clear:
			mListener.onClearClicked();
			break;
		case R.id.view_stats_save:
			mListener.onSaveClicked();
			break;
		case R.id.view_stats_history:
			mListener.onHistoryClicked();
			break;
		}
	}

	public interface OnBottomPanelListener {
		public void onClearClicked();

		public void onSaveClicked();

		public void onHistoryClicked();
	}
}

/*
 * One page of the tutorial pager, showing a single entry of a string array. The page index goes
 * into the fragment's arguments when it is created and is read back when its view is built.
 */
package com.ralneza.bodysensor;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * One page of DFTutorial: the text of its position in the string array tutorial_pages.
 */
public class FragmentTutorial extends Fragment {

	private static final String PAGE = "page";

	/**
	 * Keeping the index in the arguments lets Android rebuild the fragment with the same page
	 * after recreation.
	 */
	public static FragmentTutorial newInstance(int page) {
		FragmentTutorial fragment = new FragmentTutorial();
		Bundle args = new Bundle();
		args.putInt(PAGE, page);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TextView view = (TextView) inflater.inflate(R.layout.fragment_tutorial, container, false);
		// The index must lie within the string array, or this throws.
		view.setText(getResources().getStringArray(R.array.tutorial_pages)[getArguments().getInt(PAGE)]);
		return view;
	}
}

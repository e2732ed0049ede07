/*
 * Shows a list dialog for choosing the heart-rate measurement frequency from a string-array
 * resource. At creation, the stored index from shared preferences selects the row that shows a
 * check image. Tapping a row stores its position, notifies the listener, hides all checks, fades
 * in that row's check, and dismisses the dialog when the fade ends. OK and Cancel are hidden, so
 * tapping a row is the only way to choose.
 */
package com.ralneza.bodysensor.dialogfragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralneza.bodysensor.MXWApp;
import com.ralneza.bodysensor.MainActivity;
import com.ralneza.bodysensor.R;
import com.ralneza.bodysensor.SharedPrefWrapper;
import com.ralneza.bodysensor.util.UtilDBG;

public class DFMeasurementFrequency extends DFBaseFromRight  {

	private OnMeasurementFrequencyChangedListener mListener;

	public interface OnMeasurementFrequencyChangedListener {
		public void onMeasurementFrequencyChanged();
	}

	public void setOnMeasurementFrequencyChangedListener(OnMeasurementFrequencyChangedListener listener) {
		mListener = listener;
	}

	private SharedPrefWrapper mSharedPref;


	// main
	private ListView mListView;
	private MainActivity mActivity;

	private String[] mMeasurementFrequencyArray ;

	/**
	 * Stored frequency position, read once in onCreateView and used only by getView to mark the
	 * current row.
	 */
	private int index;
	@Override
	public String getDialogTag() {
		return "df_measurement_frequency";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		UtilDBG.logMethod();

		View rootView = inflater.inflate(R.layout.df_heart_rate_measurement_frequency, container, false);
		mActivity = (MainActivity) getActivity();

		mSharedPref = SharedPrefWrapper.getInstance();
		index = mSharedPref.getHeartRateMeasurementFrequency();

		// The array length sets the row count, and stored frequencies are positions in this array.
		mMeasurementFrequencyArray = getResources().getStringArray(R.array.measurement_frequency);

		mListView=(ListView) rootView.findViewById(R.id.lv_measurement_frequency);

		MeasurementFrequencyListAdapter mAdapter=new MeasurementFrequencyListAdapter();
		mListView.setAdapter(mAdapter);

		mListView.setOnItemClickListener(mItemClickListener);

		setupButtons(rootView);
		hideButtonCancel();
		hideButtonOK();
		return rootView;
	}

	// ==============================================================
	// listener
	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if(MXWApp.isClickFast(view)){
				return;
			}
			else{
				// The row position itself is stored; tapping the third row stores 2.
				mSharedPref.setHeartRateMeasurementFrequency(position);
				// Called without a null check, so a listener must be set before the user can tap.
				mListener.onMeasurementFrequencyChanged();
				hideAllCheck();
				final View checkView=view.findViewById(R.id.img_measurement_frequency_check);
				anim(checkView);
			}

		}
	};

	private void anim(final View checkView) {
		final Animation animation = AnimationUtils.loadAnimation(mActivity,R.anim.alpha_fade_in);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The check appears only after the fade completes, and only then is the dialog
				// closed, so the user sees the new choice first.
				checkView.setVisibility(View.VISIBLE);
				getDialog().dismiss();

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		checkView.startAnimation(animation);
	}

	private void hideAllCheck() {
		// getChildAt indexes the rows currently laid out, so this expects every array entry to
		// have a visible row.
		for(int i=0;i<mMeasurementFrequencyArray.length;i++){
			mListView.getChildAt(i).findViewById(R.id.img_measurement_frequency_check).setVisibility(View.INVISIBLE);
		}
	}

	public class MeasurementFrequencyListAdapter extends BaseAdapter{

		private LayoutInflater mLayoutInflater;

		public MeasurementFrequencyListAdapter(){
			this.mLayoutInflater = LayoutInflater.from(mActivity);
		}

		@Override
		public int getCount() {
			return mMeasurementFrequencyArray.length;
		}

		@Override
		public Object getItem(int position) {
			// Rows are built from the array by position, so no item object is needed.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView textView;
			// The TextView is kept as the row's tag so recycled rows skip findViewById.
			if(convertView==null){
				convertView=mLayoutInflater.inflate(R.layout.listitem_measurement_frequency, null);
				textView=(TextView)convertView.findViewById(R.id.text_measurement_frequency);
				convertView.setTag(textView);
			}
			else{
				textView=(TextView)convertView.getTag();
			}
			textView.setText(mMeasurementFrequencyArray[position]);
			// Only the row matching the stored index is given a visible check here.
			if(position==index){
				convertView.findViewById(R.id.img_measurement_frequency_check).setVisibility(View.VISIBLE);
			}
			return convertView;
		}


	}
}

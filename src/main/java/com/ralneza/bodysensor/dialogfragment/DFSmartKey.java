/*
 * Lets the user pick what the device's smart key does, as a mode number from 0 to 3. On creation
 * it reads the stored mode, checks the matching radio button and shows its hint. Later selection
 * changes update only mMode and the hint. saveData then stores mMode and tells the registered
 * listener, so nothing is persisted or reported while the user is still choosing.
 */
package com.ralneza.bodysensor.dialogfragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralneza.bodysensor.R;
import com.ralneza.bodysensor.SharedPrefWrapper;
import com.ralneza.bodysensor.util.UtilDBG;

public class DFSmartKey extends DFBase {

	private SharedPrefWrapper mSharedPref;
	@Override
	String getDialogTag() {
		return "df_smart_key";
	}

	@Override
	int getDialogTheme() {
		return R.style.app_df_trans_rr;
	}
	
	private RadioGroup mRGSmartKey;
	private TextView mTextHint;
	// 0 = none, 1 = find phone, 2 = remote camera, 3 = remote video
	private int mMode;
	private OnSmartKeyChangedLitener mListener;
	
	public void setOnSmartKeyChangedLitener(OnSmartKeyChangedLitener listener){
		mListener = listener;
	}

	@Override
	void saveData() {
		mSharedPref.setDeviceSmartKey(mMode);
		if(mListener != null){
			mListener.onSmartKeyModeChanged(mMode);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		UtilDBG.logMethod();
		mSharedPref = SharedPrefWrapper.getInstance();
		View mView = inflater.inflate(R.layout.df_smart_key, container);
		mRGSmartKey = (RadioGroup) mView.findViewById(R.id.radio_smart_key_function);
		mTextHint = (TextView) mView.findViewById(R.id.text_hint_smart_key);
		
		// A stored value outside 0 to 3 matches no case. No button is checked, the hint keeps the
		// layout's own text, and mMode holds that value until a button is picked.
		mMode = mSharedPref.getDeviceSmartKey();
		switch(mMode){
		case 0:
			mRGSmartKey.check(R.id.rbt_none);
			mTextHint.setText(R.string.df_smart_keys_instruction_none);
			break;
		case 1:
			mRGSmartKey.check(R.id.rbt_find_phone);
			mTextHint.setText(R.string.df_smart_keys_instruction_find_phone);
			break;		
		case 2:
			mRGSmartKey.check(R.id.rbt_camera_remote);
			mTextHint.setText(R.string.df_smart_keys_instruction_remote_camera);
			break;		
		case 3:
			mRGSmartKey.check(R.id.rbt_video_remote);
			mTextHint.setText(R.string.df_smart_keys_instruction_remote_video);
			break;
		}

		RadioGroup.OnCheckedChangeListener OCCL_smart_key = new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				
				// If checkedId matches no case, for example when the group is cleared, the hint
				// falls back to the find-phone text while mMode keeps its previous value.
				int resId = R.string.df_smart_keys_instruction_find_phone;
				switch(checkedId){
				case R.id.rbt_none:
					mMode = 0;
					resId = R.string.df_smart_keys_instruction_none;
					break;
				case R.id.rbt_find_phone:
					mMode = 1;
					resId = R.string.df_smart_keys_instruction_find_phone;
					break;
				case R.id.rbt_camera_remote:
					mMode = 2;
					resId = R.string.df_smart_keys_instruction_remote_camera;
					break;		
				case R.id.rbt_video_remote:
					mMode = 3;
					resId = R.string.df_smart_keys_instruction_remote_video;
					break;
				}
				
				mTextHint.setText(resId);
			}
			
		};
		// The listener is attached after the initial check, so restoring the stored selection does
		// not run it.
		mRGSmartKey.setOnCheckedChangeListener(OCCL_smart_key);
		
		setupTitleText(mView, R.string.df_smart_keys_title);
		setupButtons(mView);
		return mView;
	}
	
	public interface OnSmartKeyChangedLitener{
		public void onSmartKeyModeChanged(int mode);
	}
}

/*
 * Shows today's activity summary for the person's focused device: steps and app energy are summed
 * from today's records, distance and calories are derived from stride and weight, and a ring shows
 * progress toward the chosen goal. onCreateView binds the views, then calls initSpinnerEC and
 * updateView. Picking another device in the spinner stores it as the focus in DBProgramData, stops
 * any scan or connection through BleWrapper, and a second later posts MSG_CONNECT_DEVICE_OR_NOT to
 * mHandler, which may reconnect. Connection callbacks swap the connect icons and, on disconnect,
 * start the queued next BLE job. setProgress drives the sync ring through the shared mProgress and
 * refreshes the view once a sync ends.
 */
package com.ralneza.bodysensor;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralneza.bodysensor.BleDevice.DTYPE;
import com.ralneza.bodysensor.BleWrapper.BLE_JOB_TYPE;
import com.ralneza.bodysensor.DBProgramData.RecordData;
import com.ralneza.bodysensor.dialogfragment.DFGoalSetting;
import com.ralneza.bodysensor.ui.ViewCircleProgress;
import com.ralneza.bodysensor.ui.ViewHomeChart;
import com.ralneza.bodysensor.util.UtilDBG;
import com.ralneza.bodysensor.util.UtilCVT;
import com.ralneza.bodysensor.util.UtilLocale;
import com.ralneza.bodysensor.ui.OnSwipeTouchListener;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class FHome extends Fragment implements OnClickListener {
    private static final String NEW_BT_DEVICE_ADDRESS = "new bluetooth device address";
    /**
     * Message code that mHandler handles; it is sent by the delayed thread started after a spinner
     * change.
     */
    private static final int MSG_CONNECT_DEVICE_OR_NOT = 10;

	View mViewCapsule = null;
	TextView mViewUserEnergy = null;
	Button mBtnGoal = null;
	TextView mViewCalories = null;
	TextView mViewSteps = null;
	TextView mViewDistance = null;
	TextView mViewDistanceHint = null;
	Spinner mSpinnerEC = null;
	ImageView mViewGesture = null;
	/**
	 * Runs parallel to the spinner's name list, so a spinner position indexes the matching device
	 * address.
	 */
	List<String> mListDeviceAddress;

	private ImageButton mImgBtnConnectDisconnectBTDevice;
	private ImageView mImgViewConnectDisconnectBTDevice;
	/**
	 * Index of the focused device in the device list, or -1 when no address matches. It is static,
	 * so the value outlives this fragment instance and onViewStateRestored can apply it again.
	 */
	static int mSpinnerSelection = -1;
	/**
	 * Last position the spinner listener acted on; a callback repeating this position is ignored.
	 */
	private int miSpinnerECPreviousSelection = -1;
	private MainActivity mMainActivity;
	private BleWrapper mBleWrapper;
	private DBProgramData mPD;
	Button mBtnGoalType;
	ViewCircleProgress mEnergyProgress;
	ViewCircleProgress mSyncProgress;
	ViewHomeChart mHomeChart;
	/**
	 * Sync percentage from 0 to 100. Any value of 100 or more lets updateView hide the sync ring
	 * and stop the capsule blink.
	 */
	int mProgress = 100;
	TextView mTextProfileName;
	private ImageButton mImgBtnDeviceSync;
	View mViewSyncArea;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		UtilDBG.logMethod();
        mMainActivity = ((MainActivity)getActivity());	
        View rootView = inflater.inflate(R.layout.fragment_f_home,
                container, false);

		mPD = DBProgramData.getInstance();
		mBleWrapper = BleWrapper.getInstance();
		mTextProfileName = (TextView)rootView.findViewById(R.id.mxwTxtHomeProfileName);

		mImgBtnDeviceSync = (ImageButton) rootView.findViewById(R.id.imgBtnHomeSync);
		mImgBtnDeviceSync.setOnClickListener(this);

		mViewSyncArea = rootView.findViewById(R.id.home_sync_area);
		// A downward swipe on the sync area does the same as the sync button, but only when
		// MainActivity reports that BLE can connect.
		mViewSyncArea.setOnTouchListener(new OnSwipeTouchListener(getActivity()) {
			@Override
			public void onSwipeBottom() {
				Activity activity = (Activity)getView().getContext();
				if( activity instanceof MainActivity ) {
					MainActivity ma = (MainActivity)activity;
					if(ma.canBleConnect()) {
						ma.bleSyncToggle();
					}
				} 
			}
		});

		mEnergyProgress = (ViewCircleProgress) rootView.findViewById(R.id.home_energy_progress);
		mSyncProgress = (ViewCircleProgress) rootView.findViewById(R.id.home_sync_progress);

		mHomeChart = (ViewHomeChart) rootView.findViewById(R.id.home_chart);

		mBtnGoal = (Button) rootView.findViewById(R.id.btn_home_use_goal);
        mBtnGoal.setOnClickListener(this);
        
        mBtnGoalType = (Button) rootView.findViewById(R.id.btn_home_use_goal_type);
        mBtnGoalType.setOnClickListener(this);
        
        TextView tvToday = (TextView)rootView.findViewById(R.id.home_text_today);
        UtilCalendar now = new UtilCalendar(UtilTZ.getDefaultTZ());
        tvToday.setText( UtilLocale.calToString(now,
        		UtilLocale.DateFmt.YMDWeek));
        
		mSpinnerEC = (Spinner) rootView.findViewById(R.id.fhECSpinner);
		mViewGesture = (ImageView) rootView.findViewById(R.id.fhGesture);
		mViewUserEnergy = (TextView) rootView.findViewById(R.id.fhTextUserEnergy);
		mViewCapsule = rootView.findViewById(R.id.fhCapsule);
		mViewCalories = (TextView) rootView.findViewById(R.id.fhTextCalories);
		mViewSteps = (TextView) rootView.findViewById(R.id.fhTextSteps);
		mViewDistance = (TextView) rootView.findViewById(R.id.fhTextDistance);
		mViewDistanceHint = (TextView) rootView.findViewById(R.id.fhTextDistanceHint);
		
		mImgBtnConnectDisconnectBTDevice = (ImageButton) rootView.findViewById(R.id.imgBtnConnectDisconnectBTDevice);
		mImgBtnConnectDisconnectBTDevice.setOnClickListener(imgBtnConnectDisconnectBTDeviceOnClick);
		mImgViewConnectDisconnectBTDevice = (ImageView) rootView.findViewById(R.id.imgViewConnectDisconnectBTDevice);

        initSpinnerEC();
		updateView();
        return rootView;
    }

	/**
	 * Releases the custom views and nulls the fields, so the null checks on mSyncProgress in
	 * setProgress and updateView skip the ring after detach.
	 */
	@Override
	public void onDetach() {
		if (mEnergyProgress != null) {
			mEnergyProgress.releaseResource();
			mEnergyProgress = null;
		}
		if (mSyncProgress != null) {
			mSyncProgress.releaseResource();
			mSyncProgress = null;
		}
		if (mHomeChart != null) {
			mHomeChart.releaseResource();
			mHomeChart = null;
		}
		super.onDetach();
	}
	
	/**
	 * Builds the spinner's name and address lists from the DB device list and finds the focused
	 * address by case-insensitive comparison. Example: for devices A, B, C with focus "b", iTemp
	 * counts 0, 1, 2 and mSpinnerSelection ends as 1. With no match it stays -1 and an error is
	 * logged.
	 */
	private void initSpinnerEC() {
		String strAddress = mPD.getPersonFocusEC();
		
		//Load devices from DB
		List<String> listDeviceName = new ArrayList<String>();
		mListDeviceAddress = new ArrayList<String>();
		int iTemp = -1;
		List<ECInfo> listECInfo = mPD.getDeviceList();
		mSpinnerSelection = -1;
		for (ECInfo ec : listECInfo) {
            listDeviceName.add(ec.getNameUser());
            mListDeviceAddress.add(ec.getAddress());
            iTemp++;
            if (ec.getAddress().compareToIgnoreCase(strAddress) == 0) {
                mSpinnerSelection = iTemp;
            }
        }
		
		// With no devices the spinner is disabled and gets neither an adapter nor a listener.
		if (listECInfo.size() <= 0) {
			mSpinnerEC.setEnabled(false);
			return;
		}
		
		if (mSpinnerSelection == -1) {
			UtilDBG.e("mSpinnerSelection==-1");
		}

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
                mMainActivity, R.layout.spinner_item_text, listDeviceName);
        dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_text);
        mSpinnerEC.setAdapter(dataAdapter);
        mSpinnerEC.setOnItemSelectedListener(new OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Acts only on an in-range position that differs from the one last handled.
                if (position >= 0 && position < mPD.getDeviceListSize() &&
                        miSpinnerECPreviousSelection != position) {
                	miSpinnerECPreviousSelection = position;
                	
                    // Nothing happens when the picked address is already the focus. Otherwise the
                    // new focus is stored first, so updateView queries the new device's records.
                    if (!mPD.getPersonFocusEC().equals(
                            mListDeviceAddress.get(position))) {
                        mPD.setPersonFocusEC(
                                mListDeviceAddress.get(position));
                                
                        updateView();
                        
                        // Any running scan is stopped; otherwise a live connection is closed
                        // before the new device is considered.
                        if (mMainActivity.mbIsSearchingBtDevice) {
            				mBleWrapper.doBleJob(BLE_JOB_TYPE.STOP_SCAN);
            			}
            			else if (mBleWrapper.isECConnceted()) {
            				mBleWrapper.doBleJob(BLE_JOB_TYPE.DISCONNECT);
            			}

                        // Waits one second on a background thread, then posts to mHandler, so the
                        // reconnect decision runs on the handler's thread after the stop or
                        // disconnect has had time to take effect.
                        new Thread(new Runnable() {
                            public void run() {
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                Message msg = Message.obtain(mHandler,
                                        MSG_CONNECT_DEVICE_OR_NOT);
                                        msg.sendToTarget();
                            }
                        }).start();
                    }
                }
            }
            public void onNothingSelected(AdapterView<?> parent){
			}
        });
	}
	
	public void updateView() {
		UtilCalendar now = new UtilCalendar(null);
		int iSteps = 0;
		double dAppEnergy = 0;
		String strAddress = mPD.getPersonFocusEC();

		mTextProfileName.setText(mPD.getPersonName());
		
		// When no sync is running, the sync ring is hidden and the capsule blink is cleared one
		// second later.
		if(mProgress>=100 && mSyncProgress!=null) {
			mSyncProgress.setVisibility(View.INVISIBLE);
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mViewCapsule.clearAnimation();					
				}
			},1000);
		}
		
		// Records for the focused device between the day bounds that now gives. Their pedometer
		// and app-energy values are summed below.
		ArrayList<RecordData> recordData = mPD.queryRecordData(
	    		now.getFirstSecondBDay(),
	    		now.getLastSecondBDay(), mPD.getPersonFocusEC());
		for( RecordData data: recordData) {
			iSteps += data.mPedo;
			dAppEnergy += data.mAppEnergy; 
		}
		
		// measure distance & energy
		double dWeightInKg = mPD.getPersonWeight();
 		double dStrideInCm = mPD.getPersonStride();
 		// Steps times stride in cm, divided by 100 for metres and by 1000 for km. Example: 10000
 		// steps at 70 cm give 700000 cm, which is 7 km.
 		double dDistanceInKm = (double)iSteps*dStrideInCm/100/1000;
		// Calories are km × kg × 0.75. Example: 7 km at 60 kg gives 315.
		double dCalories = dDistanceInKm*dWeightInKg*0.75;
		DecimalFormat dfTwoDecimalDigitNoRounding = new DecimalFormat("#0.00");
		// RoundingMode.DOWN truncates, so 6.999 shows as "6.99" and 315.9 as "315".
		dfTwoDecimalDigitNoRounding.setRoundingMode(RoundingMode.DOWN);
		DecimalFormat dfNoDecimalDigitNoRounding = new DecimalFormat("#0");
		dfNoDecimalDigitNoRounding.setRoundingMode(RoundingMode.DOWN);
		
		mHomeChart.setRecordDatas(recordData);

	    // No focused device: in connect mode 1 the connect button is hidden, otherwise it is
	    // shown. In both cases the connect and sync buttons are disabled.
	    if (strAddress == null || strAddress.equals("")) {
	    	// No EC device for this person
	    	if (mPD.getBtDeviceConnectMode() == 1) {
				mImgBtnConnectDisconnectBTDevice.setVisibility(View.INVISIBLE);
	    	}
	    	else {
	    		mImgBtnConnectDisconnectBTDevice.setVisibility(View.VISIBLE);
	    	}
			
			mImgBtnConnectDisconnectBTDevice.setEnabled(false);
	    	mImgBtnDeviceSync.setEnabled(false);
	    }
	    else {
			updateConnectionImage( mBleWrapper.isECConnceted());			
			mImgBtnConnectDisconnectBTDevice.setEnabled(true);
	    	mImgBtnDeviceSync.setEnabled(true);
	    }
	    
	    double dPercentage;
		// The goal type decides both the number shown and the ratio for the ring. Example: 4000
		// steps against an 8000 step goal gives 0.5, so the progress is 50. A goal of 0 makes the
		// double division Infinity (cast to Integer.MAX_VALUE) or, for 0/0, NaN (cast to 0).
		switch (mPD.getPersonGoalType()) {
		case ENERGY:
			mViewUserEnergy.setText(String.valueOf(UtilCVT.doubletoInt(dAppEnergy)));
			mBtnGoal.setText(String.valueOf(mPD.getPersonEnergyGoal()));
			mBtnGoalType.setText(getString(R.string.fhEnergy));
			dPercentage = dAppEnergy / (double) mPD.getPersonEnergyGoal();
			break;
		case STEP:
		default:
			mViewUserEnergy.setText(String.valueOf(iSteps));
			mBtnGoal.setText(String.valueOf(mPD.getPersonStepGoal()));
			mBtnGoalType.setText(getString(R.string.strSteps));
			dPercentage = (double) iSteps / (double) mPD.getPersonStepGoal();
			break;
		}
		
		mEnergyProgress.setProgress((int) (100.0 * dPercentage));
		
	    mViewCalories.setText(dfNoDecimalDigitNoRounding.format(dCalories));
	    mViewSteps.setText(Integer.toString(iSteps));
	    // Unit 0 shows kilometres; any other value converts to miles with UtilCVT.
	    if (mPD.getPersonUnit() == 0) {
	        mViewDistance.setText(dfTwoDecimalDigitNoRounding.format(dDistanceInKm));
	        mViewDistanceHint.setText(getResources().getString(R.string.strKilometers)); 
	    }
	    else {
	        double dMile = UtilCVT.kmToMile(dDistanceInKm);
	        mViewDistance.setText(dfTwoDecimalDigitNoRounding.format(dMile));
	        mViewDistanceHint.setText(getResources().getString(R.string.strMiles)); 
	    }	    
	}
	
	/**
	 * Values from 0 up to but not including 3 map the span 1..2 onto 0..100, clamped. Examples:
	 * 1.5 gives 50, 0.5 gives -50 and then 0, 2.5 gives 150 and then 100. Any other value hides
	 * the ring. The value 3 marks the end of a sync: mProgress becomes 100 and updateView
	 * refreshes the data and hides the ring. The value -1 only resets mProgress, with no refresh.
	 */
	void setProgress( double dProgress) {
		if( dProgress>=0 && dProgress<3) {
			mProgress = (int)(((dProgress-1.0)/1.0)*100.0);
			if (mProgress < 0) mProgress=0;
			if (mProgress > 100) mProgress=100;
			if(mSyncProgress!=null) {
				mSyncProgress.setVisibility(View.VISIBLE);
				mSyncProgress.setProgress(mProgress);				
			}
		} else if (mSyncProgress!=null) {
			mSyncProgress.setVisibility(View.INVISIBLE);
		}
		
		if( dProgress==3 ) {
			mProgress = 100;
			updateView();
		}
		
		if( dProgress==-1 ) {
			mProgress=100;
		}
	}

	/**
	 * The address is ignored, and the icons follow bConnected alone.
	 */
	public void connectionStateChange(String strAddress, boolean bConnected) {
		updateConnectionImage(bConnected);
	}
	
	/**
	 * While a search is running, the searching image takes priority over the connection state, and
	 * the gesture image is left as it is.
	 */
	private void updateConnectionImage(boolean state) {
		if(mMainActivity.mbIsSearchingBtDevice) {
    		updateBtnConnectDisconnectBTDevice(MainActivity.BT_DEVICE_STATUS.SEARCHING);
    	}
    	else {
	        if (state) {
				updateBtnConnectDisconnectBTDevice(
					MainActivity.BT_DEVICE_STATUS.CONNECTED);
				
				// The capsule blinks only while the current job is one of the two CONNECT_SYNCDATA
				// jobs.
				BLE_JOB_TYPE bleJobType = mBleWrapper.getBleJobType();
				if( bleJobType==BLE_JOB_TYPE.CONNECT_SYNCDATA ||
					bleJobType==BLE_JOB_TYPE.CONNECT_SYNCDATA_DISCONNECT) {
					Animation myFadeInAnimation = AnimationUtils.loadAnimation( mMainActivity, R.anim.tween);
			        mViewCapsule.startAnimation(myFadeInAnimation);
				}
	        } else {
	        	mViewCapsule.clearAnimation();

				updateBtnConnectDisconnectBTDevice(
					MainActivity.BT_DEVICE_STATUS.DISCONNECTED);

	        	// The queued follow-up job is cleared before it starts, so a later disconnect does
	        	// not run it again.
	        	BLE_JOB_TYPE nextBleJobType = mBleWrapper.getNextBleJobType();
	        	if (nextBleJobType != BLE_JOB_TYPE.NONE) {
	        		mBleWrapper.resetNextBleJobType();	        		
	        		mBleWrapper.doBleJob(nextBleJobType);
	        	}
	        }
	        
			// Clears the gesture image on every connection change made outside a search.
			mViewGesture.setImageResource(android.R.color.transparent);
    	}
	}
	
	/**
	 * Only 2-byte values whose first byte is 0 are handled; the second byte, from 0 to 6, picks
	 * one of seven gesture images. Any other value leaves the current image in place.
	 */
	public void gestureChange(String strAddress, byte[] value) {
		if (value.length == 2) {
			int iResID = 0;
			if (value[0] == 0 && value[1] == 0) {
				iResID = R.drawable.gesture_none;
			} else if (value[0] == 0 && value[1] == 1) {
				iResID = R.drawable.gesture_up;
			} else if (value[0] == 0 && value[1] == 2) {
				iResID = R.drawable.gesture_down;
			} else if (value[0] == 0 && value[1] == 3) {
				iResID = R.drawable.gesture_left;
			} else if (value[0] == 0 && value[1] == 4) {
				iResID = R.drawable.gesture_right;
			} else if (value[0] == 0 && value[1] == 5) {
				iResID = R.drawable.gesture_cw;
			} else if (value[0] == 0 && value[1] == 6) {
				iResID = R.drawable.gesture_ccw;
			}

			if (iResID != 0) {
				mViewGesture.setImageResource(iResID);
			}
		}
	}
	

	/**
	 * Applies the stored spinner index again after view state is restored. Applying the same index
	 * again does not trigger the listener's action, because of the miSpinnerECPreviousSelection
	 * check.
	 */
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
        if (mSpinnerSelection >= 0) {
        	mSpinnerEC.setSelection(mSpinnerSelection, true);
        }
	}

	/**
	 * Rebuilds the spinner and the summary from the DB.
	 */
	public void firstStartUpdate() {
	    initSpinnerEC();
	    updateView();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	
	public void hideSyncDataProgressBar() {
	}
	
	/**
	 * When connected or searching, connect mode 1 shows the auto-connection dialog instead of
	 * disconnecting or stopping the scan. When idle, a POWER_WATCH device gets a plain CONNECT;
	 * other device types get CONNECT_RESETSOS_SYNCDATA_DISCONNECT.
	 */
	private OnClickListener imgBtnConnectDisconnectBTDeviceOnClick =
			new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mBleWrapper.isECConnceted()) {
				if (mPD.getBtDeviceConnectMode() == 1) {
					showDlgTurnOffAutoConnectBtDevice(mMainActivity);
				}
				else {
        			mBleWrapper.doBleJob(BLE_JOB_TYPE.DISCONNECT);
				}
			}
		    else {
		        if (mMainActivity.mbIsSearchingBtDevice) {
		        	if (mPD.getBtDeviceConnectMode() == 1) {
		        		showDlgTurnOffAutoConnectBtDevice(mMainActivity);
		        	}
		        	else {
		        		mBleWrapper.doBleJob(BLE_JOB_TYPE.STOP_SCAN);
		        	}
		        }
		        else {
	        		if( mPD.getDeviceInfoByAddress(mPD.getPersonFocusEC()).getDeviceType() == DTYPE.POWER_WATCH) {
	        			mBleWrapper.doBleJob(BLE_JOB_TYPE.CONNECT);
	        		} else {
	        			mBleWrapper.doBleJob(BLE_JOB_TYPE.CONNECT_RESETSOS_SYNCDATA_DISCONNECT);
	        		}
		        }
		    }
		}
    };
    
    /**
     * The dialog cannot be cancelled, so only OK closes it. The parameter shadows the class name,
     * so the calls below use the passed instance.
     */
    private void showDlgTurnOffAutoConnectBtDevice(
    		final MainActivity MainActivity) {
        // custom dialog
    	final Dialog dlg = new Dialog(MainActivity);
    	dlg.setCancelable(false);
    	dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dlg.setContentView(R.layout.dlg_turn_off_auto_connection_with_bt_device);
	
		Button btnOK = (Button) dlg.findViewById(R.id.btnOK);
		btnOK.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
	
		DisplayMetrics dm = new DisplayMetrics();
	    MainActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
	    Window dlgWindow = dlg.getWindow();
	    // The width is 6/7 of the screen width, using integer division. Example: 1080 px gives
	    // 6480/7, which is 925 px.
	    dlgWindow.setLayout(dm.widthPixels*6/7, LayoutParams.WRAP_CONTENT);
	    dlgWindow.setWindowAnimations(R.style.dialog_animation);
	    dlgWindow.setBackgroundDrawableResource(android.R.color.transparent);
		dlg.show();
    }
    
    /**
     * Reconnects after a device switch only when the focused device is a POWER_WATCH, connect mode
     * is 1, and MainActivity is not in its power-saving time.
     */
    public Handler mHandler = new Handler() {
    	public void handleMessage(android.os.Message msg) {
        switch (msg.what) {
        case MSG_CONNECT_DEVICE_OR_NOT:
    		if (mPD.getDeviceInfoByAddress(mPD.getPersonFocusEC()).getDeviceType() == DTYPE.POWER_WATCH) {
				if (mPD.getBtDeviceConnectMode() == 1 && !mMainActivity.isNowInPowerSavingTime()) {
		    		mBleWrapper.doBleJob(BLE_JOB_TYPE.CONNECT);
				}
    		}
        	break;
        }
    	}
    };

    
    /**
     * SEARCHING changes only the status image, while the other two states also change the button
     * image. Button visibility follows the same connect-mode rule as updateView's no-device
     * branch.
     */
    public void updateBtnConnectDisconnectBTDevice(MainActivity.BT_DEVICE_STATUS btDeviceStatus) {
    	switch(btDeviceStatus) {
    	case SEARCHING:
    		mImgViewConnectDisconnectBTDevice.setImageResource(
    				R.drawable.anim_connecting_with_bt_device);
    		break;
    	case DISCONNECTED:
			mImgViewConnectDisconnectBTDevice.setImageResource(
					R.drawable.fh_img_bt_device_disconnected);
			mImgBtnConnectDisconnectBTDevice.setImageResource(
					R.drawable.fh_img_btn_connect_disconnect_bt_device_disconnected_selector);
    		break;
    	case CONNECTED:
			mImgViewConnectDisconnectBTDevice.setImageResource(
					R.drawable.fh_img_bt_device_connected);
			mImgBtnConnectDisconnectBTDevice.setImageResource(
					R.drawable.fh_img_btn_connect_disconnect_bt_device_connected_selector);
			break;
    	}
    	
    	if (mPD.getBtDeviceConnectMode() == 1) {
    		mImgBtnConnectDisconnectBTDevice.setVisibility(View.INVISIBLE);
    	}
    	else {
    		mImgBtnConnectDisconnectBTDevice.setVisibility(View.VISIBLE);
    	}
	}

	/**
	 * Starts the same tween animation that updateConnectionImage starts for sync jobs. A
	 * disconnect clears it, and so does updateView when mProgress is at least 100.
	 */
	public void blinkDeviceIcon() {
		Animation myFadeInAnimation = AnimationUtils.loadAnimation( mMainActivity, R.anim.tween);
        mViewCapsule.startAnimation(myFadeInAnimation);
	}

	@Override
    public void onClick(View v) {
    	// MainActivity.isClickFast can reject a click on any of these buttons before it is
    	// handled.
    	if( mMainActivity.isClickFast(v) ) return;

		// The sync button acts like a downward swipe on the sync area.
		if( v==mImgBtnDeviceSync ) {
			if(mMainActivity.canBleConnect()) {
				mMainActivity.bleSyncToggle();
			}
		} else if( v==mBtnGoal || v==mBtnGoalType ) {
			// show goal setting dialog
			DFGoalSetting dlg = new DFGoalSetting();
			dlg.showHelper(getActivity());
		}
    }
}

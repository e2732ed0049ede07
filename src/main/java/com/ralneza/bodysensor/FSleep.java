/*
 * Shows the focused person's sleep records in day, week, month and year views, and runs a sleep
 * session that is saved as alarm data. onCreateView binds the views and listeners, and onResume
 * resets to today's day view. mLocalTime is the navigation cursor and mUTCDate is derived from it
 * for every query; in day mode mDateIndex and mDateTotal pick one record of that day, and -1 means
 * the day has none. The sleep button's long-clickable flag doubles as the session state: a short
 * click starts a session and a long click ends it through stopAlarm. updateView also caches the
 * duration and score strings that the share swipe formats.
 */
package com.ralneza.bodysensor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.ralneza.bodysensor.DBProgramData.AlarmData;
import com.ralneza.bodysensor.DBProgramData.DSleepData;
import com.ralneza.bodysensor.DBProgramData.SleepScore;
import com.ralneza.bodysensor.DlgMessage.DLGTYPE;
import com.ralneza.bodysensor.util.UtilDBG;
import com.ralneza.bodysensor.util.UtilCVT;
import com.ralneza.bodysensor.ui.OnSwipeTouchListener;

import java.util.ArrayList;
import java.util.Calendar;

public class FSleep extends Fragment {

	DBProgramData 	mPD;
	ViewChart 		mChart;
	View 			mViewDay;
	View 			mViewNonDay;
	View 			mViewTotal;

	RadioGroup 		mRGMode;

	TextView 		mViewDuration;
	TextView 		mViewTime;
	TextView 		mViewTimeAvg;
	TextView 		mViewTimeHint;
	TextView 		mViewScore;
	TextView 		mViewScoreAvg;
	TextView 		mViewScoreHint;
	TextView 		mViewWake;
	TextView 		mViewWakeAvg;
	TextView 		mViewWakeHint;

	ImageView		mShare;


	ImageButton 	mBtnPrevious;
	ImageButton 	mBtnNext;

	Button 			mBtnSleep;
	ImageButton 	mBtnSetting;
	TextView 		mTextAlarmTime;


	UtilCalendar 	mTodayUTCDate;
	// display mode: 20 day, 21 week, 22 month, 23 year
	private int 	mCurrentMode;

	/**
	 * UTC date derived from mLocalTime, by calCurrentTime and adjustDate, and passed to every data
	 * query.
	 */
	UtilCalendar 	mUTCDate;
	/**
	 * Local-time cursor that adjustDate moves by a day, week, month or year, depending on the
	 * mode.
	 */
	UtilCalendar 	mLocalTime;
	/**
	 * Number of alarm records stored for mUTCDate; it is only refreshed in day-mode paths.
	 */
	int 			mDateTotal;
	/**
	 * Position of the shown record within mDateTotal; -1 when the day has no records, which makes
	 * updateView skip the query.
	 */
	int 			mDateIndex;

	/**
	 * Set when a session starts and passed as the start time to addAlarmData in stopAlarm.
	 */
	private UtilCalendar mSleepStart;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		UtilDBG.logMethod();
		View rootView = inflater.inflate(R.layout.fragment_sleep, container, false);

		mPD = DBProgramData.getInstance();
		mViewTotal = rootView.findViewById(R.id.fragment_sleep);
		mRGMode = (RadioGroup)rootView.findViewById(R.id.fsRGMode);
		
		mChart = (ViewChart)rootView.findViewById(R.id.fsChart);
		mBtnPrevious = (ImageButton)rootView.findViewById(R.id.fsBtnPrevious);
		mViewDuration = (TextView) rootView.findViewById(R.id.fsTextDuration);
		mBtnNext = (ImageButton)rootView.findViewById(R.id.fsBtnNext);
		mViewDay = (View)rootView.findViewById(R.id.fsDayLegend);
		mViewNonDay = (View)rootView.findViewById(R.id.fsNonDayLegend);
		
		mViewTime = (TextView) rootView.findViewById(R.id.fsTime);
		mViewTimeAvg = (TextView) rootView.findViewById(R.id.fsTimeAvg);
		mViewTimeHint = (TextView) rootView.findViewById(R.id.fsTimeHint);
		mViewScore = (TextView) rootView.findViewById(R.id.fsScore);
		mViewScoreAvg = (TextView) rootView.findViewById(R.id.fsScoreAvg);
		mViewScoreHint = (TextView) rootView.findViewById(R.id.fsScoreHint);
		mViewWake = (TextView) rootView.findViewById(R.id.fsWake);
		mViewWakeAvg = (TextView) rootView.findViewById(R.id.fsWakeAvg);
		mViewWakeHint = (TextView) rootView.findViewById(R.id.fsWakeHint);

		mShare = (ImageView) rootView.findViewById(R.id.fsShare);
		

		mTextAlarmTime = (TextView) rootView.findViewById(R.id.fsTextAlarmTime);
		mBtnSleep = (Button) rootView.findViewById(R.id.fsToggleSleep);
		mBtnSetting = (ImageButton)rootView.findViewById(R.id.fsSetting);

		// Placeholder until onResume sets day mode.
		mCurrentMode = 0;
		// Each branch calls calCurrentTime, so switching mode jumps back to today. Only day mode
		// re-picks a record index, because the other modes query a whole date range.
		mRGMode.setOnCheckedChangeListener(new OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.fsBtnDay:
					mCurrentMode = ViewChart.SD;
					calCurrentTime();
					initDateIndex(1);
					break;
				case R.id.fsBtnWeek:
					mCurrentMode = ViewChart.SW;
					calCurrentTime();
					break;
				case R.id.fsBtnMonth:
					mCurrentMode = ViewChart.SM;
					calCurrentTime();
					break;
				case R.id.fsBtnYear:
					mCurrentMode = ViewChart.SY;
					calCurrentTime();
					break;
				}
				updateView();
			}
		});

		mBtnPrevious.setOnClickListener(clickImgBtn);
		mBtnNext.setOnClickListener(clickImgBtn);

		// Swiping up shares a snapshot of the whole fragment along with text built from the
		// mDurationH, mDurationM and mStrScore values that updateView last computed. So the shared
		// numbers always match the period on screen.
		mShare.setOnTouchListener(new OnSwipeTouchListener(getActivity()) {
		    @Override
		    public void onSwipeTop() {
		    	// Sharing needs a focused person and an open session in MainActivity; without the
		    	// session a toast is shown instead.
		    	String strAddress = mPD.getPersonFocusEC();
	    		if (strAddress.equals("")) {
	    			return;
	    		}
	    		if (!((MainActivity)getActivity()).isFBSessionOpen() ) {
					Toast.makeText(getActivity(), getResources().getString(R.string.srMakeSure), Toast.LENGTH_LONG).show();
	    			return;
	    		}
	    		String strFormat = null;
	    		switch(mCurrentMode) {
	    		case ViewChart.SD:
	    			strFormat = getResources().getString(R.string.fsShareDay);
	    			break;
	    	    case ViewChart.SW:
	    			strFormat = getResources().getString(R.string.fsShareWeek);
	    			break;
	    	    case ViewChart.SM:
	    			strFormat = getResources().getString(R.string.fsShareMonth);
	    			break;
	    	    case ViewChart.SY:
	    			strFormat = getResources().getString(R.string.fsShareYear);
	    			break;
	    		}
	    		// The drawing cache must be on before getDrawingCache; createBitmap copies it, so
	    		// the image stays valid after the cache is turned off.
	    		mViewTotal.setDrawingCacheEnabled(true);
				String shareText = String.format(strFormat, mDurationH, mDurationM, mStrScore);
				Bitmap image = Bitmap.createBitmap(mViewTotal.getDrawingCache());
				mViewTotal.setDrawingCacheEnabled(false);

				if (shareText == null) {
					shareText = "";
				}
				DFShareType dlg = new DFShareType(image, shareText);
				dlg.showHelper(getActivity(), true);
		    }
		});

		mBtnSleep.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Not long-clickable means no session is running. A short click while a session
				// runs does nothing, so the session can only be stopped by a long click.
				if (!v.isLongClickable()) {
					UtilDBG.logMethod();
					mSleepStart = new UtilCalendar(null);
					v.setLongClickable(true);
					v.setBackground(getResources().getDrawable(R.drawable.fs_sleep_stop));
					if (v instanceof Button) {
						((Button)v).setText(getResources().getText(R.string.fsToggleStop));
					}
					// An alarm setting of 1 means the alarm is enabled, so the timer is armed when
					// the session starts.
					if (mPD.getPersonAlarm() == 1) {
						setAlarmTimer(true);
					}
				}
			}
	    });
				
		mBtnSleep.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				UtilDBG.logMethod();
				stopAlarm();
				return true;
			}
		});
		// The button starts in the idle state, so the first short click starts a session.
		mBtnSleep.setLongClickable(false);

		mBtnSetting.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DFSleepSetting dlg = new DFSleepSetting();
				dlg.showHelper(getActivity(), false);
			}
		});

		return rootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Each resume shows today's day view at its first record and resyncs the alarm text and
		// timer.
		mCurrentMode = ViewChart.SD;
		mRGMode.check(R.id.fsBtnDay);
		calCurrentTime();
		initDateIndex(1);
		updateView();
		updateAlarmText();
	}
	
	/**
	 * After a record is added, shows today's day view at the last index of that day's records.
	 */
	public void onAddAlarmData() {
		mCurrentMode = ViewChart.SD;
		mRGMode.check(R.id.fsBtnDay);
		calCurrentTime();
		initDateIndex(-1);
		updateView();
		
	}

	/**
	 * Stores one record whose date and stop time are both now and whose start is mSleepStart, but
	 * only when a person is focused. The button is reset to idle either way, and the timer is
	 * disarmed if the alarm is enabled.
	 */
	public void stopAlarm() {
		String strAddress = mPD.getPersonFocusEC();
		if (!strAddress.equals("")) {
			UtilCalendar curTime = new UtilCalendar(null);
			mPD.addAlarmData(curTime, mSleepStart, curTime, strAddress);
			Toast.makeText(getActivity(), getResources().getString(R.string.fsToggleOK), Toast.LENGTH_LONG).show();
		}
		mBtnSleep.setLongClickable(false);

		mBtnSleep.setBackground(getResources().getDrawable(R.drawable.fs_sleep_start));
		mBtnSleep.setText(getResources().getText(R.string.fsToggleSleep));
		if (mPD.getPersonAlarm() == 1) {
			setAlarmTimer(false);
		}
	}
	
	/**
	 * Fills the chart and summary texts for the current mode. With no focused person it returns
	 * after toggling the legends, so the texts keep their previous values.
	 */
	private void updateView() {
		mViewDay.setVisibility(mCurrentMode == ViewChart.SD ? View.VISIBLE : View.GONE);
		mViewNonDay.setVisibility(mCurrentMode != ViewChart.SD ? View.VISIBLE : View.GONE);

		String strAddress = mPD.getPersonFocusEC();
		if (strAddress.equals("")) {
			return;
		}
		AlarmData ad;
		switch(mCurrentMode) {
	    case ViewChart.SD:
	    	ad = null;
	    	// A negative index skips the query, so a day without records shows zeros and an empty
	    	// chart.
	    	if (mDateIndex >= 0) {
	    		ad = mPD.queryAlarmData(mUTCDate, mDateIndex, mPD.getPersonFocusEC());
	    	}
			if (ad == null) {
				mDurationH = 0;
				mDurationM = 0;
				mStrScore = "0";
				
				mViewWake.setText("0");
				mViewTimeAvg.setText("");
				mViewScoreAvg.setText("");
				mViewWakeAvg.setText("");
				mViewDuration.setText(mUTCDate.getDisplayTimeYMD() + "\n");
				if (mChart != null) {
					mChart.setSD(null);
				}
			} else {
				SleepScore sc = mPD.calculateSleepScore(ad.mDate, ad.mStartTime, ad.mStopTime, mPD.getPersonFocusEC());

				// The score's minute difference is split into hours and minutes; for example, 475
				// minutes gives 7 and 55, shown as 7:55.
				mDurationH = sc.mDiffMinute / 60;
				mDurationM = sc.mDiffMinute % 60;
				mViewTimeAvg.setText("");

				mStrScore = Integer.toString(UtilCVT.doubletoInt(sc.mSleepScore)) + "%";
				mViewScoreAvg.setText("");
				
				mViewWake.setText(Integer.toString(sc.mTimesWoke));
				mViewWakeAvg.setText("");
				
				// Shows the date, the position such as 2/3 (the index is 0-based, hence the +1),
				// and the start and stop times on a second line.
				mViewDuration.setText(mUTCDate.getDisplayTimeYMD() + ", "
									 + Integer.toString(mDateIndex+1) 
									 + "/"
									 + Integer.toString(mDateTotal) 
									 + "\n" 
									 + ad.mStartTime.getDisplayTimeHMa() 
									 + " - "
									 + ad.mStopTime.getDisplayTimeHMa()
									);
				if (mChart != null) {
					mChart.setSD(sc.mListHour);
				}
			}
	    	break;
	    case ViewChart.SW:
	    	// The week view averages the week's daily sleep entries with integer division; for
	    	// example, durations of 420, 450 and 481 sum to 1351, and 1351/3 gives 450, shown as
	    	// 7:30.
	    	UtilCalendar st = mUTCDate.getFirstSecondBWeek();
			UtilCalendar ed = mUTCDate.getLastSecondBWeek();
			ArrayList<DSleepData> dsweek = mPD.queryDSleepData(st, ed, mPD.getPersonFocusEC());
			int totalDuration = 0;
			int totalTimesWoke = 0;
			double totalScore = 0;
			// The size check avoids dividing by zero; an empty range leaves every total at 0.
			if (dsweek.size() != 0) {
				for (DSleepData ds : dsweek) {
					totalDuration += ds.mDuration;
					totalScore += ds.mScore;
					totalTimesWoke += ds.mTimesWoke;
				}
				totalDuration /= dsweek.size();
				totalScore /= dsweek.size();
				totalTimesWoke /= dsweek.size();
			}

			mDurationH = totalDuration / 60;
			mDurationM = totalDuration % 60;
			mViewTimeAvg.setText(getResources().getString(R.string.fsAvg));

			mStrScore = Integer.toString(UtilCVT.doubletoInt(totalScore)) + "%";
			mViewScoreAvg.setText(getResources().getString(R.string.fsAvg));

			mViewWake.setText(Integer.toString(totalTimesWoke));
			mViewWakeAvg.setText(getResources().getString(R.string.fsAvg));
			
			mViewDuration.setText(st.getDisplayTimeYMD()
								 + " ~ "
								 + ed.getDisplayTimeYMD()
								);
			if (mChart != null) {
				mChart.setSW(dsweek, st);
			}
			break;
	    case ViewChart.SM:
	    	// Same averaging as the week view, over the bounds of the cursor's month.
	    	st = mUTCDate.getFirstSecondBMonth();
			ed = mUTCDate.getLastSecondBMonth();
			ArrayList<DSleepData> dsMonth = mPD.queryDSleepData(st, ed, mPD.getPersonFocusEC());
			totalDuration = 0;
			totalTimesWoke = 0;
			totalScore = 0;
			if (dsMonth.size() != 0) {
				for (DSleepData ds : dsMonth) {
					totalDuration += ds.mDuration;
					totalScore += ds.mScore;
					totalTimesWoke += ds.mTimesWoke;
				}
				totalDuration /= dsMonth.size();
				totalScore /= dsMonth.size();
				totalTimesWoke /= dsMonth.size();
			}

			mDurationH = totalDuration / 60;
			mDurationM = totalDuration % 60;
			mViewTimeAvg.setText(getResources().getString(R.string.fsAvg));

			mStrScore = Integer.toString(UtilCVT.doubletoInt(totalScore)) + "%";
			mViewScoreAvg.setText(getResources().getString(R.string.fsAvg));

			mViewWake.setText(Integer.toString(totalTimesWoke));
			mViewWakeAvg.setText(getResources().getString(R.string.fsAvg));
			
			mViewDuration.setText(st.getDisplayTimeYM());
			if (mChart != null) {
				mChart.setSM(dsMonth, st);
			}
			break;
	    case ViewChart.SY:
	    	// Same averaging over the bounds of the cursor's year; the header shows only the year
	    	// number.
	    	st = mUTCDate.getFirstSecondBYear();
			ed = mUTCDate.getLastSecondBYear();
			ArrayList<DSleepData> dsYear = mPD.queryDSleepData(st, ed, mPD.getPersonFocusEC());
			totalDuration = 0;
			totalTimesWoke = 0;
			totalScore = 0;
			if (dsYear.size() != 0) {
				for (DSleepData ds : dsYear) {
					totalDuration += ds.mDuration;
					totalScore += ds.mScore;
					totalTimesWoke += ds.mTimesWoke;
				}
				totalDuration /= dsYear.size();
				totalScore /= dsYear.size();
				totalTimesWoke /= dsYear.size();
			}

			mDurationH = totalDuration / 60;
			mDurationM = totalDuration % 60;
			mViewTimeAvg.setText(getResources().getString(R.string.fsAvg));
			
			mStrScore = Integer.toString(UtilCVT.doubletoInt(totalScore)) + "%";
			mViewScoreAvg.setText(getResources().getString(R.string.fsAvg));

			mViewWake.setText(Integer.toString(totalTimesWoke));
			mViewWakeAvg.setText(getResources().getString(R.string.fsAvg));
			
			mViewDuration.setText(Integer.toString(st.get(Calendar.YEAR)));
			if (mChart != null) {
				mChart.setSY(dsYear, st);
			}
			break;
		default:
			UtilDBG.e("unexpected mode");
			break;
		}
		
		// Minutes are zero-padded to two digits, so 7 hours and 5 minutes shows as 7:05.
		mViewTime.setText(Integer.toString(mDurationH) 
				+ ":" 
				+ UtilCVT.intToStringLeadingZero(mDurationM, 2)
				);

		mViewScore.setText(mStrScore);
	}
	
	/**
	 * Maps the previous and next buttons to steps of -1 and +1; any other id logs and passes 0.
	 */
	OnClickListener clickImgBtn = new OnClickListener() {
		@Override
		public void onClick(View v) {
			int res = 0;
			switch (v.getId()) {
			case R.id.fsBtnPrevious:
				res = -1;
				break;
			case R.id.fsBtnNext: 
				res = 1;
				break;
			default:
				UtilDBG.e("unexpected in onclick()    1 ");
				break;
			}
			adjustDate(res);
		}
	};

	/**
	 * Shows the configured alarm hour and minute on today's date, or the off text. The timer stays
	 * on only when the alarm is enabled and a session is running.
	 */
	void updateAlarmText() {
		if (mPD.getPersonAlarm() == 1) {
			int h, m;

			h = mPD.getPersonAlarmTimeH();
			m = mPD.getPersonAlarmTimeM();
			UtilCalendar alarm = new UtilCalendar(null);
			alarm.set(Calendar.HOUR_OF_DAY, h);
			alarm.set(Calendar.MINUTE, m);
			mTextAlarmTime.setText(alarm.getDisplayTimeHMa());
		} else {
			mTextAlarmTime.setText(getResources().getString(R.string.strOff));
		}

		if (mPD.getPersonAlarm() == 1) {
			setAlarmTimer(mBtnSleep.isLongClickable());
		} else {
			setAlarmTimer(false);
		}
	}
	
	/**
	 * Forwards to MainActivity only when that is the host; the second argument is always false
	 * here.
	 */
	void setAlarmTimer(boolean enable) {
		Activity act = getActivity();
		if (act instanceof MainActivity) {
			((MainActivity)act).setAlarmTimer(enable, false);
		}
	}

	/**
	 * Moves the cursor by res units of the current mode and then refreshes the view.
	 */
	public void adjustDate(int res) {
		switch(mCurrentMode) {
        case ViewChart.SD:
        	// When the current day has no records, the cursor moves a whole day, and initDateIndex
        	// lands on that day's first record going forward or its last going back.
        	if (mDateTotal == 0) {
        		mLocalTime.add(Calendar.DATE, res);
        		mUTCDate = mLocalTime.getUTCDate();
        		initDateIndex(res);
        		break;
        	}
        	String strAddress = mPD.getPersonFocusEC();
    		if (strAddress.equals("")) {
    			break;
    		}
        	// Stepping past either end moves one day and enters it from the matching side. For
        	// example, with 3 records at index 2, +1 gives 3 ≥ 3, so it moves to the next day at
        	// index 0. An empty day sets -1, so the next step takes the branch above.
        	mDateIndex += res;
        	if (mDateIndex < 0) {
        		mLocalTime.add(Calendar.DATE, -1);
        		mUTCDate = mLocalTime.getUTCDate();
        		mDateTotal = mPD.queryAlarmDataSize(mUTCDate, strAddress);
        		if (mDateTotal <= 0) {
        			mDateIndex = -1;
        			break;
        		}
        		mDateIndex = mDateTotal - 1;
        	} else if (mDateIndex >= mDateTotal) {
        		mLocalTime.add(Calendar.DATE, 1);
        		mUTCDate = mLocalTime.getUTCDate();
        		mDateTotal = mPD.queryAlarmDataSize(mUTCDate, strAddress);
        		if (mDateTotal <= 0) {
        			mDateIndex = -1;
        			break;
        		}
        		mDateIndex = 0;
        	}
        	break;
        case ViewChart.SW:
        	// The other modes just move the calendar by one week, month or year; their data is
        	// range-queried in updateView.
        	mLocalTime.add(Calendar.WEEK_OF_YEAR, res);
        	mUTCDate = mLocalTime.getUTCDate();
        	break;
        case ViewChart.SM:
        	mLocalTime.add(Calendar.MONTH, res);
        	mUTCDate = mLocalTime.getUTCDate();
        	break;
        case ViewChart.SY:
        	mLocalTime.add(Calendar.YEAR, res);
        	mUTCDate = mLocalTime.getUTCDate();
        	break;
        default:
        	UtilDBG.e("unexpected in onclick()    2 ");
        	break;
        }
		updateView();
	}

	/**
	 * Reloads mDateTotal for mUTCDate and uses the sign of res to choose the first (positive) or
	 * last (negative) record. Zero is logged and treated as first. With no focused person, both
	 * values are left unchanged.
	 */
	void initDateIndex(int res) {
		String strAddress = mPD.getPersonFocusEC();
		if (strAddress.equals("")) {
			return;
		}
		mDateTotal = mPD.queryAlarmDataSize(mUTCDate, strAddress);
		if (mDateTotal <= 0) {
			mDateIndex = -1;
		} else {
			if (res > 0) {
				mDateIndex = 0;
			} else if (res < 0) {
				mDateIndex = mDateTotal - 1;
			} else {
				UtilDBG.e("not expected");
				mDateIndex = 0;
			}
		}
	}

	void removeSDYesNo() {
		// Deleting is only offered in day mode while the current day has records.
		if (mCurrentMode != ViewChart.SD || mDateTotal <= 0) {
			return;
		}
		
		DlgMessage msg = new DlgMessage();
		msg.setDialogMode(DLGTYPE.YN_DELETE_ALARM);
		msg.showHelper(getActivity(), true);
	}
	/**
	 * Deletes the shown record, re-counts the day and clamps the index. For example, deleting
	 * index 2 of 3 leaves 2 records, so the index becomes 1; deleting index 0 keeps 0, now showing
	 * the record that took that position.
	 */
	void removeSD() {
		mPD.deleteAlarmData(mUTCDate, mDateIndex, mPD.getPersonFocusEC());
		mDateTotal = mPD.queryAlarmDataSize(mUTCDate, mPD.getPersonFocusEC());
		if (mDateTotal == 0) {
			mDateIndex = -1;
		} else if (mDateIndex >= mDateTotal) {
			mDateIndex = mDateTotal - 1;
		}
		updateView();
	}

	/**
	 * Resets the cursor to now in the default time zone and derives the matching UTC date.
	 */
	private void calCurrentTime() {
		mLocalTime = new UtilCalendar(UtilTZ.getDefaultTZ());
		mUTCDate = mLocalTime.getUTCDate();
	}

	/**
	 * Last duration and score computed by updateView, kept as fields so the share swipe can format
	 * them.
	 */
	int mDurationH = 0;
	int mDurationM = 0;
	String mStrScore = "";
}

/*
 * Draws activity and sleep bar charts into an offscreen bitmap, and onDraw copies that bitmap to
 * the screen. Each setter stores its data and a mode code, then calls drawCache, which sends the
 * work to drawChartActivity or drawChartSleep. onSizeChanged allocates the bitmap and redraws from
 * the stored data, so data set before layout still appears once a size arrives. Swipes shift the
 * date of the FActivity or FSleep fragment that matches the current chart family. A long press on
 * the day sleep chart shakes the bitmap sideways for 32 timer ticks, and the finger lift that
 * follows calls FSleep.removeSDYesNo.
 */
package com.ralneza.bodysensor;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ralneza.bodysensor.DBProgramData.DSleepData;
import com.ralneza.bodysensor.DBProgramData.DayData;
import com.ralneza.bodysensor.DBProgramData.RecordData;
import com.ralneza.bodysensor.DBProgramData.SleepScoreHour;
import com.ralneza.bodysensor.util.UtilDBG;
import com.ralneza.bodysensor.util.UtilCVT;
import com.ralneza.bodysensor.ui.OnSwipeTouchListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ViewChart extends View {
	/**
	 * Mode codes: the tens digit picks the family (1 activity, 2 sleep) and the units digit the
	 * period, and drawCache and the swipe handlers test these four-value groups.
	 */
	public final static int AD = 10; // activity, day
	public final static int AW = 11; // activity, week
	public final static int AM = 12; // activity, month
	public final static int AY = 13; // activity, year
	public final static int SD = 20; // sleep, day
	public final static int SW = 21; // sleep, week
	public final static int SM = 22; // sleep, month
	public final static int SY = 23; // sleep, year

	/**
	 * Plain paint used only to copy the cached bitmap in onDraw.
	 */
	private final Paint mPaint = new Paint();

	// cache
	private Bitmap mBmpCache;
	/**
	 * Both stay -1 until the first non-zero size, and the drawing code uses them as the chart's
	 * pixel extent.
	 */
	private int mWidth = -1;
	private int mHeight = -1;

	// painter
	private final int mTextSize;
	private final int mLineSize;
	private final Paint mPaintLine;
	private final Paint mPaintGoal;
	/**
	 * One paint per colour, indexed by the BAR_* constants that the barNum arrays store.
	 */
	private final Paint[] mPaintBars = new Paint[9];
	private final int[] mColorBars = new int[9];
	/**
	 * GOAL, HIGH and LOW band activity goal progress; DEEP, LIGHT and AWAKE mark sleep-day
	 * movement levels; BAD, AVERAGE and GOOD band sleep scores.
	 */
	final int BAR_GOAL = 0;
	final int BAR_HIGH = 1;
	final int BAR_LOW = 2;
	final int BAR_DEEP = 3;
	final int BAR_LIGHT = 4;
	final int BAR_AWAKE = 5;
	final int BAR_BAD = 6;
	final int BAR_AVERAGE = 7;
	final int BAR_GOOD = 8;

	/**
	 * Zero until a setter runs, and zero matches no case in drawCache, so nothing is drawn before
	 * then.
	 */
	private int mCurrentMode;
	private ArrayList<DBProgramData.RecordData> mRecordData;
	private ArrayList<DBProgramData.DSleepData> mDSleepData;
	private ArrayList<DBProgramData.DayData> mDayData;
	private ArrayList<DBProgramData.SleepScoreHour> mSleepScoreHour;
	private UtilCalendar mBeginTime;
	private MainActivity.PERSONAL_GOAL_TYPE mGoalType;

	// gesture
	private boolean mLongPress = false;

	// shaking mode
	private boolean mShaking = false;
	/**
	 * Ticks left in the shake; the timer thread decrements it and onDraw reads it to pick the
	 * horizontal offset.
	 */
	private int mShakingCountDown = 0;
	/**
	 * Running shake timer, or null; onLongPress cancels any previous one, so only one shake runs
	 * at a time.
	 */
	Timer mTimer;

	/**
	 * Builds all paints once from colour resources and installs the swipe and long-press listener.
	 */
	public ViewChart(Context context, AttributeSet attrs) {
		super(context, attrs);

		mTextSize = 48;
		mLineSize = 2;

		// general
		mPaintLine = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		mPaintLine.setStyle(Paint.Style.FILL_AND_STROKE);
		mPaintLine.setStrokeWidth(1);
		mPaintLine.setColor(getResources().getColor(R.color.darkgrey));
		mPaintLine.setTextSize(mTextSize);

		// goal
		mPaintGoal = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		mPaintGoal.setColor(getResources().getColor(R.color.darkgrey));
		mPaintGoal.setStyle(Paint.Style.STROKE);
		// Dashed stroke, 3 px on and 6 px off, for the goal step line.
		mPaintGoal.setPathEffect(new DashPathEffect(new float[] { 3, 6 }, 0));

		// color
		mColorBars[BAR_GOAL] = getResources().getColor(R.color.BarColorGoal);
		mColorBars[BAR_HIGH] = getResources().getColor(R.color.BarColorHigh);
		mColorBars[BAR_LOW] = getResources().getColor(R.color.BarColorLow);
		mColorBars[BAR_DEEP] = getResources().getColor(R.color.BarColorDeep);
		mColorBars[BAR_LIGHT] = getResources().getColor(R.color.BarColorLight);
		mColorBars[BAR_AWAKE] = getResources().getColor(R.color.BarColorAwake);
		mColorBars[BAR_BAD] = getResources().getColor(R.color.BarColorBad);
		mColorBars[BAR_AVERAGE] = getResources().getColor(R.color.BarColorAverage);
		mColorBars[BAR_GOOD] = getResources().getColor(R.color.BarColorGood);

		// Paint i gets mColorBars[i], so the paint order follows the BAR_* indices.
		for (int i = 0; i < mPaintBars.length; i++) {
			mPaintBars[i] = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
			mPaintBars[i].setStyle(Paint.Style.FILL_AND_STROKE);
			mPaintBars[i].setStrokeWidth(2);
			mPaintBars[i].setColor(mColorBars[i]);
		}

		// Swiping right moves the owning fragment's date back one step (-1), and swiping left
		// moves it forward (+1).
		setOnTouchListener(new OnSwipeTouchListener(getContext()) {
			@Override
			public void onSwipeRight() {
				// Only acts when the host is MainActivity; otherwise the swipe is ignored.
				Activity activity = (Activity) getView().getContext();

				if (activity instanceof MainActivity) {
					FragmentManager fm = ((MainActivity) activity).getSupportFragmentManager();

					List<Fragment> frags = fm.getFragments();
					// Every attached fragment is checked, but only the one whose family matches
					// mCurrentMode is shifted, so an activity swipe never moves the sleep date.
					for (Fragment frag : frags) {
						if (frag instanceof FActivity) {
							if (mCurrentMode == AD || mCurrentMode == AW || mCurrentMode == AM || mCurrentMode == AY)
								((FActivity) frag).adjustDate(-1);
						} else if (frag instanceof FSleep) {
							if (mCurrentMode == SD || mCurrentMode == SW || mCurrentMode == SM || mCurrentMode == SY)
								((FSleep) frag).adjustDate(-1);
						}
					}
				}
			}

			@Override
			public void onSwipeLeft() {
				Activity activity = (Activity) getView().getContext();

				if (activity instanceof MainActivity) {
					FragmentManager fm = ((MainActivity) activity).getSupportFragmentManager();
					List<Fragment> frags = fm.getFragments();
					for (Fragment frag : frags) {
						if (frag instanceof FActivity) {
							if (mCurrentMode == AD || mCurrentMode == AW || mCurrentMode == AM || mCurrentMode == AY)
								((FActivity) frag).adjustDate(1);
						} else if (frag instanceof FSleep) {
							if (mCurrentMode == SD || mCurrentMode == SW || mCurrentMode == SM || mCurrentMode == SY)
								((FSleep) frag).adjustDate(1);
						}
					}
				}
			}

			@Override
			public void onLongPress() {
				// Shaking applies only to the day sleep chart; other modes ignore long press.
				if (mCurrentMode == SD) {
					mLongPress = true;

					// Timer tasks run off the UI thread, so each tick posts this runnable to call
					// invalidate on the UI thread.
					final Runnable shaking = new Runnable() {
						@Override
						public void run() {
							ViewChart.this.invalidate();
						}
					};

					// 32 ticks at 16 ms gives a shake of about half a second.
					final Timer timer = new Timer();
					TimerTask task = new TimerTask() {
						@Override
						public void run() {
							// The decrement happens before the redraw is posted, so onDraw sees
							// counts from 31 down to 0.
							mShakingCountDown--;
							Activity activity = (Activity) ViewChart.this.getContext();
							activity.runOnUiThread(shaking);
							if (mShakingCountDown <= 0) {
								mShaking = false;
								timer.cancel();
								// A newer long press may already have replaced mTimer, so the
								// field is cleared only if it still holds this timer.
								if (mTimer == timer)
									mTimer = null;
							}
						}
					};
					// A repeated long press restarts the shake instead of running two timers
					// together.
					if (mTimer != null)
						mTimer.cancel();
					mTimer = timer;
					mShaking = true;
					mShakingCountDown = 32;
					// First run after 16 ms, then every 16 ms until the countdown reaches zero.
					mTimer.schedule(task, 16, 16);
				}
			}
		});
	}

	/**
	 * Consumes only the finger lift that ends a long press and tells FSleep to remove its prompt;
	 * all other events return false.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && mLongPress) {
			Activity activity = (Activity) getContext();
			if (activity instanceof MainActivity) {
				FragmentManager fm = ((MainActivity) activity).getSupportFragmentManager();
				List<Fragment> frags = fm.getFragments();
				for (Fragment frag : frags) {
					if (frag instanceof FSleep) {
						((FSleep) frag).removeSDYesNo();
					}
				}
			}
			// Cleared so that a later ordinary lift does not call removeSDYesNo again.
			mLongPress = false;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Keeps a bitmap the size of the view and redraws it from the stored data.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// Zero-sized layouts are ignored, so the previous bitmap and size stay in place.
		if (w > 0 && h > 0) {
			// A new bitmap is allocated only when the size changes; a same-size call just redraws.
			if (mWidth != w || mHeight != h) {
				mBmpCache = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			}

			mWidth = w;
			mHeight = h;

			drawCache();
		}
	}

	/**
	 * Draws the cached bitmap, shifted sideways while a shake is running.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		if (mBmpCache != null) {
			float offsetX = 0;
			// countDown % 4 cycles the offset through 1.6, 16, -1.6 and -16 px. For example, a
			// count of 31 gives 31 % 4 = 3, so the bitmap shifts -16.
			if (mShaking) {
				switch (mShakingCountDown % 4) {
				case 0:
					offsetX = 1.6f;
					break;
				case 1:
					offsetX = 16;
					break;
				case 2:
					offsetX = -1.6f;
					break;
				case 3:
					offsetX = -16;
					break;
				}
			}
			canvas.drawBitmap(mBmpCache, offsetX, 0, mPaint);
		}

		super.onDraw(canvas);
	}

	/**
	 * Redraws the bitmap for the current mode and does nothing before the first non-zero size. It
	 * does not call invalidate, so the new image appears at the next draw pass.
	 */
	private void drawCache() {
		if (mBmpCache != null) {
			final Canvas canvas = new Canvas(mBmpCache);
			if (canvas != null) {
				switch (mCurrentMode) {
				case AD:
				case AW:
				case AM:
				case AY:
					drawChartActivity(canvas);
					break;
				case SD:
				case SW:
				case SM:
				case SY:
					drawChartSleep(canvas);
					break;
				}
			}
		}
	}

	/**
	 * Hourly records for one day; goalType chooses whether steps or energy become the bar values.
	 */
	public void setAD(ArrayList<DBProgramData.RecordData> data, UtilCalendar beginTime,
			MainActivity.PERSONAL_GOAL_TYPE goalType) {
		mCurrentMode = AD;
		mRecordData = data;
		mBeginTime = beginTime;
		mGoalType = goalType;
		drawCache();
	}

	public void setAW(ArrayList<DBProgramData.DayData> data, UtilCalendar beginDate) {
		mCurrentMode = AW;
		mDayData = data;
		mBeginTime = beginDate;
		drawCache();
	}

	public void setAM(ArrayList<DBProgramData.DayData> data, UtilCalendar beginTime) {
		mCurrentMode = AM;
		mDayData = data;
		mBeginTime = beginTime;
		drawCache();
	}

	public void setAY(ArrayList<DBProgramData.DayData> data, UtilCalendar beginTime) {
		mCurrentMode = AY;
		mDayData = data;
		mBeginTime = beginTime;
		drawCache();
	}

	/**
	 * Takes no begin time, because drawChartSleep labels each bar from the entry's own time.
	 */
	public void setSD(ArrayList<DBProgramData.SleepScoreHour> scoreHour) {
		mCurrentMode = SD;
		mSleepScoreHour = scoreHour;
		drawCache();
	}

	public void setSW(ArrayList<DBProgramData.DSleepData> data, UtilCalendar beginTime) {
		mCurrentMode = SW;
		mDSleepData = data;
		mBeginTime = beginTime;
		drawCache();
	}

	public void setSM(ArrayList<DBProgramData.DSleepData> data, UtilCalendar beginTime) {
		mCurrentMode = SM;
		mDSleepData = data;
		mBeginTime = beginTime;
		drawCache();
	}

	public void setSY(ArrayList<DBProgramData.DSleepData> data, UtilCalendar beginTime) {
		mCurrentMode = SY;
		mDSleepData = data;
		mBeginTime = beginTime;
		drawCache();
	}

	/**
	 * Fills up to 31 value, goal and colour slots for the mode, scales bars to the larger of the
	 * top value and top goal, then draws labels, rounded bars, a value label on the tallest bar,
	 * and for AD hour grid lines or for AW/AM a stepped goal line.
	 */
	private void drawChartActivity(Canvas canvas) {
		// 31 slots cover the longest layout, a month of days.
		int value[] = new int[31]; // minimum needed to hold
		int goal[] = new int[31]; // minimum needed to hold
		int barNum[] = new int[31]; // minimum needed to hold
		int maxValue = -1;
		int maxValueBar = -1;
		int maxGoal = -1;
		boolean isDataArrived = false;

		int count = -1;
		int countBar = -1;
		int begin = -1;
		int todaypoint = -1;
		int sizeX = -1;
		boolean needLine = false;
		boolean needGoal = false;
		for (int k = 0; k < 31; k++) {
			value[k] = 0;
			goal[k] = -1;
			// Slots without data default to LOW for week and month, where goals are compared, and
			// to GOAL for day and year.
			barNum[k] = (mCurrentMode == AW || mCurrentMode == AM) ? BAR_LOW : BAR_GOAL;
		}

		UtilCalendar nowStepDay;
		UtilCalendar nowEnergyDay;
		switch (mCurrentMode) {
		case AD:
			count = 24;
			countBar = count;
			begin = 2;
			todaypoint = 21;
			sizeX = 8;
			needLine = true;
			needGoal = false;
			for (RecordData data : mRecordData) {
				isDataArrived = true;
				// Whole hours between the record time and mBeginTime; for example, 9000 s gives
				// 9000 / 60 / 60 = 2.
				int i = data.mTime.getDiffSeconds(mBeginTime) / 60 / 60;
				if (i < 0 || i >= 24) {
					UtilDBG.e("ViewChart AD drawing, unexpected index");
				}

				// Any goal type other than ENERGY falls through to STEP.
				switch (mGoalType) {
				default:
				case STEP:
					value[i] = data.mPedo;
					break;
				case ENERGY:
					value[i] = UtilCVT.doubletoInt(data.mAppEnergy);
					break;
				}
			}

			break;
		case AW:
			count = 7;
			countBar = count;
			begin = 1;
			todaypoint = 5;
			sizeX = 60;
			needLine = false;
			needGoal = true;
			for (DayData data : mDayData) {
				isDataArrived = true;
				int year = data.mDate.get(Calendar.YEAR);
				int month = data.mDate.get(Calendar.MONTH) + 1;
				int day = data.mDate.get(Calendar.DAY_OF_MONTH);
				// position of the day counted from the begin of the week
				int week = 0;
				UtilCalendar cal = (UtilCalendar) mBeginTime.clone();
				// Walks forward from the week start, comparing year, month and day, and ends at 7
				// when the date is not within the seven days.
				while (week < 7) {
					if (cal.get(Calendar.YEAR) == year && cal.get(Calendar.MONTH) + 1 == month
							&& cal.get(Calendar.DAY_OF_MONTH) == day) {
						break;
					}
					cal.add(Calendar.DAY_OF_MONTH, 1);
					week++;
				}

				if (week >= 0 && week < 7) {
					switch (data.mGoalType) {
					default:
					case STEP:
						value[week] = data.mPedo;
						break;
					case ENERGY:
						value[week] = UtilCVT.doubletoInt(data.mAppEnergy);
						break;
					}
				}

				switch (data.mGoalType) {
				default:
				case STEP:
					goal[week] = data.mStepGoal;
					break;
				case ENERGY:
					goal[week] = data.mEnergyGoal;
					break;
				}

				// At or above the goal the bar is GOAL, at or above half the goal it is HIGH,
				// otherwise LOW. For example, goal 10000 and value 6000 give HIGH.
				if (value[week] >= goal[week]) {
					barNum[week] = BAR_GOAL;
				} else if (value[week] >= goal[week] * 0.5) {
					barNum[week] = BAR_HIGH;
				} else {
					barNum[week] = BAR_LOW;
				}
			}

			break;
		case AM:
			count = 31;
			begin = 4;
			todaypoint = 26;
			sizeX = 6;
			needLine = false;
			needGoal = true;
			for (DayData data : mDayData) {
				isDataArrived = true;
				// The bar count comes from the first entry's month length, so a 30-day month draws
				// 30 bars across 31 laid-out slots.
				if (countBar == -1) {
					UtilCalendar begincal = data.mDate.getFirstSecondBMonth();
					UtilCalendar tmpCal = data.mDate.getLastSecondBMonth();
					countBar = UtilCalendar.getNumberDays(begincal, tmpCal);
				}

				nowStepDay = data.mDate;
				// Day of month minus one gives a slot from 0 to 30.
				int day = nowStepDay.get(Calendar.DAY_OF_MONTH) - 1;
				switch (data.mGoalType) {
				default:
				case STEP:
					value[day] = data.mPedo;
					break;
				case ENERGY:
					value[day] = UtilCVT.doubletoInt(data.mAppEnergy);
					break;
				}

				switch (data.mGoalType) {
				default:
				case STEP:
					goal[day] = data.mStepGoal;
					break;
				case ENERGY:
					goal[day] = data.mEnergyGoal;
					break;
				}

				if (value[day] >= goal[day]) {
					barNum[day] = BAR_GOAL;
				} else if (value[day] >= goal[day] * 0.5) {
					barNum[day] = BAR_HIGH;
				} else {
					barNum[day] = BAR_LOW;
				}
			}

			break;
		case AY:
			count = 12;
			countBar = count;
			begin = 1;
			todaypoint = 10;
			sizeX = 20;
			needLine = false;
			needGoal = false;
			// Sums each month's daily totals as doubles and converts to int once per month.
			double temValue[] = new double[12];
			for (int t = 0; t < 12; t++) {
				temValue[t] = 0;
			}

			for (DayData data : mDayData) {
				isDataArrived = true;
				nowEnergyDay = data.mDate;
				int month = nowEnergyDay.get(Calendar.MONTH);

				switch (data.mGoalType) {
				default:
				case STEP:
					temValue[month] += (double) data.mPedo;
					break;
				case ENERGY:
					temValue[month] += data.mAppEnergy;
					break;
				}
			}

			for (int t = 0; t < 12; t++) {
				value[t] = UtilCVT.doubletoInt(temValue[t]);
			}

			break;
		}

		// maxValueBar keeps the first slot holding the largest value, because the test uses strict
		// less-than.
		for (int k = 0; k < count; k++) {
			if (maxValue < value[k]) {
				maxValue = value[k];
				maxValueBar = k;
			}
			if (maxGoal < goal[k])
				maxGoal = goal[k];

			// Missing goals (-1) inherit the previous slot's goal, or the default for slot 0;
			// maxGoal was already taken above, so these fillers do not change the scale.
			if (goal[k] == -1) {
				if (k == 0)
					goal[k] = DBProgramData.PERSON_ENERGY_GOAL_DEFAULT;
				else
					goal[k] = goal[k - 1];
			}
		}
		canvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
		// The scale top is the larger of the top value and the top goal, so a goal above every bar
		// still fits.
		int maxBaseC = (maxValue > maxGoal) ? maxValue : maxGoal;
		// Half a bar width: width minus 2 px minus count+1 gaps, shared over count bars. For AW at
		// 1080 px: (1080-2-8*60)/7/2 = 42.7.
		float radius = (mWidth - 2 - (count + 1) * (float) sizeX) / count / 2;
		// Bar height range after reserving 144 px and the height of the rounded caps.
		float maxY = mHeight - 144 - (2 * radius);
		float tmpX = 0;
		float[] lines0 = null;
		float[] linesGoal = null;
		int goalChange = 0;
		// 52 floats hold 13 vertical lines of 4 coordinates each, one for every even i from 0 to
		// 24.
		if (needLine)
			lines0 = new float[52];
		// Two floats (x, y) per drawn bar record the goal level at each bar.
		if (needGoal)
			if (isDataArrived)
				linesGoal = new float[countBar * 2];
		// Runs count+1 times; the last pass only adds the final gap and grid line.
		for (int i = 0; i <= count; i++) {
			// Labels sit on the baseline 24 px above the bottom, and bars stand 48 px above that.
			float tmpY = mHeight - 24;
			float tmpY_b = tmpY - 48;
			if (i < count) {
				switch (mCurrentMode) {
				case AD:
					// Every fourth hour gets a label.
					String str = "";
					if (i % 4 == 0 && i < 24) {
						switch (i) {
						case 0:
							str = "0am";
							break;
						case 4:
							str = "4am";
							break;
						case 8:
							str = "8am";
							break;
						case 12:
							str = "12pm";
							break;
						case 16:
							str = "4pm";
							break;
						case 20:
							str = "8pm";
							break;
						}
						mPaintLine.setTextAlign(Align.LEFT);
						canvas.drawText(str, tmpX, tmpY, mPaintLine);
					}
					break;
				case AW:
					mPaintLine.setTextAlign(Align.CENTER);
					// i+2 is passed to UtilCVT.weekToShortStringID to get the weekday name for
					// slot i.
					canvas.drawText(getResources().getString(UtilCVT.weekToShortStringID(i + 2)), tmpX + radius + sizeX,
							tmpY, mPaintLine);
					break;
				case AM:
					// Labels days 5, 10, 15, 20, 25 and 30.
					if (i % 5 == 4) {
						String tmpStr = Integer.toString(i + 1);
						mPaintLine.setTextAlign(Align.CENTER);
						canvas.drawText(tmpStr, tmpX + radius + sizeX, tmpY, mPaintLine);
					}

					break;
				case AY:
					String tmpStr = Integer.toString(i + 1);
					mPaintLine.setTextAlign(Align.CENTER);
					canvas.drawText(tmpStr, tmpX + radius + sizeX, tmpY, mPaintLine);

					break;
				}
			}
			// The gap is split, using integer division, around the grid line; sizeX 8 gives 4 px
			// before and 4 px after it.
			tmpX += sizeX / 2;
			tmpY = tmpY_b;
			tmpY_b = 0;
			// draw vertical line
			if ((i % 2 == 0)) {
				// tmpY_b was set to 0 just above, so each grid line runs from the top of the view
				// down to the bar base.
				if (needLine) {
					lines0[i / 2 * 4 + 0] = tmpX;
					lines0[i / 2 * 4 + 1] = tmpY_b;
					lines0[i / 2 * 4 + 2] = tmpX;
					lines0[i / 2 * 4 + 3] = tmpY;
				}
			}
			tmpX += sizeX / 2;

			if (i != count) {
				float left = tmpX;
				tmpX += 2 * radius;
				float right = tmpX;
				// Bar top is the base minus the cap height minus the scaled value. For example,
				// value 5000 against a max of 10000 with maxY 600 rises 300 px above the caps.
				tmpY_b = tmpY - 2 * radius - ((float) value[i] / maxBaseC) * maxY;
				if (isDataArrived) {
					// Slots at or beyond countBar stay empty, such as day 31 in a 30-day month.
					if (i < countBar) {
						RectF rect = new RectF(left, tmpY_b, right, tmpY);

						// draw bar
						canvas.drawRoundRect(rect, radius, radius, mPaintBars[barNum[i]]);

						if (needGoal) {
							// The goal point's x is half a gap left of the bar, so each level
							// starts in the gap before its bar.
							left = tmpX - 2 * radius - sizeX / 2;
							float y = tmpY - 2 * radius - ((float) goal[i] / maxBaseC) * maxY;
							// Counts the changes of goal level between neighbouring bars, which
							// sizes plotPoot below.
							if (i > 0 && linesGoal[i * 2 - 1] != y) {
								goalChange++;
							}
							linesGoal[i * 2] = left;
							linesGoal[i * 2 + 1] = y;
						}

						// The value label goes above the tallest bar, aligned left for early
						// slots, right for late slots and centred otherwise, so the text stays
						// inside the view.
						if (i == maxValueBar) {
							if (i < begin) {
								mPaintLine.setTextAlign(Align.LEFT);
							} else if (i > todaypoint) {
								mPaintLine.setTextAlign(Align.RIGHT);
							} else {
								mPaintLine.setTextAlign(Align.CENTER);
							}
							String tmpStr = Integer.toString(value[i]);
							canvas.drawText(tmpStr, tmpX - radius, tmpY_b - 24, mPaintLine);
						}
					}
				}
			}
		}
		if (needLine) {
			canvas.drawLines(lines0, mPaintLine);
		}

		// draw goal line
		if (needGoal) {
			if (isDataArrived) {
				// every goal change ends the previous level, steps vertically and starts the new level
				float[] plotPoot = new float[(goalChange * 2 + 1) * 4];
				plotPoot[0] = linesGoal[0];
				plotPoot[1] = linesGoal[1];

				int count2 = 1;
				for (int i = 1; i < countBar; i++) {
					if (linesGoal[i * 2 + 1] != linesGoal[i * 2 - 1]) {
						plotPoot[count2 * 2] = linesGoal[i * 2];
						plotPoot[count2 * 2 + 1] = linesGoal[i * 2 - 1];
						count2++;

						plotPoot[count2 * 2] = linesGoal[i * 2];
						plotPoot[count2 * 2 + 1] = linesGoal[i * 2 - 1];
						count2++;

						plotPoot[count2 * 2] = linesGoal[i * 2];
						plotPoot[count2 * 2 + 1] = linesGoal[i * 2 + 1];
						count2++;

						plotPoot[count2 * 2] = linesGoal[i * 2];
						plotPoot[count2 * 2 + 1] = linesGoal[i * 2 + 1];
						count2++;
					}
				}
				// The last level is extended to the right edge of the view.
				plotPoot[count2 * 2] = mWidth;
				plotPoot[count2 * 2 + 1] = linesGoal[countBar * 2 - 1];

				canvas.drawLines(plotPoot, mPaintGoal);
			}
		}
	}

	/**
	 * Fills up to 31 score and colour slots for the mode and draws rounded bars against a fixed
	 * maximum, with no grid, goal line or value label.
	 */
	private void drawChartSleep(Canvas canvas) {
		int score[] = new int[31]; // minimum needed to hold
		int barNum[] = new int[31]; // minimum needed to hold
		// The scale is fixed: 3 for the three day movement levels, 100 for scores.
		int maxScore = 1;
		boolean isDataArrived = false;
		int count = -1;
		int countBar = -1;
		int sizeX = -1;
		for (int k = 0; k < 31; k++) {
			score[k] = 0;
			barNum[k] = (mCurrentMode == SD) ? BAR_DEEP : BAR_BAD;
		}

		UtilCalendar begin;
		UtilCalendar end;
		int i = 0;
		switch (mCurrentMode) {
		case SD:
			sizeX = 60;
			maxScore = 3;
			// With no list, count is 0, so the drawing loop draws nothing after the clear.
			if (mSleepScoreHour == null) {
				count = 0;
				countBar = count;
			} else {
				for (SleepScoreHour data : mSleepScoreHour) {
					// On the first entry, count becomes the list size and the gap shrinks to at
					// most half a bar slot. For example, 1082 px and 24 entries give (1082-2)/24/2
					// = 22.
					if (count == -1) {
						isDataArrived = true;
						count = mSleepScoreHour.size();
						countBar = count;

						int newsizeX = (mWidth - 2) / count / 2;
						if (newsizeX < sizeX)
							sizeX = newsizeX;
					}

					// Movement below the deep threshold scores 1 (deep), below the light threshold
					// 2 (light), otherwise 3 (awake), so bars reach one third, two thirds or full
					// height.
					if (data.mMove < DBProgramData.DEEP_SLEEP_MOVE_COUNT) {
						score[i] = 1;
						barNum[i] = BAR_DEEP;
					} else if (data.mMove < DBProgramData.LIGHT_SLEEP_MOVE_COUNT) {
						score[i] = 2;
						barNum[i] = BAR_LIGHT;
					} else {
						score[i] = 3;
						barNum[i] = BAR_AWAKE;
					}

					i++;
				}
			}

			break;
		case SW:
			count = 7;
			countBar = count;
			sizeX = 60;
			maxScore = 100;
			for (DSleepData data : mDSleepData) {
				isDataArrived = true;
				int year = data.mDate.get(Calendar.YEAR);
				int month = data.mDate.get(Calendar.MONTH) + 1;
				int day = data.mDate.get(Calendar.DAY_OF_MONTH);
				i = 0;
				UtilCalendar cal = (UtilCalendar) mBeginTime.clone();
				while (i < 7) {
					if (cal.get(Calendar.YEAR) == year && cal.get(Calendar.MONTH) + 1 == month
							&& cal.get(Calendar.DAY_OF_MONTH) == day) {
						break;
					}
					cal.add(Calendar.DAY_OF_MONTH, 1);
					i++;
				}

				// i ends at 7 for dates outside the week, and such entries are skipped.
				if (i >= 0) {
					// don't draw out of range
					if (i < 7) {
						score[i] = UtilCVT.doubletoInt(data.mScore);

						// Scores of 66 and up are GOOD, 33 and up AVERAGE, below 33 BAD.
						if (score[i] >= 66) {
							barNum[i] = BAR_GOOD;
						} else if (score[i] >= 33) {
							barNum[i] = BAR_AVERAGE;
						} else {
							barNum[i] = BAR_BAD;
						}
					}
				}
			}

			break;
		case SM:
			count = 31;
			sizeX = 6;
			maxScore = 100;
			for (DSleepData data : mDSleepData) {
				isDataArrived = true;
				if (countBar == -1) {
					begin = data.mDate.getFirstSecondBMonth();
					end = data.mDate.getLastSecondBMonth();
					countBar = UtilCalendar.getNumberDays(begin, end);
				}

				int day = data.mDate.get(Calendar.DAY_OF_MONTH) - 1;
				// Skips any day-of-month outside the 31 slots.
				if (day < 0 || day >= 31)
					continue;
				score[day] = UtilCVT.doubletoInt(data.mScore);

				if (score[day] >= 66) {
					barNum[day] = BAR_GOOD;
				} else if (score[day] >= 33) {
					barNum[day] = BAR_AVERAGE;
				} else {
					barNum[day] = BAR_BAD;
				}
			}

			break;
		case SY:
			count = 12;
			countBar = count;
			sizeX = 20;
			maxScore = 100;
			double temValue[] = new double[12];
			int temCounter[] = new int[12];
			for (int t = 0; t < 12; t++) {
				temCounter[t] = 0;
				temValue[t] = 0;
			}

			for (DSleepData data : mDSleepData) {
				isDataArrived = true;

				int month = data.mDate.get(Calendar.MONTH); // start at 0
															// (Jan)
				temValue[month] += data.mScore;
				temCounter[month]++;
			}

			// Each month gets the average of its daily scores; a month with no entries scores 0
			// and is coloured BAD.
			for (i = 0; i < 12; i++) {
				if (temCounter[i] == 0)
					score[i] = 0;
				else {
					score[i] = UtilCVT.doubletoInt((temValue[i] / temCounter[i]));
				}

				if (score[i] >= 66)
					barNum[i] = BAR_GOOD;
				else if (score[i] >= 33)
					barNum[i] = BAR_AVERAGE;
				else
					barNum[i] = BAR_BAD;
			}

			break;
		}

		canvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
		// Same width formula as the activity chart; SD caps the radius at 30 px so a few hours do
		// not give very wide bars.
		float radius = (mWidth - 2 - (count + 1) * (float) sizeX) / count / 2;
		if (mCurrentMode == SD) {
			if (radius > 30)
				radius = 30;
		}
		// Reserves 72 px below the bar range, against 144 px in the activity chart.
		float maxY = mHeight - 72 - (2 * radius);
		float tmpX = 0;
		for (i = 0; i < count; i++) {
			float tmpY = mHeight - 24;
			float tmpY_b = tmpY - 48;

			switch (mCurrentMode) {
			case SD:
				if (mSleepScoreHour != null) {
					// SD labels every second entry with that entry's hour.
					if (i % 2 == 0 && i < count) {
						SleepScoreHour data = mSleepScoreHour.get(i);
						String tmpStr = data.mTime.getDisplayTimeHa();
						mPaintLine.setTextAlign(Align.CENTER);
						canvas.drawText(tmpStr, tmpX + radius + sizeX, tmpY, mPaintLine);
					}
				}
				break;
			case SW:
				mPaintLine.setTextAlign(Align.CENTER);
				canvas.drawText(getResources().getString(UtilCVT.weekToShortStringID(i + 2)), tmpX + radius + sizeX, tmpY,
						mPaintLine);
				break;
			case SM:
				if (i % 5 == 4) {
					String tmpStr = Integer.toString(i + 1);
					mPaintLine.setTextAlign(Align.CENTER);
					canvas.drawText(tmpStr, tmpX + radius + sizeX, tmpY, mPaintLine);
				}
				break;
			case SY:
				String tmpStr = Integer.toString(i + 1);
				mPaintLine.setTextAlign(Align.CENTER);
				canvas.drawText(tmpStr, tmpX + radius + sizeX, tmpY, mPaintLine);
				break;
			}
			// No grid lines here, so the whole gap is added before each bar.
			tmpX += sizeX / 2;
			tmpY = tmpY_b;
			tmpX += sizeX / 2;

			float left = tmpX;
			tmpX += 2 * radius;
			float right = tmpX;
			// The score sets the height as a fraction of maxScore; for example, 50 of 100 with
			// maxY 600 rises 300 px above the caps.
			tmpY_b = tmpY - 2 * radius - ((float) score[i] / maxScore) * maxY;
			if (isDataArrived) {
				if (i < countBar) {
					RectF rect = new RectF(left, tmpY_b, right, tmpY);

					// draw bar
					canvas.drawRoundRect(rect, radius, radius, mPaintBars[barNum[i]]);
				}
			}
		}
	}

}

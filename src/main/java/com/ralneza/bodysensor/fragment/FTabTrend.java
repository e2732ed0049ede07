/*
 * Shows activity, sleep or heart rate trends for a day, week, month or year, hosting one child
 * fragment at a time in the detail frame. The two radio groups set mTrendType and mTrendPeriod. A
 * change calls updateCurrentView, which resets mLocalTime to now, swaps the matching child in, and
 * then has updateView query DBProgramData for the range that TrendTimePeriod builds from
 * mLocalTime. The results go to the child and to the range label. Previous and next move
 * mLocalTime and re-query without swapping children. In daily sleep mode, mDateIndex and
 * mSleepLogSize page through the several sleep logs of one day and spill over into the
 * neighbouring days.
 */
package com.ralneza.bodysensor.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralneza.bodysensor.MXWApp;
import com.ralneza.bodysensor.R;
import com.ralneza.bodysensor.data.DBProgramData;
import com.ralneza.bodysensor.data.DSleepData;
import com.ralneza.bodysensor.data.SleepLogData;
import com.ralneza.bodysensor.data.SleepScore;
import com.ralneza.bodysensor.data.TrendPeriod;
import com.ralneza.bodysensor.data.TrendType;
import com.ralneza.bodysensor.data.activity.DailyRecordData;
import com.ralneza.bodysensor.data.activity.HourlyRecordData;
import com.ralneza.bodysensor.data.heart.HeartRateData;
import com.ralneza.bodysensor.data.heart.HeartRateTrendData;
import com.ralneza.bodysensor.dialogfragment.dialog.DlgMessageYN;
import com.ralneza.bodysensor.util.UtilCalendar;
import com.ralneza.bodysensor.util.UtilDBG;
import com.ralneza.bodysensor.util.UtilLocale;
import com.ralneza.bodysensor.util.UtilLocale.DateFmt;
import com.ixvanix.bluetooth.MGPeripheral;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Handles clicks on the previous, next and share views; the two radio groups have their own
 * anonymous listeners.
 */
public class FTabTrend extends Fragment implements View.OnClickListener {

    /**
     * These defaults must match the buttons initView checks, because those checks happen before
     * the listeners are attached and so never update these fields.
     */
    private TrendType            mTrendType    = TrendType.Activity;
    private TrendPeriod          mTrendPeriod  = TrendPeriod.Daily;

    /**
     * Tags given to the child fragments when they are placed in the detail frame through the child
     * fragment manager.
     */
    private final static String  FTrendA       = "trend_a";
    private final static String  FTrendSD      = "trend_s_d";
    private final static String  FTrendSNonD   = "trend_s_non_d";
    private final static String  FTrendDailyHrm = "trend_daily_hrm";
    private final static String  FTrendWMYHrm  = "trend_wmy_hrm";

    /**
     * The date being viewed, with its time of day kept. calCurrentTime resets it to now,
     * adjustDate and the sleep paging methods move it, and every TrendTimePeriod is derived from
     * it.
     */
    private UtilCalendar         mLocalTime;

    /**
     * the index of the currently shown sleep log of the day, -1 if the day
     * has no sleep log
     **/
    private int                  mDateIndex;
    /**
     * Number of sleep logs stored for mLocalTime's day, as last queried; zero or less means the
     * day has none and mDateIndex is -1.
     */
    private int                  mSleepLogSize;

    // UI
    private View                 mViewShare;
    private RadioGroup           mRGTrendType;
    private RadioGroup           mRGTrendPeriod;
    private View                 mViewPrevious;
    private TextView             mTextDuration;
    private View                 mViewNext;
    private ImageButton          mBtnShare;

    // sub fragment
    private FTrendA              mFTrendA;
    private FTrendSD             mFTrendSD;
    private FTrendSNonD          mFTrendSNonD;
    private FTrendDailyHrm       mFTrendDailyHrm;
    private FTrendWMYHrm         mFTrendWMYHrm;

    /**
     * Data access used by every query, delete and device lookup in this fragment.
     */
    private DBProgramData        mPD;
    /**
     * Now, taken on each activity update and passed to the daily record query.
     */
    private UtilCalendar         mTodayUTCDate;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        UtilDBG.logMethod();

        View result = inflater.inflate(R.layout.fragment_trend, container, false);
        // Must be set before canShowHeartRateTab below, which reads the target device address from
        // it.
        mPD = DBProgramData.getInstance();

        /* init view */
        initView(result);

        /* init sub fragment */
        mFTrendA = new FTrendA();
        mFTrendSD = new FTrendSD();
        mFTrendSNonD = new FTrendSNonD();

        /* set parent fragment */
        mFTrendA.setFTrend(this);
        mFTrendSD.setFTrend(this);
        mFTrendSNonD.setFTrend(this);

        /* dynamic fragment */
        if (canShowHeartRateTab()) {
            // The heart fragments exist only when this check passes, and stay null otherwise.
            // Every use of mFTrendDailyHrm or mFTrendWMYHrm sits behind a null check or
            // the Heart type.
            mFTrendDailyHrm = new FTrendDailyHrm();
            mFTrendWMYHrm = new FTrendWMYHrm();
        } else {
            // Do not show Heart Rate Tab
            ((RadioButton) result.findViewById(R.id.rgb_trend_heart)).setVisibility(View.GONE);
        }

        return result;
    }

    /**
     * Looks up the views, checks the initial activity and day buttons, and only then attaches the
     * listeners.
     */
    private void initView(View aView) {
        mViewShare = aView.findViewById(R.id.view_share_area);

        mRGTrendType = (RadioGroup) aView.findViewById(R.id.rg_trend_as);
        mRGTrendPeriod = (RadioGroup) aView.findViewById(R.id.rg_trend_dwmy);

        mViewPrevious = aView.findViewById(R.id.btn_trend_previous);
        mTextDuration = (TextView) aView.findViewById(R.id.text_trend_range);
        mViewNext = aView.findViewById(R.id.btn_trend_next);

        mBtnShare = (ImageButton) aView.findViewById(R.id.button_share);

        // init radio button
        mRGTrendType.check(R.id.rgb_trend_activity); // as
        mRGTrendPeriod.check(R.id.rgb_trend_day); // range

        // add listener
        mViewPrevious.setOnClickListener(this);
        mViewNext.setOnClickListener(this);
        mBtnShare.setOnClickListener(this);

        // Any checked change in either group re-reads the whole group in updateTrendType or
        // updateTrendPeriod, rather than trusting the id passed in.
        mRGTrendType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup rgMode, int iID) {
                updateTrendType();
            }
        });

        mRGTrendPeriod.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup rgMode, int iID) {
                updateTrendPeriod();
            }
        });
    }

    /**
     * Every resume rebuilds the view for today, so a date reached with previous or next is not
     * kept after a resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateCurrentView();
    }

    /**
     * Maps the checked button to a TrendType. An unknown id falls back to Activity, and the view
     * is refreshed only when the type really changes.
     */
    private void updateTrendType() {
        TrendType newType = TrendType.Activity;
        int checkedId = mRGTrendType.getCheckedRadioButtonId();
        switch (checkedId) {
            case R.id.rgb_trend_activity:
                newType = TrendType.Activity;
                break;
            case R.id.rgb_trend_sleep:
                newType = TrendType.Sleep;
                break;
            case R.id.rgb_trend_heart:
                if (canShowHeartRateTab()) {
                    newType = TrendType.Heart;
                } else {
                    // Do not show Heart Rate Tab
                    newType = TrendType.Activity;
                    mRGTrendType.check(R.id.rgb_trend_activity);
                    mRGTrendPeriod.check(R.id.rgb_trend_day);
                }
                break;
        }

        if (mTrendType != newType) {
            mTrendType = newType;
            updateCurrentView();
        }
    }

    /**
     * Maps the checked button to a TrendPeriod. An unknown id falls back to Daily, and the view is
     * refreshed only when the period changes.
     */
    private void updateTrendPeriod() {
        TrendPeriod newPeriod = TrendPeriod.Daily;
        int checkedId = mRGTrendPeriod.getCheckedRadioButtonId();
        switch (checkedId) {
            case R.id.rgb_trend_day:
                newPeriod = TrendPeriod.Daily;
                break;
            case R.id.rgb_trend_week:
                newPeriod = TrendPeriod.Weekly;
                break;
            case R.id.rgb_trend_month:
                newPeriod = TrendPeriod.Monthly;
                break;
            case R.id.rgb_trend_year:
                newPeriod = TrendPeriod.Yearly;
                break;
        }

        if (mTrendPeriod != newPeriod) {
            mTrendPeriod = newPeriod;
            updateCurrentView();
        }
    }

    /**
     * The order matters: calCurrentTime sets mLocalTime and the sleep index that updateView reads,
     * and updateFrameLayout runs its swap at once, so the child getting data is already the one
     * shown.
     */
    private void updateCurrentView() {
        calCurrentTime();
        updateFrameLayout();
        updateView();
    }

    /**
     * Releases the resources of the children that are not going to be shown, then replaces the
     * frame content with the one child matching the type and period.
     */
    private void updateFrameLayout() {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        switch (mTrendType) {
            case Activity: {
                mFTrendSD.releaseResource();
                mFTrendSNonD.releaseResource();
                // The two heart fragments are created together, so checking one of them for null
                // covers both.
                if (mFTrendDailyHrm != null) {
                    mFTrendDailyHrm.releaseResource();
                    mFTrendWMYHrm.releaseResource();
                }
                
                fragmentTransaction.replace(R.id.frame_trend_detail, mFTrendA, FTrendA);
                commitTransaction(fragmentTransaction);
                // The activity child also serves the week, month and year views, so it is told the
                // period. The daily sleep child takes no period, and the heart children get theirs
                // in updateHeartRateTrend.
                mFTrendA.setTrendPeriod(mTrendPeriod);
                return;
            }
            case Sleep: {
                mFTrendA.releaseResource();
                if (mFTrendDailyHrm != null) {
                   mFTrendDailyHrm.releaseResource();
                   mFTrendWMYHrm.releaseResource();
                }

                if (mTrendPeriod == TrendPeriod.Daily) {
                    fragmentTransaction.replace(R.id.frame_trend_detail, mFTrendSD, FTrendSD);
                    commitTransaction(fragmentTransaction);

                    return;
                } else {
                    fragmentTransaction.replace(R.id.frame_trend_detail, mFTrendSNonD, FTrendSNonD);
                    commitTransaction(fragmentTransaction);
                    mFTrendSNonD.setTrendPeriod(mTrendPeriod);
                    return;
                }
            }
            case Heart: {
                mFTrendA.releaseResource();
                mFTrendSD.releaseResource();
                mFTrendSNonD.releaseResource();

                if (mTrendPeriod == TrendPeriod.Daily) {
                    fragmentTransaction.replace(R.id.frame_trend_detail, mFTrendDailyHrm, FTrendDailyHrm);
                    commitTransaction(fragmentTransaction);
                    return;
                } else {
                    fragmentTransaction.replace(R.id.frame_trend_detail, mFTrendWMYHrm, FTrendWMYHrm);
                    commitTransaction(fragmentTransaction);
                    return;
                }
            }
        }
    }

    /**
     * Each swap is added to the back stack. executePendingTransactions applies it straight away
     * instead of on a later pass of the main thread.
     */
    private void commitTransaction(FragmentTransaction fragmentTransaction) {
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
        getChildFragmentManager().executePendingTransactions();
    }

    private void updateView() {
        // The target device address is read once here and passed down to the query that is shown.
        String mac = mPD.getTargetDeviceMac();
        switch (mTrendType) {
            case Activity: {
                updateActivityTrend(mac);
                break;
            }
            case Sleep: {
                updateSleepTrend(mac);
                break;
            }
            case Heart: {
                updateHeartRateTrend(mac);
                break;
            }
        }
    }

    /**
     * Activity data: the daily view gets hourly records for the viewed day together with the
     * person's goal, while week, month and year views get daily records for the whole range.
     */
    private void updateActivityTrend(String aDeviceAddr) {
        List<HourlyRecordData> hourlyDatas;
        List<DailyRecordData> dailyDatas;

        TrendTimePeriod trendTime = new TrendTimePeriod(mTrendPeriod, mLocalTime);
        // Refreshed to the present instant on every activity update, just before the daily query
        // that takes it.
        mTodayUTCDate = new UtilCalendar(new Date());
        dailyDatas = mPD.queryDailyData(trendTime.fromDate, trendTime.toDate, mTodayUTCDate, aDeviceAddr);

        switch (mTrendPeriod) {
            case Daily:
                hourlyDatas = mPD.queryHourlyData(trendTime.fromDate, trendTime.toDate, aDeviceAddr);
                mFTrendA.setActivityRecords(hourlyDatas, mPD.getPersonGoal(), trendTime.beginningIndexTime);
                updateTextDurationDaily(trendTime);
                break;
            case Weekly:
                mFTrendA.setActivityRecords(dailyDatas, trendTime.beginningIndexTime);
                updateTextDurationWeekly(trendTime);
                break;
            case Monthly:
                mFTrendA.setActivityRecords(dailyDatas, trendTime.beginningIndexTime);
                updateTextDurationMonthly(trendTime);
                break;
            case Yearly:
                mFTrendA.setActivityRecords(dailyDatas, trendTime.beginningIndexTime);
                updateTextDurationYearly(trendTime);
                break;
        }
    }

    /**
     * Sleep data: the daily view shows a single sleep log, the one at mDateIndex of the viewed
     * day, while longer periods get the daily sleep summaries of the range.
     */
    private void updateSleepTrend(String aDeviceAddr) {
        List<DSleepData> dSleepDatas;
        SleepLogData sleepLog = null;
        SleepScore sleepScore = null;

        TrendTimePeriod trendTime = new TrendTimePeriod(mTrendPeriod, mLocalTime);
        dSleepDatas = mPD.queryDSleepData(trendTime.fromDate, trendTime.toDate, aDeviceAddr);

        switch (mTrendPeriod) {
            case Daily:
                // A negative index means the day has no logs, so sleepLog stays null and no score
                // is calculated. The child still receives the count and two nulls.
                if (mDateIndex >= 0) {
                    sleepLog = mPD.querySleepLog(trendTime.beginningIndexTime, mDateIndex, aDeviceAddr);
                }
                if (sleepLog != null) {
                    // query and update sleep score
                    sleepScore = mPD.calculateSleepScore(
                            sleepLog.mDate, sleepLog.mStartTime, sleepLog.mStopTime, aDeviceAddr);
                }
                mFTrendSD.setSleepLogSize(mSleepLogSize);
                mFTrendSD.setSleepScore(sleepScore);
                mFTrendSD.setSleepLog(sleepLog);
                updateTextDurationDailySleep(trendTime, sleepLog);
                break;
            case Weekly:
                mFTrendSNonD.setDSleepData(dSleepDatas, trendTime.beginningIndexTime);
                updateTextDurationWeekly(trendTime);
                break;
            case Monthly:
                mFTrendSNonD.setDSleepData(dSleepDatas, trendTime.beginningIndexTime);
                updateTextDurationMonthly(trendTime);
                break;
            case Yearly:
                mFTrendSNonD.setDSleepData(dSleepDatas, trendTime.beginningIndexTime);
                updateTextDurationYearly(trendTime);
                break;
        }
    }

    /**
     * Heart data: the daily view gets 24 hourly aggregates plus the raw records of the day, while
     * longer periods get per-day or per-month aggregates after the child is told the period.
     */
    private void updateHeartRateTrend(String aDeviceAddr) {
        TrendTimePeriod trendTime = new TrendTimePeriod(mTrendPeriod, mLocalTime);

        switch (mTrendPeriod) {
            case Daily:
                mFTrendDailyHrm.setHeartRateTrendRecords(getDailyHeartRateTrendRecords(trendTime));
                mFTrendDailyHrm.setHeartRateRecords(getDailyHeartRateRecords(trendTime));
                updateTextDurationDaily(trendTime);
                break;
            case Weekly:
                mFTrendWMYHrm.setTrendPeriod(TrendPeriod.Weekly);
                mFTrendWMYHrm.setHeartRateTrendRecords(getWeeklyHeartRateTrendRecords(trendTime));
                updateTextDurationWeekly(trendTime);
                break;
            case Monthly:
                mFTrendWMYHrm.setTrendPeriod(TrendPeriod.Monthly);
                mFTrendWMYHrm.setHeartRateTrendRecords(getMonthlyHeartRateTrendRecords(trendTime));
                updateTextDurationMonthly(trendTime);
                break;
            case Yearly:
                mFTrendWMYHrm.setTrendPeriod(TrendPeriod.Yearly);
                mFTrendWMYHrm.setHeartRateTrendRecords(getYearlyHeartRateTrendRecords(trendTime));
                updateTextDurationYearly(trendTime);
                break;
        }
    }

    /**
     * Shows the viewed day in the YMDWeek format of UtilLocale.
     */
    private void updateTextDurationDaily(TrendTimePeriod aTrendTime) {
        mTextDuration.setText(UtilLocale.calToString(aTrendTime.beginningIndexTime, DateFmt.YMDWeek));
    }

    /**
     * Shows the range as "from - to", both ends taken from the week boundaries in YMD format.
     */
    private void updateTextDurationWeekly(TrendTimePeriod aTrendTime) {
        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append(UtilLocale.calToString(aTrendTime.fromDate, DateFmt.YMD))
        .append(" - ")
        .append(UtilLocale.calToString(aTrendTime.toDate, DateFmt.YMD));
        mTextDuration.setText(strBuilder.toString());
    }

    /**
     * beginningIndexTime is the start of the viewed day, and the YM format drops the day, so only
     * the month and year appear.
     */
    private void updateTextDurationMonthly(TrendTimePeriod aTrendTime) {
        mTextDuration.setText(UtilLocale.calToString(aTrendTime.beginningIndexTime, DateFmt.YM));
    }

    private void updateTextDurationYearly(TrendTimePeriod aTrendTime) {
        mTextDuration.setText(Integer.toString(aTrendTime.beginningIndexTime.get(Calendar.YEAR)));
    }

    /**
     * Adds a position suffix only when a log is shown and the day has more than one. For example,
     * mDateIndex 1 with mSleepLogSize 3 gives ", 2/3"; a day with a single log gets no suffix.
     */
    private void updateTextDurationDailySleep(TrendTimePeriod aTrendTime, SleepLogData aSleepLog) {
        StringBuilder strBuilder = new StringBuilder();

        strBuilder.append(UtilLocale.calToString(aTrendTime.beginningIndexTime, DateFmt.YMDWeek));

        if (aSleepLog != null && mSleepLogSize > 1) {
            strBuilder.append(", ")
            .append(Integer.toString(mDateIndex + 1))
            .append("/").append(Integer.toString(mSleepLogSize));
        }
        mTextDuration.setText(strBuilder.toString());
    }

    /**
     * Walks from the start of the day in one-hour steps until the same time on the next day. Each
     * bucket runs from h:00:00 to h:59:59, for example 00:00:00–00:59:59 and then
     * 01:00:00–01:59:59.
     */
    private List<HeartRateTrendData> getDailyHeartRateTrendRecords(TrendTimePeriod aTrendTime) {
        // Clones are used so that moving the index and the end does not change trendTime.fromDate.
        UtilCalendar timeIndex = (UtilCalendar) aTrendTime.fromDate.clone();
        UtilCalendar timeLast = (UtilCalendar) aTrendTime.fromDate.clone();
        timeLast.add(UtilCalendar.DATE, 1);

        // The loop stops at timeLast, not after a fixed count, so 24 is only the starting capacity
        // of the list.
        List<HeartRateTrendData> dailyRecords = new ArrayList<HeartRateTrendData>(24);
        Date fromDate, toDate;
        Calendar cal;
        while (timeIndex.before(timeLast)) {
            // from date time -> from date time + 60 min - 1 second
            cal = (Calendar) timeIndex.clone();
            fromDate = cal.getTime();
            cal.add(UtilCalendar.HOUR_OF_DAY, 1);
            cal.add(UtilCalendar.SECOND, -1);
            toDate = cal.getTime();
            HeartRateTrendData trend = getHeartRateTrendData(fromDate, toDate);
            dailyRecords.add(trend);
            // from date time -> from date time + 60 min
            timeIndex.add(UtilCalendar.HOUR_OF_DAY, 1);
        }
        return dailyRecords;
    }

    /**
     * Fetches the raw records from the start of the day up to one second before the next day's
     * start, e.g. 00:00:00 to 23:59:59.
     */
    private List<HeartRateData> getDailyHeartRateRecords(TrendTimePeriod aTrendTime) {
        UtilCalendar timeIndex = (UtilCalendar) aTrendTime.fromDate.clone();
        UtilCalendar timeLast = (UtilCalendar) aTrendTime.fromDate.clone();
        timeLast.add(UtilCalendar.DATE, 1);
        timeLast.add(UtilCalendar.SECOND, -1);
        return mPD.queryHeartRateRecords(mPD.getTargetDeviceMac(), timeIndex.getTime(), timeLast.getTime());
    }

    /**
     * The range is split into seven day buckets. Each bucket ends one second before the next day's
     * start, as the hourly buckets do.
     */
    private List<HeartRateTrendData> getWeeklyHeartRateTrendRecords(TrendTimePeriod aTrendTime) {
        UtilCalendar timeIndex = (UtilCalendar) aTrendTime.fromDate.clone();
        UtilCalendar timeLast = (UtilCalendar) aTrendTime.fromDate.clone();
        // fromDate is the first second of the week, so the end is the first second of the
        // following week.
        timeLast.add(UtilCalendar.DATE, 7);

        List<HeartRateTrendData> weeklyRecords = new ArrayList<HeartRateTrendData>(7);
        Date fromDate, toDate;
        Calendar cal;
        while (timeIndex.before(timeLast)) {
            cal = (Calendar) timeIndex.clone();
            fromDate = cal.getTime();
            cal.add(UtilCalendar.DATE, 1);
            cal.add(UtilCalendar.SECOND, -1);
            toDate = cal.getTime();
            HeartRateTrendData trend = getHeartRateTrendData(fromDate, toDate);
            weeklyRecords.add(trend);
            timeIndex.add(UtilCalendar.DATE, 1);
        }
        return weeklyRecords;
    }

    /**
     * Builds one bucket per day of the month that fromDate falls in. For example, February of a
     * leap year gives daysOfMonth 29, and timeLast becomes the first of March.
     */
    private List<HeartRateTrendData> getMonthlyHeartRateTrendRecords(TrendTimePeriod aTrendTime) {
        UtilCalendar timeIndex = (UtilCalendar) aTrendTime.fromDate.clone();
        UtilCalendar timeLast = (UtilCalendar) aTrendTime.fromDate.clone();
        int daysOfMonth = timeIndex.getActualMaximum(UtilCalendar.DATE);
        timeLast.add(UtilCalendar.DATE, daysOfMonth);

        List<HeartRateTrendData> monthlyRecords = new ArrayList<HeartRateTrendData>(daysOfMonth);
        Date fromDate, toDate;
        Calendar cal;
        while (timeIndex.before(timeLast)) {
            cal = (Calendar) timeIndex.clone();
            fromDate = cal.getTime();
            cal.add(UtilCalendar.DATE, 1);
            cal.add(UtilCalendar.SECOND, -1);
            toDate = cal.getTime();
            HeartRateTrendData trend = getHeartRateTrendData(fromDate, toDate);
            monthlyRecords.add(trend);
            timeIndex.add(UtilCalendar.DATE, 1);
        }
        return monthlyRecords;
    }

    /**
     * Builds twelve monthly buckets from the first second of the year. Each one ends a second
     * before the next month's start, so January covers up to Jan 31 23:59:59.
     */
    private List<HeartRateTrendData> getYearlyHeartRateTrendRecords(TrendTimePeriod aTrendTime) {
        UtilCalendar timeIndex = (UtilCalendar) aTrendTime.fromDate.clone();
        UtilCalendar timeLast = (UtilCalendar) aTrendTime.fromDate.clone();
        timeLast.add(UtilCalendar.MONTH, 12);

        List<HeartRateTrendData> yearlyRecords = new ArrayList<HeartRateTrendData>(12);
        Date fromDate, toDate;
        Calendar cal;
        while (timeIndex.before(timeLast)) {
            cal = (Calendar) timeIndex.clone();
            fromDate = cal.getTime();
            cal.add(UtilCalendar.MONTH, 1);
            cal.add(UtilCalendar.SECOND, -1);
            toDate = cal.getTime();
            HeartRateTrendData trend = getHeartRateTrendData(fromDate, toDate);
            yearlyRecords.add(trend);
            timeIndex.add(UtilCalendar.MONTH, 1);
        }
        return yearlyRecords;
    }

    /**
     * Queries the maximum first and treats a maximum of 0 as a bucket with no records, returning a
     * default trend and skipping the min and average queries. Otherwise it makes three queries
     * over the same range.
     */
    private HeartRateTrendData getHeartRateTrendData(Date fromDate, Date toDate) {
        HeartRateData max, min, avg;
        HeartRateTrendData trend;
        max = mPD.queryMaxHeartRate(mPD.getTargetDeviceMac(), fromDate, toDate);
        if (max.getHeartRate() == 0) {
            // No Records
            trend = new HeartRateTrendData();
        } else {
            // Has Records
            min = mPD.queryMinHeartRate(mPD.getTargetDeviceMac(), fromDate, toDate);
            avg = mPD.queryAvgHeartRate(mPD.getTargetDeviceMac(), fromDate, toDate);
            trend = new HeartRateTrendData(max.getHeartRate(), min.getHeartRate(), avg.getHeartRate());
        }

        return trend;
    }

    /**
     * The text comes from the child that is currently shown. The switch has no heart branch, so
     * heart trends keep the initial text.
     */
    private void shareMyTrend() {
        String strShare = "";

        switch (mTrendType) {
            case Activity: {
                strShare = mFTrendA.getShareString(mTrendType);
                break;
            }
            case Sleep: {
                if (mTrendPeriod == TrendPeriod.Daily) {
                    strShare = mFTrendSD.getShareString(mTrendType);
                } else {
                    strShare = mFTrendSNonD.getShareString(mTrendType);
                }
                break;
            }
        }

        // The drawing cache is enabled only around the capture of the share area and disabled
        // straight after it.
        mViewShare.setDrawingCacheEnabled(true);
        Bitmap image = Bitmap.createBitmap(mViewShare.getDrawingCache());
        mViewShare.setDrawingCacheEnabled(false);

        Date date = new Date();
        // The file name is the app name plus the current time in milliseconds, so shares made in
        // different milliseconds get different names.
        String fileName = getString(R.string.app_name) + "_" + String.valueOf(date.getTime());
        String pathofImage = MediaStore.Images.Media
                .insertImage(getActivity().getContentResolver(), image, fileName, null);
        // insertImage returns null when the image could not be stored, and in that case nothing is
        // shared.
        if (pathofImage == null) {
            return;
        }
        Uri imageUri = Uri.parse(pathofImage);

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, strShare);
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        shareIntent.setType("image/jpeg");
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share_trend_by)));
    }
    
    @Override
    public void onClick(View v) {
        // avoid too much quick press.
        if (v != mViewPrevious && v != mViewNext && MXWApp.isClickFast(v)) {
            return;
        }

        if (v == null) {
            return;
        }

        if (v == mBtnShare) {
            shareMyTrend();
        } else if (v == mViewPrevious || v == mViewNext) {
            int iAdd = 0;
            switch (v.getId()) {
                case R.id.btn_trend_previous:
                    iAdd = -1;
                    break;
                case R.id.btn_trend_next:
                    iAdd = 1;
                    break;
                default:
                    UtilDBG.e("unexpected in clickImgBtn OnClickListener    1 ");
                    break;
            }
            adjustDate(iAdd);
        }
    }

    /**
     * Moves mLocalTime by one unit of the current period. Daily sleep instead steps through the
     * day's logs. Only updateView follows, because the type and the period, and with them the
     * shown child, are unchanged.
     */
    void adjustDate(int iAdd) {
        switch (mTrendPeriod) {
            case Daily:
                if (mTrendType != TrendType.Sleep) {
                    mLocalTime.add(Calendar.DAY_OF_MONTH, iAdd);
                } else {
                    adjustDailySleep(iAdd);
                }
                break;
            case Weekly:
                mLocalTime.add(Calendar.WEEK_OF_YEAR, iAdd);
                break;
            case Monthly:
                mLocalTime.add(Calendar.MONTH, iAdd);
                break;
            case Yearly:
                mLocalTime.add(Calendar.YEAR, iAdd);
                break;
            default:
                UtilDBG.e("FTrend adjustDate, current mode unexpected");
                break;
        }

        // update the UI information
        updateView();
    }

    /**
     * 
     * @param iAdd
     *            : -1: yesterday, 1: tomorrow, 0: update only
     */
    private void adjustDailySleep(int iAdd) {
        if (mSleepLogSize == 0) {
            // mDateIndex already -1
            mLocalTime.add(Calendar.DAY_OF_MONTH, iAdd);
            initDateIndex(iAdd);
        } else {
            mDateIndex += iAdd;
            String mac = mPD.getTargetDeviceMac();
            if (mDateIndex < 0) {
                calculateDateIndexOfYesterday(mac);
            } else if (mDateIndex >= mSleepLogSize) {
                calculateDateIndexOfTomorrow(mac);
            }
        }
    }

    /**
     * Moves back exactly one day, so the last log is shown, or -1 if that day has none; empty days
     * are not skipped.
     */
    private void calculateDateIndexOfYesterday(String aMac) {
        mLocalTime.add(Calendar.DATE, -1);
        // The first second of the day is the key for the sleep log count query.
        UtilCalendar calUTCDate = mLocalTime.getFirstSecondBDay();
        mSleepLogSize = mPD.querySleepLogSize(calUTCDate, aMac);
        if (mSleepLogSize <= 0) {
            mDateIndex = -1;
        } else {
            mDateIndex = mSleepLogSize - 1;
        }
    }

    /**
     * Moves forward one day and shows its first log, or -1 if that day has none.
     */
    private void calculateDateIndexOfTomorrow(String aMac) {
        mLocalTime.add(Calendar.DATE, 1);
        UtilCalendar calUTCDate = mLocalTime.getFirstSecondBDay();
        mSleepLogSize = mPD.querySleepLogSize(calUTCDate, aMac);
        if (mSleepLogSize <= 0) {
            mDateIndex = -1;
        } else {
            mDateIndex = 0;
        }
    }

    // init to today according to local time
    private void calCurrentTime() {
        // The time of day is kept; TrendTimePeriod rounds it to the boundaries it needs.
        // initDateIndex(1) selects today's first log.
        mLocalTime = new UtilCalendar(new Date());
        initDateIndex(1);
    }

    /** @param iAdd: positive: the first sleep log, negative: the last sleep log, 0: unexpected **/
    void initDateIndex(int iAdd) {
        // update mSleepLogSize and mDateIndex for the current date

        UtilCalendar calUTCDate = mLocalTime.getFirstSecondBDay();
        mSleepLogSize = mPD.querySleepLogSize(calUTCDate, mPD.getTargetDeviceMac());

        if (mSleepLogSize <= 0) {
            mDateIndex = -1;
        } else if (iAdd > 0) {
            mDateIndex = 0;
        } else if (iAdd < 0) {
            mDateIndex = mSleepLogSize - 1;
        } else {
            UtilDBG.e("not expected");
            mDateIndex = 0;
        }

    }

    // ===== Remove data yes/no =========
    // remove a daily sleep record after confirmation
    void removeSDYesNo() {

        // Only allowed in daily sleep mode with at least one log, so mDateIndex points at a real
        // log when the handler runs.
        if (!isDailySleep() || mSleepLogSize <= 0) {
            return;
        }

        DlgMessageYN dlg = new DlgMessageYN();
        dlg.setTitle(getString(R.string.ynDeleteAlarmTitle))
        .setDes(getString(R.string.ynDeleteAlarmDes))
        .setPositiveButton(null, new DlgMessageYN.btnHandler() {

            @Override
            public boolean onBtnHandler() {
                // The delete runs only from the positive button of the dialog.
                FTabTrend.this.removeADailySleepRecord();
                return true;
            }
        }).showHelper(getActivity());

    }

    /**
     * Deletes the log shown, recounts, and clamps the index. For example, showing 3/3 (index 2)
     * and deleting gives a count of 2, so the index becomes 1 and shows 2/2. Deleting index 1 of 3
     * keeps index 1, which now shows what was the third log.
     */
    private void removeADailySleepRecord() {
        String address = mPD.getTargetDeviceMac();
        UtilCalendar calUTCDate = mLocalTime.getFirstSecondBDay();

        mPD.deleteSleepLog(calUTCDate, mDateIndex, address);

        mSleepLogSize = mPD.querySleepLogSize(calUTCDate, address);
        if (mSleepLogSize == 0) {
            mDateIndex = -1;
        } else if (mDateIndex >= mSleepLogSize) {
            mDateIndex = mSleepLogSize - 1;
        }

        updateView();
    }

    /**
     * Logs an error outside daily sleep mode but goes on anyway. It resets to today and then
     * overrides the first log chosen by calCurrentTime with the last one, where a new log is
     * expected.
     */
    public void onSleepLogAdded() {
        if (!isDailySleep()) {
            UtilDBG.e("addAlarmData, it should be daily sleep");
        }
        calCurrentTime();
        initDateIndex(-1);
        updateView();
    }

    public void onSleepLogUpdated() {
        if (!isDailySleep()) {
            UtilDBG.e("updateAlarmData, it should be daily sleep");
        }
        // calCurrentTime has already reset mDateIndex to 0 or -1, so the next call receives one of
        // those values and the view ends on today's first log, or on none.
        calCurrentTime();
        initDateIndex(mDateIndex);
        updateView();
    }

    /**
     * True only for the daily sleep view, the one that pages through single logs.
     */
    private boolean isDailySleep() {
        return mTrendType == TrendType.Sleep && mTrendPeriod == TrendPeriod.Daily;
    }

    /** @return true if a target device is set **/
    public boolean personHasEC() {
        return !mPD.getTargetDeviceMac().equals("");
    }

    /**
     * The heart tab needs both the app-wide flag and a target device whose type is E3H.
     */
    private boolean canShowHeartRateTab() {
        return MXWApp.ENABLE_HEART_RATE && MXWApp.getDeviceType(mPD.getTargetDeviceMac()) == MGPeripheral.DeviceType.E3H;
    }

    /**
     * Inner class that turns a period and an index time into the query range. beginningIndexTime
     * is always the start of the index day, whatever the period, while fromDate and toDate bound
     * the day, week, month or year that contains the index time.
     */
    class TrendTimePeriod {
        UtilCalendar beginningIndexTime; // 1st time to index the data(in trend mode) for usage of DSD title
        UtilCalendar fromDate;
        UtilCalendar toDate;

        public TrendTimePeriod(TrendPeriod aPeriod, UtilCalendar aIndexTime) {
            beginningIndexTime = aIndexTime.getFirstSecondBDay();

            switch (aPeriod) {
                case Daily:
                    fromDate = aIndexTime.getFirstSecondBDay();
                    toDate = aIndexTime.getLastSecondBDay();
                    break;
                case Weekly:
                    fromDate = aIndexTime.getFirstSecondBWeek();
                    toDate = aIndexTime.getLastSecondBWeek();
                    break;
                case Monthly:
                    fromDate = aIndexTime.getFirstSecondBMonth();
                    toDate = aIndexTime.getLastSecondBMonth();
                    break;
                case Yearly:
                    fromDate = aIndexTime.getFirstSecondBYear();
                    toDate = aIndexTime.getLastSecondBYear();
                    break;
            }
        }
    }

}

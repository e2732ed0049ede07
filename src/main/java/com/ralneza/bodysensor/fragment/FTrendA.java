/*
 * Shows an activity trend chart for one period (daily, weekly, monthly or yearly) with its totals.
 * The parent FTabTrend sets the period with setTrendPeriod and pushes records with
 * setActivityRecords. Each push, and each onResume, builds a new chart adapter for the current
 * period in getActivityChart and feeds it the records plus stride and weight from DBProgramData.
 * The adapter gets swipe listeners that turn left and right swipes into date shifts on the parent.
 * The last adapter built is kept so getShareString can ask it for share text.
 */
package com.ralneza.bodysensor.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralneza.bodysensor.R;
import com.ralneza.bodysensor.SharedPrefWrapper;
import com.ralneza.bodysensor.data.DBProgramData;
import com.ralneza.bodysensor.data.TrendPeriod;
import com.ralneza.bodysensor.data.TrendType;
import com.ralneza.bodysensor.data.activity.ActivityChartAdapter;
import com.ralneza.bodysensor.data.activity.ActivityDailyChart;
import com.ralneza.bodysensor.data.activity.ActivityMonthlyChart;
import com.ralneza.bodysensor.data.activity.ActivityRecordData;
import com.ralneza.bodysensor.data.activity.ActivityWeeklyChart;
import com.ralneza.bodysensor.data.activity.ActivityYearlyChart;
import com.ralneza.bodysensor.ui.OnSwipeTouchListener;
import com.ralneza.bodysensor.ui.ViewTrendChart;
import com.ralneza.bodysensor.util.UtilCalendar;
import com.ralneza.bodysensor.util.UtilDBG;
import com.ixvanix.bluetooth.activitytracker.GoalType;
import com.ixvanix.bluetooth.activitytracker.UnitType;

import java.util.List;

public class FTrendA extends Fragment{
    private ViewTrendChart mViewTrendChart;
    /**
     * Wildcard type lets the caller pass a list of any ActivityRecordData subclass; null until the
     * first setActivityRecords.
     */
    private List<? extends ActivityRecordData> mActivityRecords;
    private FTabTrend mFTrend;
    private ActivityChartAdapter mActivityChart;
    /**
     * Stays Daily until the parent sets another period.
     */
    private TrendPeriod     mTrendPeriod = TrendPeriod.Daily;
    private DBProgramData mPD;
    private SharedPrefWrapper mSharedPref;
    private UtilCalendar mCalUTCDate;
    /**
     * Only the daily chart reads this; it stays 0 if only the two-argument setActivityRecords is
     * ever called.
     */
    private int mDailyGoal;
    
    /**
     * Read once per view creation in onCreateView, then passed to the adapter on every update.
     */
    private boolean mIsStepGoalType = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        UtilDBG.logMethod();

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_trend_a, container, false);
        mPD = DBProgramData.getInstance();
        mSharedPref = SharedPrefWrapper.getInstance();
        // Goal type and unit are read only here, so a later preference change shows only after the
        // view is recreated.
        mIsStepGoalType = (mSharedPref.getDeviceGoalType() == GoalType.STEP );
        final boolean isMetric = (mSharedPref.getProfileUnit() == UnitType.METRIC);
        
        mViewTrendChart = (ViewTrendChart) view.findViewById(R.id.chart_trend_a);

        final TextView textCaloriesHint = (TextView) view.findViewById(R.id.text_trend_calories_hint);
        textCaloriesHint.setText(R.string.calories);

        final TextView textDistanceHint = (TextView) view.findViewById(R.id.text_trend_distance_hint);
        // The distance label follows the profile unit: km for METRIC, miles otherwise.
        if (isMetric){
            textDistanceHint.setText(getString(R.string.km));
        } else {
            textDistanceHint.setText(getString(R.string.miles));
        }
        
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the chart so data pushed while the fragment was paused is drawn.
        updateView();
    }

    @Override
    public void onDetach() {
        // Chart resources are released before the fragment leaves its activity.
        releaseResource();
        super.onDetach();
    }

    public void releaseResource() {
        UtilDBG.d(this.getClass().getSimpleName() + " > releaseResource() ");
        if ( mViewTrendChart != null ){
            mViewTrendChart.releaseResource();
        }
    }

    /**
     * Does not redraw; the new period takes effect at the next setActivityRecords or onResume.
     */
    public void setTrendPeriod(TrendPeriod trendPeriod){
        mTrendPeriod = trendPeriod;
    }

    /**
     * The goal is stored before the update so the daily chart built in updateView picks it up.
     */
    public void setActivityRecords(List<? extends ActivityRecordData> activityRecords, int dailyGoal, UtilCalendar calUTCDate){
        mDailyGoal = dailyGoal;
        setActivityRecords(activityRecords, calUTCDate);
    }

    public void setActivityRecords(List<? extends ActivityRecordData> activityRecords, UtilCalendar calUTCDate){
        mActivityRecords = activityRecords;
        mCalUTCDate = calUTCDate;
        updateView();
    }

    private void updateView() {
        // A fresh adapter replaces the previous one on every update.
        mActivityChart = getActivityChart();
        if ( mActivityChart == null ){
            UtilDBG.e("unexpected ViewChart mode");
            return;
        }
        
        double dStride = mPD.getPersonStride();
        double dWeight = mPD.getPersonWeight();
        // With no records yet the adapter is still built and kept, but no data or totals are
        // pushed to it.
        if ( mActivityRecords != null ){    
            mActivityChart.updateActivityChartData(mActivityRecords, mIsStepGoalType, dStride, dWeight);
            mActivityChart.updateTotalDetails();    //update UI layout
        }
    }

    public void setFTrend(FTabTrend fTrend){
        mFTrend = fTrend;
    }

    public String getShareString(TrendType tabType) {

        if ( tabType != TrendType.Activity ){
            UtilDBG.e("FTrendA.getShareString, the input, mode, is not expected");
        }
        // Returns the text from the last adapter built; a wrong tab type is only logged and does
        // not stop the call.
        return mActivityChart.getShareString();
    }

    private ActivityChartAdapter getActivityChart(){
        
        ActivityChartAdapter activityChart = null;
        Context context = getActivity();
        View view = getView();
        
        switch( mTrendPeriod ){
        case Daily:
            // Daily is the only period whose adapter receives the daily goal, set right after
            // construction.
            activityChart = new ActivityDailyChart(context, view, mViewTrendChart, 
                                                mCalUTCDate, 
                                                new OnSwipeListener(getActivity()) );
            ((ActivityDailyChart)activityChart).setDailyGoal(mDailyGoal);
            break;
        case Weekly:
            activityChart = new ActivityWeeklyChart(context, view, mViewTrendChart, 
                    mCalUTCDate, 
                    new OnSwipeListener(getActivity()) );
            break;
        case Monthly:
            activityChart = new ActivityMonthlyChart(context, view, mViewTrendChart, 
                    mCalUTCDate, 
                    new OnSwipeListener(getActivity()) );
            break;
        case Yearly:
            activityChart = new ActivityYearlyChart(context, view, mViewTrendChart, 
                    mCalUTCDate, 
                    new OnSwipeListener(getActivity()) );
            break;
        // An unmatched period yields null, which updateView logs and then stops.
        default:
            break;
        }
        return activityChart;
    }


    /**
     * A left swipe moves the parent's date by +1 and a right swipe by -1; swipes do nothing until
     * setFTrend is called.
     */
    private class OnSwipeListener extends OnSwipeTouchListener
    {          

        public OnSwipeListener(Context ctx) {
            super(ctx);
        }

        @Override
        public void onSwipeLeft() {
            if ( mFTrend != null ){
                mFTrend.adjustDate(1);
            }
        }

        @Override
        public void onSwipeRight() {
            if ( mFTrend != null ){
                mFTrend.adjustDate(-1);
            }
        }
    }
}

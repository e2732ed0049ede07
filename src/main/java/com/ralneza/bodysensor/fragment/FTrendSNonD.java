/*
 * Shows sleep averages over a weekly, monthly or yearly period: a chart plus the average duration,
 * efficiency and wake count. setTrendPeriod and setDSleepData store the input. updateView then
 * builds a SleepChartAdapter for the period, loads the data into it and divides its quality
 * figures by the record count. The Daily period is ignored here. Horizontal swipes on the chart
 * shift the parent's date by one.
 */
package com.ralneza.bodysensor.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralneza.bodysensor.R;
import com.ralneza.bodysensor.data.DSleepData;
import com.ralneza.bodysensor.data.TrendPeriod;
import com.ralneza.bodysensor.data.TrendType;
import com.ralneza.bodysensor.data.sleep.SleepChartAdapter;
import com.ralneza.bodysensor.data.sleep.SleepMonthlyChart;
import com.ralneza.bodysensor.data.sleep.SleepWeeklyChart;
import com.ralneza.bodysensor.data.sleep.SleepYearlyChart;
import com.ralneza.bodysensor.ui.OnSwipeTouchListener;
import com.ralneza.bodysensor.ui.ViewTrendChart;
import com.ralneza.bodysensor.util.UtilCVT;
import com.ralneza.bodysensor.util.UtilCalendar;
import com.ralneza.bodysensor.util.UtilDBG;

import java.util.List;

public class FTrendSNonD extends Fragment{
    private ViewTrendChart  mViewTrendChart;
    private TextView        mTextDurationH;
    private TextView        mTextDurationM;
    private TextView        mTextEfficiency;
    private TextView        mTextAwake;

    /**
     * While this stays Daily, updateView draws nothing.
     */
    private TrendPeriod     mTrendPeriod = TrendPeriod.Daily;
    private List<DSleepData>    mDSleepDatas;
    private FTabTrend           mFTrend;
    private SleepChartAdapter   mSleepChart;
    private UtilCalendar        mCalUTCDate;

    private int mDurationH = 0;
    private int mDurationM = 0;
    private String mStrScore = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        UtilDBG.logMethod();
        
        View view = inflater.inflate(R.layout.fragment_trend_s_nond, container,
                false);
        mViewTrendChart = (ViewTrendChart) view.findViewById(R.id.chart_trend_snond);
        mTextDurationH = (TextView)view.findViewById(R.id.text_trend_snond_duration_h);
        mTextDurationM = (TextView)view.findViewById(R.id.text_trend_snond_duration_m);
        mTextEfficiency = (TextView)view.findViewById(R.id.text_trend_snond_efficiency);
        mTextAwake = (TextView)view.findViewById(R.id.text_trend_snond_awake);
        
        // A left swipe moves the parent's date by +1 and a right swipe by -1; swipes are ignored
        // until setFTrend is called.
        mViewTrendChart.setOnTouchListener(new OnSwipeTouchListener (getActivity()) {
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
        });        
        
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateView();
    }

    @Override
    public void onDetach() {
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
     * Does not redraw; the new period applies at the next setDSleepData or onResume.
     */
    public void setTrendPeriod(TrendPeriod trendPeriod){
        mTrendPeriod = trendPeriod;
    }


    public void setDSleepData(List<DSleepData> dSleepDatas, UtilCalendar calUTCDate){
        mDSleepDatas = dSleepDatas;
        mCalUTCDate = calUTCDate;
        updateView();
    }


    void updateView(){
        // Returns early before the view exists or for the Daily period, leaving the text views as
        // they were.
        if ( mTextEfficiency == null 
             || mTrendPeriod == TrendPeriod.Daily )
            return;
        
        // A new adapter replaces the previous one on every update.
        mSleepChart = getSleepChart();
        if ( mSleepChart == null ){
            UtilDBG.e("unexpected ViewChart mode");
            return;
        }

        // The list is passed as is and may be null.
        mSleepChart.updateSleepChartData(mDSleepDatas);
        SleepChartAdapter.SleepQuality sleepQuality = mSleepChart.getSleepQuality();
        
        // Divides only for a non-empty list, so a null or empty list never leads to a division by
        // zero.
        int size = ( mDSleepDatas == null ) ? 0 : mDSleepDatas.size();
        if ( size != 0 )
            sleepQuality.divide( mDSleepDatas.size() );
        
        // Minutes become int before the split, e.g. 420 gives 7 hours and 0 minutes.
        int         iDuration = UtilCVT.doubleToInt(sleepQuality.getDuration());  // cast to int before modulo
        mDurationH = iDuration/60;
        mDurationM = iDuration%60;
        mStrScore = Integer.toString(UtilCVT.doubleToInt(sleepQuality.getEfficiency()));
        mTextDurationH.setText(Integer.toString(mDurationH));
        mTextDurationM.setText(Integer.toString(mDurationM));
        mTextEfficiency.setText(mStrScore);
        
        // Wake count is shown with one decimal place.
        mTextAwake.setText(UtilCVT.doubleToString(sleepQuality.getAwake(), 1));
    }


    public void setFTrend(FTabTrend fTrend){
        mFTrend = fTrend;
    }


    /**
     * The format comes from the adapter built by the last updateView, and the values are those
     * cached then.
     */
    public String getShareString(TrendType tabType) {

        if ( tabType != TrendType.Sleep ){
            UtilDBG.e("FTrendSNonD.getShareString, the input, mode, is not expected");
        }

        String      strFormat = mSleepChart.getStringFormat();
        return      String.format(strFormat, mDurationH, mDurationM, mStrScore);
    }


    /**
     * Daily and any other unmatched period give null, which updateView logs.
     */
    private SleepChartAdapter getSleepChart(){
        SleepChartAdapter sleepChart = null;

        switch( mTrendPeriod ){
        case Weekly:
            sleepChart = new SleepWeeklyChart(getActivity(), 
                                         mViewTrendChart, 
                                         mCalUTCDate );
            break;
        case Monthly:
            sleepChart = new SleepMonthlyChart(getActivity(), 
                                                 mViewTrendChart, 
                                                 mCalUTCDate );
            break;
        case Yearly:
            sleepChart = new SleepYearlyChart(getActivity(), 
                                                 mViewTrendChart, 
                                                 mCalUTCDate );
            break;
        default:
            break;
        }
        return sleepChart;
    }


}

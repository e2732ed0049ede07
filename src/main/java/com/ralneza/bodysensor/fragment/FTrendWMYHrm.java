/*
 * Shows a heart-rate trend chart for a chosen period. The fragment inflates a layout holding a
 * ViewHeartRateChart. Callers set the period and then pass in trend records. The max and min
 * across valid records are computed here and sent to the chart together with the records. The
 * chart's resources are released when the fragment detaches.
 */
package com.ralneza.bodysensor.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralneza.bodysensor.R;
import com.ralneza.bodysensor.data.TrendPeriod;
import com.ralneza.bodysensor.data.heart.HeartRateTrendData;
import com.ralneza.bodysensor.ui.ViewHeartRateChart;
import com.ralneza.bodysensor.util.UtilDBG;

import java.util.List;

public class FTrendWMYHrm extends Fragment {

    /**
     * Defaults to Weekly and is read only inside setHeartRateTrendRecords, so a new period appears
     * only after records are set again.
     */
    private TrendPeriod mTrendPeriod = TrendPeriod.Weekly;
    private List<HeartRateTrendData> mTrendRecords;
    private ViewHeartRateChart mViewTrendChart;

    private int mHeartRateMax = 0;
    private int mHeartRateMin = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        UtilDBG.logMethod();
        View v = inflater.inflate(R.layout.fragment_trend_heart_wmy, container, false);
        mViewTrendChart = (ViewHeartRateChart) v.findViewById(R.id.chart_heart_rate);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDetach() {
        releaseResource();
        super.onDetach();
    }

    /**
     * Does nothing to the chart if onCreateView has not run, since the chart reference is still
     * null.
     */
    public void releaseResource() {
        UtilDBG.d(getClass().getSimpleName() + " > releaseResource() ");
        if(mViewTrendChart != null){
            mViewTrendChart.releaseResource();
        }
    }

    public void setTrendPeriod(TrendPeriod period){
        mTrendPeriod = period;
    }

    public void setHeartRateTrendRecords(List<HeartRateTrendData> records){
        this.mTrendRecords = records;


        // With no valid records the chart receives max 0 and min 1000. For example, valid records
        // (max 120, min 60) and (max 140, min 55) give 140 and 55.
        int max = 0;
        int min = 1000;

        for(HeartRateTrendData record : records){
            if(record.isValid()){
                max = Math.max(record.getMax(), max);
                min = Math.min(record.getMin(), min);
                UtilDBG.d(getClass().getSimpleName() + " > max | min > " + max + " | " + min);
            }
        }

        mHeartRateMax = max;
        mHeartRateMin = min;

        // Needs onCreateView to have run first, because mViewTrendChart is null until then.
        mViewTrendChart.setChartData(mTrendPeriod, mTrendRecords, mHeartRateMax, mHeartRateMin);
    }
}

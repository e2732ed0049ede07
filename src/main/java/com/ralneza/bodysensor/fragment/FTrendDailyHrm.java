/*
 * Shows one day's heart-rate chart, a min/avg/max summary and a grid of individual readings.
 * setHeartRateTrendRecords computes the summary over the valid trend records, hands the records
 * and extremes to the chart, then writes the three numbers into text views. setHeartRateRecords
 * swaps the list behind the grid adapter and refreshes it. Both setters use views created in
 * onCreateView, so they need the view to exist first.
 */
package com.ralneza.bodysensor.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.ralneza.bodysensor.R;
import com.ralneza.bodysensor.data.TrendPeriod;
import com.ralneza.bodysensor.data.heart.HeartRateData;
import com.ralneza.bodysensor.data.heart.HeartRateTrendData;
import com.ralneza.bodysensor.ui.ViewHeartRateChart;
import com.ralneza.bodysensor.util.UtilDBG;

import java.text.SimpleDateFormat;
import java.util.List;

public class FTrendDailyHrm extends Fragment {

    private ViewHeartRateChart mViewTrendChart;
    private GridView mGridView;

    private TextView mTextHeartMin;
    private TextView mTextHeartAvg;
    private TextView mTextHeartMax;

    private List<HeartRateTrendData> mTrendRecords;
    private List<HeartRateData> mHeartRateRecords;
    private HeartRateAdapter mHeartRateAdapter;

    /**
     * The three summary values are 0 until the first trend records arrive.
     */
    private int mHeartRateMax = 0;
    private int mHeartRateMin = 0;
    private int mHeartRateAvg = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        UtilDBG.logMethod();

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_trend_heart_daily, container, false);
        mViewTrendChart = (ViewHeartRateChart) view.findViewById(R.id.chart_heart_rate);

        mTextHeartMin = (TextView) view.findViewById(R.id.text_heart_min);
        mTextHeartAvg = (TextView) view.findViewById(R.id.text_heart_avg);
        mTextHeartMax = (TextView) view.findViewById(R.id.text_heart_max);

        mGridView = (GridView) view.findViewById(R.id.grid_heart_rate);

        mHeartRateAdapter = new HeartRateAdapter(getActivity());
        mGridView.setAdapter(mHeartRateAdapter);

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
        if (mViewTrendChart != null) {
            mViewTrendChart.releaseResource();
        }
    }

    /**
     * The list must be non-null; it is stored and also scanned here.
     */
    public void setHeartRateTrendRecords(List<HeartRateTrendData> trendRecords) {

        mTrendRecords = trendRecords;

        {
            int max = 0;
            // 1000 is a starting value above any real reading, so the first valid minimum replaces
            // it.
            int min = 1000;
            int sum = 0;
            int count = 0;

            for ( HeartRateTrendData record : trendRecords ){
                // Records that are not valid add nothing to max, min, sum or count.
                if ( !record.isValid() )
                    continue;

                // Max and min take the extremes of each record's own max and min; for record
                // minimums 58 and 62, min ends at 58.
                max = Math.max( record.getMax(), max);
                min = Math.min( record.getMin(), min);

                // The average is the plain mean of per-record averages, with integer division:
                // averages 70 and 81 give 151 / 2 = 75.
                sum += record.getAvg();
                ++count;
                UtilDBG.d(this.getClass().getSimpleName() + " > max | min > " + max + " | " + min);
            }

            mHeartRateMax = max;
            // If no valid record raised max above 0, min is shown as 0 rather than the 1000
            // starting value.
            mHeartRateMin = (max<=0) ? 0 : min;

            mHeartRateAvg = ( count > 0 ) ? sum / count : 0;
        }

        // The chart always gets the Daily period along with the computed extremes.
        mViewTrendChart.setChartData( TrendPeriod.Daily, mTrendRecords, mHeartRateMax, mHeartRateMin);
        updateView();

    }

    public void setHeartRateRecords(List<HeartRateData> heartRateRecords) {
        mHeartRateRecords = heartRateRecords;
        // The adapter reads mHeartRateRecords directly, so notifying it is enough to redraw the
        // grid.
        mHeartRateAdapter.notifyDataSetChanged();
    }

    private class HeartRateAdapter extends BaseAdapter {
        private LayoutInflater mLayoutInflater;

        public HeartRateAdapter(Context context) {
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // A null list counts as empty.
            return mHeartRateRecords == null ? 0 : mHeartRateRecords.size();
        }

        @Override
        public Object getItem(int position) {
            // getView reads the list by position, so item and id lookups return placeholders.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder viewholder = null;

            // Recycled cells reuse the ViewHolder stored in their tag; only new cells are
            // inflated.
            if (view == null) {
                view = mLayoutInflater.inflate(R.layout.griditem_trend_hrm, null);
                viewholder = new ViewHolder(view);
                view.setTag(viewholder);
            } else {
                viewholder = (ViewHolder) view.getTag();
            }

            // 12-hour time with an AM/PM marker, formatted in the default locale.
            SimpleDateFormat hhmm = new SimpleDateFormat("hh:mm a");
            viewholder.textDateTime.setText(hhmm
                    .format(mHeartRateRecords.get(position).getDate()));
            viewholder.textHeartRate.setText(String.format("%d bpm", mHeartRateRecords.get(position)
                    .getHeartRate()));

            return view;
        }

    }

    /**
     * Caches the two text views of a grid cell so scrolling avoids repeated findViewById calls.
     */
    private class ViewHolder {
        public TextView textDateTime;
        public TextView textHeartRate;

        public ViewHolder(View view) {
            textDateTime = (TextView) view.findViewById(R.id.text_time);
            textHeartRate = (TextView) view.findViewById(R.id.text_heart_rate);
        }

    }

    
    /**
     * Shows the summary fields as plain integers.
     */
    private void updateView() {
        mTextHeartMin.setText( String.valueOf(mHeartRateMin));
        mTextHeartAvg.setText( String.valueOf(mHeartRateAvg));
        mTextHeartMax.setText( String.valueOf(mHeartRateMax));
    }

}

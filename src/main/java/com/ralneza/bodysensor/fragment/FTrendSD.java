/*
 * Shows a single sleep session: its start–stop range, its duration in hours and minutes, its
 * score, its wake count and time hints on the chart. It also offers buttons to delete, edit or add
 * a sleep entry. Data arrives through setSleepScore, setSleepLog and setSleepLogSize, and each of
 * these redraws through updateView. Delete goes to the parent FTabTrend, while edit and add open a
 * DFLogSleepEntry dialog. updateView also caches the duration and score that getShareString
 * formats later.
 */
package com.ralneza.bodysensor.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralneza.bodysensor.R;
import com.ralneza.bodysensor.data.SleepLogData;
import com.ralneza.bodysensor.data.SleepScore;
import com.ralneza.bodysensor.data.TrendType;
import com.ralneza.bodysensor.dialogfragment.DFLogSleepEntry;
import com.ralneza.bodysensor.ui.ViewTrendChart;
import com.ralneza.bodysensor.util.UtilCVT;
import com.ralneza.bodysensor.util.UtilDBG;
import com.ralneza.bodysensor.util.UtilLocale;

public class FTrendSD extends Fragment{
    private ViewTrendChart  mViewTrendChart;
    private ImageButton     mBtnDelete;
    private TextView        mTextViewEdit;
    private TextView        mTextRange;
    private TextView        mTextDurationH;
    private TextView        mTextDurationM;
    private TextView        mTextEfficiency;
    private TextView        mTextAwake;
    private View            mViewAddSleepEntry;

    private SleepLogData     mLog;
    private SleepScore       mScore;
    /**
     * The delete button is shown only when a score exists and this count is above 1.
     */
    private int              mSleepLogSize = 0;
    private FTabTrend        mFTrend;
    private int              mDurationH = 0;
    private int              mDurationM = 0;
    /**
     * Duration parts and score text are cached by updateView for getShareString.
     */
    private String           mStrScore = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        UtilDBG.logMethod();
        
        View view = inflater.inflate(R.layout.fragment_trend_s_d, container,
                false);
        mViewTrendChart = (ViewTrendChart) view.findViewById(R.id.chart_trend_sd);
        mBtnDelete = (ImageButton) view.findViewById(R.id.imgbtn_trend_sd_delete);
        mTextViewEdit = (TextView)view.findViewById(R.id.textbtn_trend_sd_edit);
        mTextRange = (TextView)view.findViewById(R.id.text_trend_sd_range);
        mTextDurationH = (TextView)view.findViewById(R.id.text_trend_sd_duration_h);
        mTextDurationM = (TextView)view.findViewById(R.id.text_trend_sd_duration_m);
        mTextEfficiency = (TextView)view.findViewById(R.id.text_trend_sd_efficiency);
        mTextAwake = (TextView)view.findViewById(R.id.text_trend_sd_awake);
        mViewAddSleepEntry = view.findViewById(R.id.view_add_sleep_entry);
        
        // Delete only asks the parent to confirm and remove; it does nothing while no parent is
        // set.
        mBtnDelete.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if (mFTrend != null){
                    mFTrend.removeSDYesNo();
                }
            }
        });
        
        // Edit opens the dialog filled with the current log; the add entry below opens it with no
        // log.
        mTextViewEdit.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                DFLogSleepEntry dlg = new DFLogSleepEntry();
                dlg.setFTabTrend(mFTrend);
                dlg.setSleepLog(mLog);
                dlg.showHelper(getActivity());
            }
        });
        
        mViewAddSleepEntry.setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                DFLogSleepEntry dlg = new DFLogSleepEntry();
                dlg.setFTabTrend(mFTrend);
                dlg.showHelper(getActivity());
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

    public void setSleepScore(SleepScore score){
        mScore = score;
        updateView();
    }

    public void setSleepLog(SleepLogData log){
        mLog = log;
        updateView();
    }

    public void setSleepLogSize(int size){
        mSleepLogSize = size;
        updateView();
    }

    void updateView(){
        // Before onCreateView the views are null, so setters called early only store their data.
        if ( mTextEfficiency == null ) return;
        
        // Reads mFTrend with no null check, so setFTrend must come before any update once the view
        // exists.
        mViewAddSleepEntry.setEnabled(mFTrend.personHasEC());
        
        // With no score these defaults show an empty range, 0 h 0 m, score "0" and 0 wakes.
        String  strRange = "";
        String  strStart = "";
        String  strStop  = "";
        double  dDuration = 0.0;
        double  dEfficiency = 0.0;
        double  dAwake    = 0.0;
        
        if ( mScore != null ){
            strRange = UtilLocale.calToString(mScore.mStartTime, UtilLocale.DateFmt.WeekHMa) + 
                       " - " + 
                       UtilLocale.calToString(mScore.mStopTime, UtilLocale.DateFmt.WeekHMa);
            strStart = UtilLocale.calToString(mScore.mStartTime, UtilLocale.DateFmt.HMa);
            strStop = UtilLocale.calToString(mScore.mStopTime, UtilLocale.DateFmt.HMa);
            dDuration = mScore.mDiffMinute;
            dEfficiency = mScore.mSleepScore;
            dAwake = mScore.mTimesWoke;
            
            // Time hints are drawn on the chart only when a score is present.
            mViewTrendChart.drawTimeHint(mScore.mStartTime.getUnixTime(), mScore.mStopTime.getUnixTime());
        }

        if ( mScore != null && mSleepLogSize > 1 ){
            mBtnDelete.setVisibility(View.VISIBLE);
        } else {
            mBtnDelete.setVisibility(View.INVISIBLE);
        }

        mTextViewEdit.setVisibility( (mLog == null) ? View.INVISIBLE : View.VISIBLE);
        mTextRange.setText(strRange);
        // Minutes become int before the split, e.g. 455 gives 7 hours and 35 minutes.
        int         iDuration = UtilCVT.doubleToInt(dDuration);  // cast to int before modulo
        mDurationH = iDuration/60;
        mDurationM = iDuration%60;
        mStrScore = Integer.toString(UtilCVT.doubleToInt(dEfficiency));
        mTextDurationH.setText(Integer.toString(mDurationH));
        mTextDurationM.setText(Integer.toString(mDurationM));
        mTextEfficiency.setText(mStrScore);
        // Wake count is shown with one decimal place.
        mTextAwake.setText(UtilCVT.doubleToString(dAwake, 1));
        mViewTrendChart.setDailySleepDuration(strStart, strStop);
        // May pass null when no score has been set.
        mViewTrendChart.setSleepScore(mScore);
    }

    public void setFTrend(FTabTrend fTrend){
        mFTrend = fTrend;
    }

    public String getShareString(TrendType tabType) {

        if ( tabType != TrendType.Sleep ){
            UtilDBG.e("FTrendSD.getShareString, the input, mode, is not expected");
        }

        // Uses the values cached by the last updateView, which before any update are 0, 0 and an
        // empty score.
        String      strFormat = this.getString(R.string.fsShareDay);
        return      String.format(strFormat, mDurationH, mDurationM, mStrScore);
    }

}

/*
 * Puts the band into fitness mode for one exercise while the view exists, and shows the counts it
 * reports. onCreateView registers this dialog as BleDeviceModel's fitness listener and sets the
 * band's filter to the chosen type. onDestroyView undoes both, setting the filter back to UNKNOWN.
 * setFitnessType must be called before the view is created, because the type is read only there.
 */
package com.ralneza.bodysensor.dialogfragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvanix.bluetooth.activitytracker.FitnessType;
import com.ixvanix.bluetooth.activitytracker.MGActivityTracker;
import com.ralneza.bodysensor.BleDeviceModel;
import com.ralneza.bodysensor.R;
import com.ralneza.bodysensor.listener.OnFitnessUpdateListener;
import com.ralneza.bodysensor.util.UtilDBG;

/**
 * One exercise on the band: while open the band is in fitness mode for the type, and the step and
 * move counts it reports are shown as they come.
 */
public class DFFitness extends DFBaseFromRight implements OnFitnessUpdateListener {

	/**
	 * Jumping rope is used when setFitnessType is never called.
	 */
	private FitnessType mFitnessType = FitnessType.JUMPING_ROPE;

	private TextView mTextStep;
	private TextView mTextMove;

	@Override
	String getDialogTag() {
		return "df_fitness";
	}

	public void setFitnessType(FitnessType type) {
		mFitnessType = type;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		UtilDBG.logMethod();
		View view = inflater.inflate(R.layout.df_fitness, container, false);

		setupTitleText(view, getTypeName(mFitnessType));
		setupButtons(view);
		mTextStep = (TextView) view.findViewById(R.id.text_fitness_step);
		mTextMove = (TextView) view.findViewById(R.id.text_fitness_move);

		// Step and move counts reach onStepUpdate and onMoveUpdate only while this registration
		// stands.
		BleDeviceModel.getInstance().setOnFitnessMoveListener(this);
		MGActivityTracker.getInstance(getActivity()).configFitnessFilter(mFitnessType);
		return view;
	}

	@Override
	public void onDestroyView() {
		// Clearing the listener first means later counts no longer reach this dialog.
		BleDeviceModel.getInstance().setOnFitnessMoveListener(null);
		MGActivityTracker.getInstance(getActivity()).configFitnessFilter(FitnessType.UNKNOWN);
		super.onDestroyView();
	}

	@Override
	public void onStepUpdate(int step) {
		mTextStep.setText(String.valueOf(step));
	}

	@Override
	public void onMoveUpdate(int move) {
		mTextMove.setText(String.valueOf(move));
	}

	/**
	 * Any type without its own case, UNKNOWN included, gets the jumping rope title.
	 */
	private static int getTypeName(FitnessType type) {
		switch (type) {
			case JUMPING_JACK:
				return R.string.fitness_jumping_jack;
			case SIT_UP:
				return R.string.fitness_sit_up;
			case TREADMILL:
				return R.string.fitness_treadmill;
			default:
				return R.string.fitness_jumping_rope;
		}
	}
}

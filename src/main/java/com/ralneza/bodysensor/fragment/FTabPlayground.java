/*
 * Playground tab offering four fitness activities; a tap opens DFFitness set to the matching
 * FitnessType. Creating the view calls prepareFitness on MainActivity and destroying it calls
 * finishFitness, so the two calls pair with the view's lifetime.
 */
package com.ralneza.bodysensor.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralneza.bodysensor.MainActivity;
import com.ralneza.bodysensor.R;
import com.ralneza.bodysensor.dialogfragment.DFFitness;
import com.ralneza.bodysensor.util.UtilDBG;
import com.ixvanix.bluetooth.activitytracker.FitnessType;

public class FTabPlayground extends Fragment implements View.OnClickListener {

    private MainActivity mActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = (MainActivity) getActivity();

        View view = inflater.inflate(R.layout.fragment_playground, container, false);

        view.findViewById(R.id.view_jumping_rope).setOnClickListener(this);
        view.findViewById(R.id.view_jumping_jack).setOnClickListener(this);
        view.findViewById(R.id.view_sit_up).setOnClickListener(this);
        view.findViewById(R.id.view_treadmill).setOnClickListener(this);

        UtilDBG.i("[DEV] FTabPlayground > onCreateView");

        // Runs each time the view is created and is matched by finishFitness in onDestroyView.
        mActivity.prepareFitness();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        UtilDBG.i("[DEV] FTabPlayground > onDestroyView");
        // Ends the fitness session begun by prepareFitness in onCreateView.
        mActivity.finishFitness();
    }

    @Override
    public void onClick(View v) {

        DFFitness dlg = new DFFitness();

        // JUMPING_ROPE is the default, so the jumping-rope tile and any unmatched id both open
        // that type.
        FitnessType type = FitnessType.JUMPING_ROPE;

        switch (v.getId()) {
            case R.id.view_jumping_rope:
                break;

            case R.id.view_jumping_jack:
                type = FitnessType.JUMPING_JACK;
                break;

            case R.id.view_sit_up:
                type = FitnessType.SIT_UP;
                break;

            case R.id.view_treadmill:
                type = FitnessType.TREADMILL;
                break;

            default:
                break;
        }

        // The type is set before the dialog is shown.
        dlg.setFitnessType(type);
        dlg.showHelper(mActivity);

    }

}

/*
 * Listener with separate callbacks for updated step and move integer values.
 */
package com.ralneza.bodysensor.listener;

public interface OnFitnessUpdateListener {

    public void onStepUpdate(int step);
    public void onMoveUpdate(int move);
}

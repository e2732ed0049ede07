/*
 * Light-sleep state: transitions return a new state with the score raised by 0.9 into deep, 0.5
 * staying light and 0.6 into awake.
 */
package com.ralneza.bodysensor.data.sleep;

public class StateLight extends State {

	@Override
	public State nextDeepSleep() {
		StateDeep state = new StateDeep();
		state.mScore = this.mScore + 0.9f;
		return state;
	}

	@Override
	public State nextLightSleep() {
		StateLight state = new StateLight();
		state.mScore = this.mScore + 0.5f;
		return state;
	}

	@Override
	public State nextAwake() {
		StateAwake state = new StateAwake();
		state.mScore = this.mScore + 0.6f;
		return state;
	}
}

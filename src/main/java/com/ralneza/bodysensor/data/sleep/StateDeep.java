/*
 * Deep-sleep state: transitions return a new state with the score raised by 1.0 staying deep, 0.8
 * into light and 0.7 into awake.
 */
package com.ralneza.bodysensor.data.sleep;

public class StateDeep extends State {

	@Override
	public State nextDeepSleep() {
		StateDeep state = new StateDeep();
		state.mScore = this.mScore + 1.0f;
		return state;
	}

	@Override
	public State nextLightSleep() {
		StateLight state = new StateLight();
		state.mScore = this.mScore + 0.8f;
		return state;
	}

	@Override
	public State nextAwake() {
		StateAwake state = new StateAwake();
		state.mScore = this.mScore + 0.7f;
		return state;
	}
}

/*
 * Awake state: each transition returns a new state carrying this score plus a weight, 0.8 into
 * deep sleep, 0.6 into light, 0 staying awake.
 */
package com.ralneza.bodysensor.data.sleep;

public class StateAwake extends State {

	@Override
	public State nextDeepSleep() {
		StateDeep state = new StateDeep();
		state.mScore = this.mScore + 0.8f;
		return state;
	}

	@Override
	public State nextLightSleep() {
		StateLight state = new StateLight();
		state.mScore = this.mScore + 0.6f;
		return state;
	}

	
	@Override
	public State nextAwake() {
		StateAwake state = new StateAwake();
		state.mScore = this.mScore + 0.0f;
		return state;
	}
}

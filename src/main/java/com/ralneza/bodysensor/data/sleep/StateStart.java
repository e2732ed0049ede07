/*
 * Starting state: the first transition returns a new state scoring this score plus 1.0 for deep
 * sleep, 0.5 for light and 0 for awake.
 */
package com.ralneza.bodysensor.data.sleep;

public class StateStart extends State {

	@Override
	public State nextDeepSleep() {
		StateDeep state = new StateDeep();
		state.mScore = this.mScore + 1.0f;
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
		state.mScore = this.mScore + 0.0f;
		return state;
	}

	
}

package com.ralneza.bodysensor.data.sleep;

/**
 * One step of a chain of sleep states. Each next call returns the following state, carrying the
 * score gathered so far in mScore.
 */
public abstract class State {
	public float mScore;

	public abstract State nextDeepSleep();

	public abstract State nextLightSleep();

	public abstract State nextAwake();
}

package com.ralneza.bodysensor;

/**
 * Moves through the pages of a stepped flow.
 */
public interface StepInterface {
	void previousStep();

	void nextStep();

	void finish();
}

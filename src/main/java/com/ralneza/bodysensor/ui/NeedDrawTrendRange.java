package com.ralneza.bodysensor.ui;

/**
 * A chart background that prints the value range (max, min) of its chart beside it.
 */
public interface NeedDrawTrendRange {

	void setRange(int max, int min);
}

package com.ralneza.bodysensor.util;

/**
 * Calories and distance from steps, stride (cm) and weight (kg).
 */
public class UtilFormula {

	/**
	 * 6000 steps of 70 cm by 60 kg give 6000 x 70 / 100 x 60 x 0.75 / 1000 = 189.
	 */
	public static double calculateCalories(int steps, double strideCm, double weightKg) {
		return (double) steps * strideCm / 100.0 * weightKg * 0.75 / 1000.0;
	}

	/**
	 * 6000 steps of 70 cm give 4.2 km.
	 */
	public static double calculateDistanceInKM(int steps, double strideCm) {
		return (double) steps * strideCm / 100.0 / 1000.0;
	}
}

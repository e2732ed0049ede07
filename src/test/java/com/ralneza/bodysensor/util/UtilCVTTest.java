/*
 * Checks UtilCVT's unit conversions, its rounding and string formatting, and UtilFormula's calorie
 * and distance figures from steps, each with a tolerance suited to the value.
 */
package com.ralneza.bodysensor.util;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.Test;

public class UtilCVTTest {

	@Test
	public void unitsConvertBothWays() {
		assertEquals(70.0, UtilCVT.cmToInch(177.8), 1e-9);
		assertEquals(177.8, UtilCVT.inchToCm(70), 1e-9);
		assertEquals(132.277, UtilCVT.kgToLb(60), 1e-3);
		assertEquals(68.039, UtilCVT.lbToKg(150), 1e-3);
		assertEquals(1.0, UtilCVT.kmToMile(1.609344), 1e-9);
		// 4.2 km, the distance expected below for 6000 steps, divided by 1.609344 gives about
		// 2.6098 miles.
		assertEquals(2.610, UtilCVT.kmToMile(4.2), 1e-3);
		// A profile saved in imperial units shows the same whole numbers again.
		for (int inch = 20; inch <= 100; inch++)
			assertEquals(inch, UtilCVT.doubleToInt(UtilCVT.cmToInch(UtilCVT.inchToCm(inch))));
		for (int lb = 50; lb <= 400; lb++)
			assertEquals(lb, UtilCVT.doubleToInt(UtilCVT.kgToLb(UtilCVT.lbToKg(lb))));
	}

	@Test
	public void numbersRoundForDisplay() {
		Locale locale = Locale.getDefault();
		// Locale.US fixes the decimal point as a dot for the string comparisons, and the finally
		// block restores the default even when an assertion fails.
		Locale.setDefault(Locale.US);
		try {
			assertEquals(3, UtilCVT.doubleToInt(2.6));
			assertEquals(2, UtilCVT.doubleToInt(2.4));
			assertEquals("4.20", UtilCVT.doubleToString(4.2, 2));
			assertEquals("1.3", UtilCVT.doubleToString(1.26, 1));
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	public void caloriesAndDistanceFollowSteps() {
		assertEquals(189.0, UtilFormula.calculateCalories(6000, 70, 60), 1e-9);
		assertEquals(4.2, UtilFormula.calculateDistanceInKM(6000, 70), 1e-9);
	}
}

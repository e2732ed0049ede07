/*
 * Starts MainActivity through its full create, start and resume setup, then checks that the app
 * records it as resumed and that its main container view exists.
 */
package com.ralneza.bodysensor;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void appStartsAndShowsItsContainer() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		assertTrue(MXWApp.isMainActivityResumed());
		assertNotNull(activity.findViewById(R.id.main_container));
	}
}

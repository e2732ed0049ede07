/*
 * Checks that SharedPrefWrapper starts from its defaults, that values written through it are read
 * by a rebuilt wrapper and lie in the default shared preferences, and that FBAccessTokenKeeper
 * keeps a Facebook account until clear resets it.
 */
package com.ralneza.bodysensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ixvanix.bluetooth.activitytracker.GoalType;
import com.ralneza.bodysensor.social.FBAccessTokenKeeper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SharedPrefWrapperTest {

	@Test
	public void settingsSurviveUnderTheirKeys() {
		SharedPrefWrapper pref = SharedPrefWrapper.getInstance();
		// On a fresh Robolectric application no preference is set yet, so these are the wrapper's
		// defaults.
		assertEquals(GoalType.STEP, pref.getDeviceGoalType());
		assertTrue(pref.isAppFirstStart());

		pref.setDeviceGoalType(GoalType.ENERGY);
		pref.setHeartRateMeasurementFrequency(2);

		// a new wrapper, as after a restart, reads what the old one stored
		SharedPrefWrapper.initInstance(RuntimeEnvironment.getApplication());
		pref = SharedPrefWrapper.getInstance();
		assertEquals(GoalType.ENERGY, pref.getDeviceGoalType());
		assertEquals(2, pref.getHeartRateMeasurementFrequency());
		SharedPreferences stored = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// The goal type is stored as its int value under device_goal_type; the -1 fallback makes a
		// missing key fail.
		assertEquals(GoalType.ENERGY.getValue(), stored.getInt("device_goal_type", -1));
	}

	@Test
	public void facebookAccountIsKeptUntilCleared() {
		FBAccessTokenKeeper.writeAccessToken("token", "uid");
		FBAccessTokenKeeper.setIsMainAccount(true);
		assertEquals("token", FBAccessTokenKeeper.getAccessToken());
		assertEquals("uid", FBAccessTokenKeeper.getUid());
		assertTrue(FBAccessTokenKeeper.isMainAccount());

		// clear is expected to leave empty strings, not null, and a false main-account flag.
		FBAccessTokenKeeper.clear();
		assertEquals("", FBAccessTokenKeeper.getUid());
		assertEquals("", FBAccessTokenKeeper.getAccessToken());
		assertFalse(FBAccessTokenKeeper.isMainAccount());
	}
}

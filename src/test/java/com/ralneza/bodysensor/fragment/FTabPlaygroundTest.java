/*
 * Checks that the playground tab's exercise dialog drives the band's fitness mode and shows its
 * counts. The test waits for the settings written when the band becomes ready, then notes how many
 * commands were written so far. fitness() looks only at later commands with the F061:0B prefix.
 * The expected sequence is FITNESS_ON when the sit-up dialog opens, FITNESS_OFF on its OK, and
 * FITNESS_OFF again when another tab is chosen.
 */
package com.ralneza.bodysensor.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;

import com.ralneza.bodysensor.FreshProcess;
import com.ralneza.bodysensor.MainActivity;
import com.ralneza.bodysensor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import standin.band.BandStandIn;

@RunWith(RobolectricTestRunner.class)
public class FTabPlaygroundTest {
	/**
	 * Compared as exact strings; the order on and then off is part of the check.
	 */
	private static final String FITNESS_ON = "F061:0B0423321000";
	private static final String FITNESS_OFF = "F061:0B0423321001";

	@Test
	public void anExerciseRunsTheBandInFitnessModeAndShowsItsCounts() {
		Application app = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("app_first_start_db_ver_5", false).commit();
		BandStandIn band = FreshProcess.startWithPairedBand(app, BandStandIn.E3H);
		// One record in the band's current hour: 400 energy and 100 steps.
		band.addHourlyRecord(new Date(), 400, 100);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// the settings sent on ready end with the time format
		BandStandIn.waitFor("settings", () -> band.writtenCommands().stream().anyMatch(c -> c.startsWith("F061:11")));
		// Commands written before this mark, the ready-time settings among them, are left out of
		// fitness().
		int before = band.writtenCommands().size();

		activity.findViewById(R.id.main_tab_playground).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		activity.findViewById(R.id.view_sit_up).performClick();
		// A second on the clock lets the df_fitness dialog appear.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("df_fitness");
		TextView move = dialog.getView().findViewById(R.id.text_fitness_move);
		// the current hour as the band counts it: 100 steps, energy above them a third, (400 - 100) / 3 + 100
		BandStandIn.waitFor("counts", () -> "200".equals(move.getText().toString()));
		// The steps field holds the band's 100 steps for the hour.
		assertEquals("100", ((TextView) dialog.getView().findViewById(R.id.text_fitness_step)).getText().toString());
		assertEquals("Sit-up", ((TextView) dialog.getView().findViewById(R.id.text_title_bar)).getText().toString());

		dialog.getView().findViewById(R.id.btnOK).performClick();
		// OK must add exactly the off command after the on command.
		BandStandIn.waitFor("fitness off", () -> fitness(band, before).size() == 2);
		assertEquals(Arrays.asList(FITNESS_ON, FITNESS_OFF), fitness(band, before));

		// leaving the tab ends fitness mode as well
		activity.findViewById(R.id.main_tab_trend).performClick();
		BandStandIn.waitFor("tab left", () -> fitness(band, before).size() == 3);
		assertEquals(FITNESS_OFF, fitness(band, before).get(2));
	}

	private static List<String> fitness(BandStandIn band, int from) {
		// Takes the commands from index from to the end and keeps those with the fitness prefix,
		// in the order written.
		List<String> written = band.writtenCommands();
		return written.subList(from, written.size()).stream().filter(c -> c.startsWith("F061:0B")).collect(Collectors.toList());
	}
}

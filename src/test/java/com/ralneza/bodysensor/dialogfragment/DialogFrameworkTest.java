/*
 * Checks the dialog fragment base under a running MainActivity. A yes/no message and a time picker
 * pass the OK tap to a handler whose return value decides whether the dialog closes. DFProbe shows
 * that DFBase saves only after checkData passes and that the same fragment works as a plain page.
 * Each show or click is followed by idle, so posted fragment transactions have run before a tag is
 * looked up.
 */
package com.ralneza.bodysensor.dialogfragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.ralneza.bodysensor.MainActivity;
import com.ralneza.bodysensor.R;
import com.ralneza.bodysensor.dialogfragment.dialog.DlgMessageYN;
import com.ralneza.bodysensor.dialogfragment.dialog.DlgTimePicker;
import com.ralneza.bodysensor.ui.ViewBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogFrameworkTest {

	private MainActivity mActivity;

	@Before
	public void setUp() {
		mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void messageYNShowsItsTextsAndRunsTheHandlerOnYes() {
		// One-element arrays let the anonymous handler count calls and read the close flag, since
		// captured locals must be effectively final.
		final int[] calls = {0};
		final boolean[] close = {false};
		DlgMessageYN dlg = new DlgMessageYN();
		dlg.setTitle("Unlinked")
				.setDes("Link the account first?")
				.setPositiveButton(null, new DlgMessageYN.btnHandler() {
					@Override
					public boolean onBtnHandler() {
						calls[0]++;
						return close[0];
					}
				}).showHelper(mActivity);
		idle();

		assertTrue(dlg.getDialog().isShowing());
		View v = dlg.getView();
		assertEquals("Unlinked", ((TextView) v.findViewById(R.id.ynTitle)).getText().toString());
		assertEquals("Link the account first?", ((TextView) v.findViewById(R.id.ynDescription)).getText().toString());

		// The handler keeps the dialog open by returning false.
		v.findViewById(R.id.btnOK).performClick();
		idle();
		assertEquals(1, calls[0]);
		assertTrue(dlg.getDialog().isShowing());

		close[0] = true;
		v.findViewById(R.id.btnOK).performClick();
		idle();
		assertEquals(2, calls[0]);
		// Returning true removes the fragment, so its tag dlg_message_yn is no longer found.
		assertNull(mActivity.getSupportFragmentManager().findFragmentByTag("dlg_message_yn"));
	}

	@Test
	public void timePickerHandsThePickedDateAndTimeToItsHandler() {
		final DlgTimePicker dlg = new DlgTimePicker();
		final String[] picked = {null};
		dlg.showDatePicker(true);
		// The handler reads the picker's current values when OK is pressed, not the ones passed
		// here.
		dlg.setDate(2024, 1, 29).setTime(7, 5).setPositiveButton(null, new DlgTimePicker.btnHandler() {
			@Override
			public boolean onBtnHandler() {
				picked[0] = dlg.getCurrentYear() + "-" + dlg.getCurrentMonth() + "-" + dlg.getCurrentDay()
						+ " " + dlg.getCurrentHour() + ":" + dlg.getCurrentMinute();
				return true;
			}
		});
		dlg.showHelper(mActivity);
		idle();

		TimePicker time = (TimePicker) dlg.getView().findViewById(R.id.timePicker);
		// The hour is changed on the widget after showing, so the handler must read 21, not the 7
		// given to setTime; the minute stays 5.
		time.setCurrentHour(21);
		dlg.getView().findViewById(R.id.btnOK).performClick();
		idle();

		// Plain string joining adds no zero padding, so 21:05 reads as 21:5.
		assertEquals("2024-1-29 21:5", picked[0]);
		assertNull(mActivity.getSupportFragmentManager().findFragmentByTag("dlg_time_picker"));
	}

	@Test
	public void okSavesOnlyAfterCheckDataPasses() {
		DFProbe df = new DFProbe();
		df.showHelper(mActivity);
		idle();

		df.mCheck = false;
		df.getView().findViewById(R.id.btnOK).performClick();
		idle();
		assertEquals(0, df.mSaved);
		assertTrue(df.getDialog().isShowing());

		df.mCheck = true;
		df.getView().findViewById(R.id.btnOK).performClick();
		idle();
		assertEquals(1, df.mSaved);
		assertNull(mActivity.getSupportFragmentManager().findFragmentByTag("df_probe"));
	}

	@Test
	public void asAPageWithoutDialogOkSavesAndThePageStays() {
		DFProbe df = new DFProbe();
		df.mCheck = true;
		// commitNow attaches the fragment synchronously as an ordinary child of main_container, so
		// it has no Dialog.
		mActivity.getSupportFragmentManager().beginTransaction().add(R.id.main_container, df).commitNow();

		assertNull(df.getDialog());
		df.getView().findViewById(R.id.btnOK).performClick();
		idle();
		assertEquals(1, df.mSaved);
		assertTrue(df.isAdded());
		assertNotNull(mActivity.findViewById(R.id.btnOK));
	}

	@Test
	public void fontsLoadByNameFromTheAssets() {
		assertNotNull(ViewBase.getTypeface(mActivity, "Avenir-Black.ttf"));
		assertNotNull(ViewBase.getTypeface(mActivity, "Avenir-Book.ttf"));
		assertNotNull(ViewBase.getTypeface(mActivity, "Avenir-Roman.ttf"));
		// A null or unknown font name gives null rather than an exception.
		assertNull(ViewBase.getTypeface(mActivity, null));
		assertNull(ViewBase.getTypeface(mActivity, "none.ttf"));
	}

	/**
	 * A dialog with only an OK button, whose check the test decides.
	 */
	public static class DFProbe extends DFBase {
		/**
		 * Return value of checkData, set by each test before tapping OK.
		 */
		boolean mCheck;
		/**
		 * Counts saveData calls, so a second save would show as 2.
		 */
		int mSaved;

		/**
		 * The tests look for this tag to see whether OK dismissed the dialog.
		 */
		@Override
		String getDialogTag() {
			return "df_probe";
		}

		@Override
		public boolean checkData() {
			return mCheck;
		}

		@Override
		void saveData() {
			mSaved++;
		}

		/**
		 * Builds the view in code with one button carrying the btnOK id, then hands the root to
		 * setupButtons, after which the tests tap it.
		 */
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			LinearLayout root = new LinearLayout(getActivity());
			Button ok = new Button(getActivity());
			ok.setId(R.id.btnOK);
			root.addView(ok);
			setupButtons(root);
			return root;
		}
	}
}

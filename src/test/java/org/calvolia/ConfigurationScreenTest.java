/*
 * Tests the configuration screen's pages against a StandInDrone reached over WiFi. Each test seeds
 * the drone's parameters or RC input, connects, and opens ConfigurationActivity through an
 * ActivityController. It then switches viewPager pages, edits fields through the app's keypad
 * fragments, and checks which ParamSet messages the drone reports. The helpers work as a chain:
 * page waits until a field shows the drone's value, touch and keys type through a keypad, and
 * written/awaitWritten turn the received ParamSet messages into name=value strings. Because
 * written() lists every ParamSet received, a test can also check that nothing beyond the expected
 * writes was sent.
 */
package org.calvolia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import io.dronefleet.mavlink.common.ParamSet;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.calvolia.activitys.ConfigurationActivity;
import org.calvolia.fragments.calibration.imu.FragmentSetupIMU;
import org.calvolia.parameters.Parameter;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInDrone;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationScreenTest {
	private StandInDrone standIn;
	private ActivityController<ConfigurationActivity> controller;
	private ConfigurationActivity activity;

	@Before
	public void open() throws Exception {
		standIn = Drive.standInDroneOnWifi();
		// SIMPLE 5 is binary 101, and the modes test expects simple boxes 1 and 3 checked and box
		// 2 unchecked. rcIn fixes the RC channels, with the fifth at 1700, so the modes page has a
		// fixed input to show.
		standIn.parameters.put("SIMPLE", 5f);
		standIn.rcIn = new int[] { 1500, 1500, 1100, 1500, 1700, 1500, 1500, 1500 };
		Drive.connect();
		// setup() runs create, start and resume, so the pager and its pages exist before a test
		// switches them. The controller is kept so a test can drive the lifecycle again.
		controller = Robolectric.buildActivity(ConfigurationActivity.class).setup();
		activity = controller.get();
	}

	@After
	public void close() throws Exception {
		GcsApp.drone.MavClient.close();
		standIn.close();
	}

	private <T extends View> T view(int id) {
		return activity.findViewById(id);
	}

	/**
	 * Switches the pager and waits until the field's text exactly equals value, meaning the page
	 * has read and shown the drone's parameter. For example, page(3, R.id.roll_p, "0.15") returns
	 * once roll P reads 0.15.
	 */
	private void page(int index, final int field, final String value) throws Exception {
		ConfigurationActivity.viewPager.setCurrentItem(index);
		Drive.until("page " + index + " read", new Callable<Boolean>() {
			public Boolean call() {
				return value.equals(((TextView) view(field)).getText().toString());
			}
		});
	}

	/** A tap at the end of a field's text. */
	private void touch(EditText field) {
		// Both events use the current uptime and the point (1, 1). The selection is then moved to
		// the end, so keypad presses delete or append at the last character.
		long now = SystemClock.uptimeMillis();
		field.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		field.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
		field.setSelection(field.length());
	}

	private void keys(int keyboard, int... buttons) {
		// The looper is idled first so the keypad brought up by the preceding touch is attached.
		// isShown fails the test if the touch did not bring that keypad up.
		shadowOf(Looper.getMainLooper()).idle();
		View pad = activity.getSupportFragmentManager().findFragmentById(keyboard).getView();
		assertTrue(pad.isShown());
		for (int button : buttons)
			pad.findViewById(button).performClick();
	}

	/**
	 * Values are joined as Float strings, so 3 becomes "3.0" and 0.18f prints as "0.18". Expected
	 * strings must use that form.
	 */
	private List<String> written() {
		List<String> names = new ArrayList<String>();
		for (ParamSet set : standIn.received(ParamSet.class))
			names.add(set.paramId() + "=" + set.paramValue());
		return names;
	}

	private void awaitWritten(final String... expected) throws Exception {
		// The failure message is built once, before the wait starts, so it shows what had been
		// written at that moment, not at the timeout. containsAll lets extra writes pass; tests
		// that care count them on their own.
		Drive.until("written " + java.util.Arrays.toString(expected) + ", not only " + written(), new Callable<Boolean>() {
			public Boolean call() {
				return written().containsAll(java.util.Arrays.asList(expected));
			}
		});
	}

	@Test
	public void modesPageReadsTheModeSlotsShowsTheActiveOneAndWritesChangedSlots() throws Exception {
		// Page 2 holds the mode slots. Slot 3's spinner reaching position 5 is taken as the sign
		// that the slots have been read.
		ConfigurationActivity.viewPager.setCurrentItem(2);
		Drive.until("modes read", new Callable<Boolean>() {
			public Boolean call() {
				return ((Spinner) view(R.id.rc_mode3_spinner)).getSelectedItemPosition() == 5;
			}
		});
		assertEquals(9, ((Spinner) view(R.id.rc_mode6_spinner)).getSelectedItemPosition());
		assertTrue(((CheckBox) view(R.id.rc_simple1)).isChecked());
		assertFalse(((CheckBox) view(R.id.rc_simple2)).isChecked());
		assertTrue(((CheckBox) view(R.id.rc_simple3)).isChecked());
		assertEquals(0xFFFF00FF, ((ColorDrawable) view(R.id.rc_mode5_spinner).getBackground()).getColor());
		assertEquals(0xFFFF8000, ((ColorDrawable) view(R.id.rc_mode4_spinner).getBackground()).getColor());
		((Spinner) view(R.id.rc_mode1_spinner)).setSelection(3);
		((Spinner) view(R.id.rc_mode2_spinner)).setSelection(6);
		// Spinner selection callbacks run through the main looper, so it is idled before the write
		// button is expected to be visible.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, view(R.id.button2).getVisibility());
		view(R.id.button2).performClick();
		// Only the two changed slots are awaited. The drone's own FLTMODE2 must then be 6, proving
		// the write reached its parameter table.
		awaitWritten("FLTMODE1=3.0", "FLTMODE2=6.0");
		assertEquals(6f, standIn.parameters.get("FLTMODE2"), 0);
	}

	@Test
	public void pidsPageWritesOnlyTheEditedGainAndLockCopiesRollToPitch() throws Exception {
		// Roll P starts at 0.15. Deleting the last digit and pressing 8 gives 0.18, and the pitch
		// field must follow, which is the lock copying roll to pitch.
		page(3, R.id.roll_p, "0.15");
		touch((EditText) view(R.id.roll_p));
		keys(R.id.keyboardFragment0, R.id.keyboard_btn_del, R.id.keyboard_btn8);
		assertEquals("0.18", ((EditText) view(R.id.pitch_p)).getText().toString());
		view(R.id.write_pids).performClick();
		awaitWritten("RATE_RLL_P=0.18", "RATE_PIT_P=0.18");
		// After both awaited writes, a short real-time pause lets any stray ParamSet arrive. Then
		// the count must be exactly two.
		Thread.sleep(300);
		assertEquals(2, written().size());
	}

	@Test
	public void pidsPageEditsTheHalfOfAPairThatTheDroneHas() throws Exception {
		// With HLD_LON_P and RATE_RLL_P removed, each pair has only one half on the drone, and the
		// writes must go to HLD_LAT_P and RATE_PIT_P. An 8 appended to pitch's 0.15 gives the
		// awaited 0.158.
		standIn.parameters.remove("HLD_LON_P");
		standIn.parameters.remove("RATE_RLL_P");
		page(3, R.id.pitch_p, "0.15");
		touch((EditText) view(R.id.loitor_pid_p));
		keys(R.id.keyboardFragment0, R.id.keyboard_btn2);
		touch((EditText) view(R.id.pitch_p));
		keys(R.id.keyboardFragment0, R.id.keyboard_btn8);
		view(R.id.write_pids).performClick();
		awaitWritten("HLD_LAT_P=12.0", "RATE_PIT_P=0.158");
	}

	@Test
	public void batteryPageCalibratesTheVoltageMultiplier() throws Exception {
		// The drone's reading shows as 12.4 V with a ratio of 10.1. The awaited multiplier after
		// entering 13.02 V is 10.1 × 13.02 / 12.4 = 10.605.
		page(4, R.id.batt_ratio, "10.1");
		Drive.until("voltage shown", new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) view(R.id.batt_calculated)).getText().toString().startsWith("12.4");
			}
		});
		// Tapping the GPS failsafe box must write FS_GPS_ENABLE by itself, with no write button
		// pressed.
		view(R.id.failsafe_gps).performClick();
		awaitWritten("FS_GPS_ENABLE=0.0");
		EditText measured = view(R.id.batt_measured);
		// The field must not raise the system keyboard. Input comes from the keypad fragment,
		// which its done button closes.
		assertFalse(measured.getShowSoftInputOnFocus());
		// an empty reading changes nothing and is filled again
		touch(measured);
		measured.setText("");
		keys(R.id.keyboardFragment, R.id.keyboard_btn_done);
		shadowOf(Looper.getMainLooper()).idle();
		// After done on an empty field, the field shows the reading again with two decimals,
		// 12.40.
		assertEquals("12.40", measured.getText().toString());
		touch(measured);
		measured.setText("13.02");
		keys(R.id.keyboardFragment, R.id.keyboard_btn_done);
		awaitWritten("BATT_VOLT_MULT=10.605");
	}

	@Test
	public void fencePageTogglesAndClampsItsValues() throws Exception {
		// Page 5 is the fence page, and its max radius reads 120. Three deletes and a 5 are typed
		// into max altitude, yet the awaited write is FENCE_ALT_MAX=15.0. The back key goes
		// straight to the activity's onKeyDown.
		page(5, R.id.max_radius, "120");
		view(R.id.fence_enable).performClick();
		((Spinner) view(R.id.type_Spinner)).setSelection(2);
		EditText maxAlt = view(R.id.max_alt);
		assertFalse(maxAlt.getShowSoftInputOnFocus());
		touch(maxAlt);
		keys(R.id.keyboardFragment2, R.id.keyboard_btn_del, R.id.keyboard_btn_del, R.id.keyboard_btn_del,
				R.id.keyboard_btn5);
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		awaitWritten("FENCE_ENABLE=1.0", "FENCE_TYPE=2.0", "FENCE_ALT_MAX=15.0");
	}

	@Test
	public void theBatteryAndFencePagesShowTheDronesChoicesAndWriteNoneBackAfterARestart() throws Exception {
		// Both pages are read, then the activity goes through a full stop and restart. Idle, sleep
		// and idle again let the link's replies and the resumed pages' posted work land. Each
		// spinner must then show the drone's choice, and written() must stay empty, so restoring a
		// selection sends nothing back.
		page(4, R.id.batt_ratio, "10.1");
		page(5, R.id.max_radius, "120");
		// as when the user comes back from the home screen
		controller.pause().stop().restart().start().resume();
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ((Spinner) view(R.id.batt_Spinner)).getSelectedItemPosition());
		assertEquals(1, ((Spinner) view(R.id.failsafe_Spinner)).getSelectedItemPosition());
		assertEquals(3, ((Spinner) view(R.id.type_Spinner)).getSelectedItemPosition());
		assertEquals(1, ((Spinner) view(R.id.action_Spinner)).getSelectedItemPosition());
		assertEquals(new ArrayList<String>(), written());
	}

	@Test
	public void parametersPageListsAndWritesTheDronesParameters() throws Exception {
		// The wait needs the adapter to hold exactly as many entries as the drone has parameters.
		// Only then does the loop search by position, so it always reaches RTL_ALT.
		view(R.id.flash_parameter).performClick();
		final ListView list = view(android.R.id.list);
		Drive.until("all parameters listed", new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == standIn.parameters.size();
			}
		});
		int position = 0;
		while (!"RTL_ALT".equals(((Parameter) list.getAdapter().getItem(position)).name))
			position++;
		// The click passes no view. The dialog's content view is used directly as the EditText,
		// and its positive button sends 2000.
		list.performItemClick(null, position, position);
		android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) shadowOf(dialog).getView()).setText("2000");
		dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		awaitWritten("RTL_ALT=2000.0");
	}

	@Test
	public void imuCalibrationStepsThroughTheSixPositions() throws Exception {
		// Page 1 is the IMU setup. Each press of next is awaited until calibration_step equals
		// that press's number, 1 through 7. After the seventh, the text shows completion and the
		// drone's calibrationStep is -1.
		ConfigurationActivity.viewPager.setCurrentItem(1);
		final TextView description = view(R.id.textViewDesc);
		for (int step = 1; step <= 7; step++) {
			view(R.id.buttonNext).performClick();
			final int expected = step;
			Drive.until("step " + step, new Callable<Boolean>() {
				public Boolean call() {
					return FragmentSetupIMU.calibration_step == expected;
				}
			});
		}
		assertEquals(activity.getString(R.string.setup_imu_completed), description.getText().toString());
		assertEquals(-1, standIn.calibrationStep);
	}

	@Test
	public void readWithoutALinkAsksToConnect() throws Exception {
		// The link is closed before the PID page is used, so the read button must only raise the
		// toast, whose text is compared exactly.
		GcsApp.drone.MavClient.close();
		ConfigurationActivity.viewPager.setCurrentItem(3);
		view(R.id.flash_pids).performClick();
		assertEquals("Please connect the autopilot!", ShadowToast.getTextOfLatestToast());
	}
}

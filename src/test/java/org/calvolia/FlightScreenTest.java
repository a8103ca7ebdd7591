/*
 * Drives the flight screen, opened from the logo screen, against a StandInDrone. It checks that
 * telemetry reaches the instrument and status fragments, that mode, take-off and set-home commands
 * reach the drone, and how the map type, flight timer, navigation buttons and GPS track behave.
 * Most checks read static fields of FlightActivity, FlightOperationFragment and InstrumentFragment
 * rather than views of the held activity. Anything that crosses the socket is awaited with
 * Drive.until, while local UI work only idles the looper.
 */
package org.calvolia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.PopupWindow;
import android.widget.Spinner;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import io.dronefleet.mavlink.common.CommandLong;
import io.dronefleet.mavlink.common.SetMode;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.calvolia.activitys.EditorActivity;
import org.calvolia.activitys.FlightActivity;
import org.calvolia.activitys.LogoActivity;
import org.calvolia.activitys.sqlite.MissionSqlite;
import org.calvolia.fragments.FlightOperationFragment;
import org.calvolia.fragments.InstrumentFragment;
import org.calvolia.fragments.InstrumentFragment0;
import org.calvolia.fragments.TelemetryFragment;
import org.calvolia.fragments.helpers.OfflineMapFragment;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInDrone;

@RunWith(RobolectricTestRunner.class)
public class FlightScreenTest {
	private StandInDrone standIn;
	private FlightActivity flight;

	@Before
	public void open() throws Exception {
		standIn = Drive.standInDroneOnWifi();
		flight = Drive.flightScreen();
	}

	@After
	public void close() throws Exception {
		GcsApp.drone.MavClient.close();
		standIn.close();
	}

	@Test
	public void telemetryShowsOnTheInstrumentsAndTheStatusBar() throws Exception {
		// Altitude 12 and speed 6 are set on the drone. The wait uses contains for those two
		// because the instruments add formatting around the numbers. Battery "12.4V" and GPS
		// "10/3" are the drone's own values, matched exactly.
		standIn.altitude = 12;
		standIn.groundSpeed = 6;
		Drive.until("telemetry shown", new Callable<Boolean>() {
			public Boolean call() {
				return "12.4V".equals(FlightOperationFragment.battery_unit.getText().toString())
						&& "10/3".equals(FlightOperationFragment.gps_unit.getText().toString())
						&& InstrumentFragment.altitude.getText().toString().contains("12")
						&& InstrumentFragment.velocity.getText().toString().contains("6.0");
			}
		});
		assertEquals("10/3", FlightOperationFragment.gps_unit.getText().toString());
		// the velocity needle stays at the speed's angle
		assertTrue(InstrumentFragment.needle_vel.getAnimation().getFillAfter());
		assertTrue(InstrumentFragment0.needle_vel.getAnimation().getFillAfter());
	}

	@Test
	public void choosingAModeReachesTheDrone() throws Exception {
		// Two presses open and then close the mode window, leaving it hidden, and a third opens it
		// for the spinner. Selecting position 6 must set the drone to mode 6 and come back as the
		// model's mode.
		flight.findViewById(R.id.fly_mode_op).performClick();
		flight.findViewById(R.id.fly_mode_op).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(FlightActivity.selectModefragment.isHidden());
		flight.findViewById(R.id.fly_mode_op).performClick();
		((Spinner) flight.findViewById(R.id.selectModeSpinner)).setSelection(6);
		Drive.until("RTL reached the drone and came back", new Callable<Boolean>() {
			public Boolean call() {
				return standIn.mode == 6 && GcsApp.drone.state.getMode().getNumber() == 6;
			}
		});
		// on the flight screen opened again, as from the launcher, the selector chooses no mode of its own
		settle();
		// The SetMode count is taken after settling, so late replies are not counted. A new
		// FlightActivity's mode button is then pressed, and no further SetMode may arrive while
		// the drone stays in mode 6.
		int sent = standIn.received(SetMode.class).size();
		Robolectric.buildActivity(FlightActivity.class).setup().get().findViewById(R.id.fly_mode_op).performClick();
		settle();
		assertEquals(sent, standIn.received(SetMode.class).size());
		assertEquals(6, standIn.mode);
	}

	/**
	 * Three rounds of a 200 ms real sleep and a full idle, for socket traffic that has no
	 * condition to wait on.
	 */
	private static void settle() throws InterruptedException {
		for (int i = 0; i < 3; i++) {
			Thread.sleep(200);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void theDistancePanelShowsTheDroneNorthOfThePilotAboveTheCentre() throws Exception {
		// Home is placed 0.002 degrees of latitude south of the drone, so the drone lies due north
		// of the pilot. The wait needs the panel measured (ww > 0), to_me's left padding exactly
		// ww - w, and its top padding below hh - h. home_latlng is static, so it is cleared after
		// the wait.
		FlightActivity.home_latlng = new LatLng(standIn.latitude - 0.002, standIn.longitude);
		Drive.until("the drone placed straight above the centre", new Callable<Boolean>() {
			public Boolean call() {
				return InstrumentFragment.ww > 0
						&& InstrumentFragment.to_me.getPaddingLeft() == InstrumentFragment.ww - InstrumentFragment.w
						&& InstrumentFragment.to_me.getPaddingTop() < InstrumentFragment.hh - InstrumentFragment.h;
			}
		});
		FlightActivity.home_latlng = null;
	}

	@Test
	public void takeOffArmsInGuidedAndAsksForTheTakeOffHeight() throws Exception {
		// After the modes window opens, the wait scans every CommandLong the drone received for
		// command 22, MAVLink's take-off command, whose param7 is the height and must equal
		// TelemetryFragment.alt_hold. Only when one is found does it require the drone armed and
		// in mode 4.
		flight.findViewById(R.id.fly_modes_op).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		flight.findViewById(R.id.mc_takeoff).performClick();
		Drive.until("take off reached the drone", new Callable<Boolean>() {
			public Boolean call() {
				for (CommandLong command : standIn.received(CommandLong.class))
					if (command.command().value() == 22 && command.param7() == TelemetryFragment.alt_hold)
						return standIn.armed && standIn.mode == 4;
				return false;
			}
		});
	}

	@Test
	public void theMapTypeButtonCyclesTheFourTypesAndSavesIt() {
		int[] types = { GoogleMap.MAP_TYPE_SATELLITE, GoogleMap.MAP_TYPE_TERRAIN, GoogleMap.MAP_TYPE_HYBRID,
				GoogleMap.MAP_TYPE_NORMAL };
		String[] names = { "Satellite", "Terrain", "Hybrid", "Normal" };
		// The button moves on from the current map_modes. With start 1, the presses give array
		// indices 1, 2, 3, 0, that is Terrain, Hybrid, Normal, Satellite, and each press must set
		// both the map type and the saved name.
		int start = FlightOperationFragment.map_modes;
		for (int i = 1; i <= 4; i++) {
			flight.findViewById(R.id.map_types_op).performClick();
			int at = (start + i - 1) % 4;
			assertEquals(types[at], OfflineMapFragment.mMap.getMapType());
			assertEquals(names[at], PreferenceManager.getDefaultSharedPreferences(flight).getString("pref_map_type", ""));
		}
		// the next start opens the map in the saved type, and the button goes on from it
		PreferenceManager.getDefaultSharedPreferences(flight).edit().putString("pref_map_type", "Hybrid").commit();
		// map_modes is set to 1 so the check shows the new screen ignores it. The saved Hybrid is
		// index 2 here, and map_modes must become 3, one past it, so the next press gives Normal.
		FlightOperationFragment.map_modes = 1;
		Robolectric.buildActivity(FlightActivity.class).setup();
		assertEquals(GoogleMap.MAP_TYPE_HYBRID, OfflineMapFragment.mMap.getMapType());
		assertEquals(3, FlightOperationFragment.map_modes);
	}

	@Test
	public void tappingTheFlightTimeResetsTheTimer() throws Exception {
		// Armed and flying on the drone make State.isFlying true. The looper clock then jumps 65
		// s, so the timers read 01:0x without any real waiting.
		standIn.armed = true;
		standIn.flying = true;
		Drive.until("flying", new Callable<Boolean>() {
			public Boolean call() {
				return org.calvolia.drone.variables.State.isFlying;
			}
		});
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(65));
		assertTrue(FlightOperationFragment.flight_time_unit.getText().toString().startsWith("01:0"));
		// the full instrument panel's time, link and lock follow too
		assertTrue(InstrumentFragment.flight_time_unit.getText().toString().startsWith("01:0"));
		assertEquals(R.drawable.connected0, shadowOf(InstrumentFragment.gs_connect.getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.unlocked0, shadowOf(InstrumentFragment.gs_lock.getDrawable()).getCreatedFromResId());
		// A tap on the time and one more second of looper time must bring the timer back to 00:00.
		flight.findViewById(R.id.flight_time_op).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals("00:00", FlightOperationFragment.flight_time_unit.getText().toString());
	}

	@Test
	public void theLogoAndPlanningButtonsOpenTheirScreens() {
		flight.findViewById(R.id.wp_edit_op).performClick();
		assertEquals(EditorActivity.class.getName(), shadowOf(flight).getNextStartedActivity().getComponent().getClassName());
		// each flight screen starts with its windows closed, whatever the last one left open: one press shows each
		flight.findViewById(R.id.fly_mode_op).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(FlightActivity.selectModefragment.isHidden());
		// go_back_logo must start LogoActivity and finish the flight screen. A new FlightActivity
		// built with no intent must again open the mode window on one press. After a settings
		// press and leaving, the next screen must open settings on one press too.
		flight.findViewById(R.id.go_back_logo).performClick();
		assertEquals(LogoActivity.class.getName(), shadowOf(flight).getNextStartedActivity().getComponent().getClassName());
		assertTrue(flight.isFinishing());
		flight = Robolectric.buildActivity(FlightActivity.class).setup().get();
		flight.findViewById(R.id.fly_mode_op).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(FlightActivity.selectModefragment.isHidden());
		flight.findViewById(R.id.setting_op).performClick();
		flight.findViewById(R.id.go_back_logo).performClick();
		flight = Robolectric.buildActivity(FlightActivity.class).setup().get();
		flight.findViewById(R.id.setting_op).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(FlightActivity.configurationFragment.isHidden());
	}

	@Test
	public void setHomeFromTheFixWindowReachesTheDrone() throws Exception {
		// The fix window needs both a position and FENCE_RADIUS to be known. Its popup is the
		// application's latest, and reset_home raises a dialog whose positive button sets home.
		// The drone's home latitude must match its own position, and the map's first circle must
		// have radius 120.
		Drive.until("position and fence radius known", new Callable<Boolean>() {
			public Boolean call() {
				return GcsApp.drone.GPS.getPosition() != null && GcsApp.drone.parameters.getParamter("FENCE_RADIUS") != null;
			}
		});
		flight.findViewById(R.id.fix_location_op).performClick();
		PopupWindow fix = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(fix.isShowing());
		fix.getContentView().findViewById(R.id.reset_home).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Drive.until("home set on the drone and reported back", new Callable<Boolean>() {
			public Boolean call() {
				return GcsApp.drone.home.coordinate != null;
			}
		});
		assertEquals(standIn.latitude, standIn.homeLatitude, 1e-5);
		assertEquals(120, OfflineMapFragment.mMap.circles.get(0).getRadius(), 0);
	}

	@Test
	public void aGpsTrackIsStoredWhileTheDroneMoves() throws Exception {
		// The start position and two latitude steps 300 ms apart give at least three distinct
		// fixes. The wait then needs three rows in the track table.
		standIn.latitude += 0.001;
		Thread.sleep(300);
		standIn.latitude += 0.001;
		Drive.until("three track points", new Callable<Boolean>() {
			public Boolean call() {
				return trackRows() >= 3;
			}
		});
	}

	/**
	 * Takes the last name in MissionSqlite.listItems that starts with GpsTrack, so the newest
	 * track is counted, and fails if there is none. count(*) always returns one row, so
	 * moveToFirst then getInt(0) is the row count.
	 */
	private int trackRows() {
		String track = null;
		for (String name : MissionSqlite.listItems)
			if (name.startsWith("GpsTrack"))
				track = name;
		assertNotNull(track);
		SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("sqlite_db", 0, null);
		Cursor rows = db.rawQuery("select count(*) from " + track, null);
		rows.moveToFirst();
		return rows.getInt(0);
	}
}

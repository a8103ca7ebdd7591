/*
 * Exercises the configuration panel that FlightActivity opens from setting_op while connected over
 * Wi-Fi to a StandInDrone. It covers the toggles, the CH7 and CH8 sliders, reset, redrawing the
 * curves, the connect button, the settings preferences and the buttons that open other screens.
 * Most of the state checked is static on ConfigurationFragment, SettingsFragment and similar
 * classes, so tests read a flag before acting and compare against its inverse instead of assuming
 * a start value. view() looks inside the panel and curve() inside the curve editor shown in
 * frameLayout0; the two hold views with the same ids, such as inc.
 */
package org.calvolia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.calvolia.activitys.BlueToothUpgradeActivity;
import org.calvolia.activitys.ConfigurationActivity;
import org.calvolia.activitys.FlightActivity;
import org.calvolia.file.DirectoryPath;
import org.calvolia.fragments.ConfigurationFragment;
import org.calvolia.fragments.HelmCurveFragment;
import org.calvolia.fragments.ScrewCurveFragment;
import org.calvolia.fragments.SettingsFragment;
import org.calvolia.fragments.ThroCurveFragment;
import org.calvolia.games.set.CurveSurfaceView;
import org.calvolia.games.set.GSensor;
import org.calvolia.helpers.TTS;
import org.calvolia.service.MAVLinkClient;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInDrone;

/**
 * Native graphics mode makes drawing into a Bitmap produce real pixels, which pixels() needs in
 * order to tell one drawing from another.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PanelsTest {
	private StandInDrone standIn;
	private FlightActivity flight;

	@Before
	public void open() throws Exception {
		// the curve settings are on, so the panel shows the throttle curve
		PreferenceManager.getDefaultSharedPreferences(GcsApp.context).edit().putBoolean("pref_curve_setting", true).commit();
		// Both the stored preference and the static flag are set, so the panel shows its curves
		// whichever of the two it reads.
		ConfigurationFragment.curveFlag = true;
		standIn = Drive.standInDroneOnWifi();
		flight = Drive.flightScreen();
		flight.findViewById(R.id.setting_op).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void close() throws Exception {
		// close() runs after the test body, so it closes whichever StandInDrone standIn holds at
		// that point, including one a test created as a replacement.
		GcsApp.drone.MavClient.close();
		standIn.close();
	}

	/** A view of the configuration panel. */
	private View view(int id) {
		return FlightActivity.configurationFragment.getView().findViewById(id);
	}

	/** A view of the curve editor that is shown. */
	private View curve(int id) {
		// frameLayout0 holds the editor that is shown, so an id such as inc resolves to the
		// editor's button rather than the panel's button.
		return flight.findViewById(R.id.frameLayout0).findViewById(id);
	}

	private static void click(View button, int times) {
		for (int i = 0; i < times; i++)
			button.performClick();
		// A single idle after all the clicks runs the redraws and other work the clicks posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The picture that a view draws at 320 by 160. */
	private static int pixels(View view) {
		shadowOf(Looper.getMainLooper()).idle();
		view.layout(0, 0, 320, 160);
		Bitmap bitmap = Bitmap.createBitmap(320, 160, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		int[] all = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(all, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		return java.util.Arrays.hashCode(all);
	}

	@Test
	public void thePanelOpensAndItsTogglesChangeTheirFlagsAndIcons() {
		assertTrue(FlightActivity.configurationFragment.isVisible());
		boolean reversed = ConfigurationFragment.elevinv;
		view(R.id.elev_rev).performClick();
		assertEquals(!reversed, ConfigurationFragment.elevinv);
		assertEquals(!reversed ? R.drawable.hit : R.drawable.hitn, shadowOf(((ImageView) view(R.id.elev_rev)).getDrawable()).getCreatedFromResId());
		boolean vibrate = ConfigurationFragment.vibratorFlag;
		view(R.id.vibrate_rev).performClick();
		assertEquals(!vibrate, ConfigurationFragment.vibratorFlag);
		view(R.id.update_on).performClick();
		assertEquals(ConfigurationFragment.updateFlag,
				GcsApp.context.getSharedPreferences("backup_cfg0", 0).getBoolean("updateFlag", !ConfigurationFragment.updateFlag));
	}

	@Test
	public void ch7AndCh8StoreTheProgressOfTheShownPercent() {
		SeekBar ch7 = (SeekBar) view(R.id.ch7_adjustSeekBar);
		// Progress 33 shows as "16.5%", half the progress, while ch7_value keeps the raw 33. The
		// stop-tracking callback is called by hand because that is when the listener stores the
		// value.
		ch7.setProgress(33);
		shadowOf(ch7).getOnSeekBarChangeListener().onStopTrackingTouch(ch7);
		assertEquals("16.5%", ((TextView) view(R.id.ch7_adjustRatio)).getText().toString());
		assertEquals(33, ConfigurationFragment.ch7_value);
		SeekBar ch8 = (SeekBar) view(R.id.ch8_adjustSeekBar);
		ch8.setProgress(67);
		shadowOf(ch8).getOnSeekBarChangeListener().onStopTrackingTouch(ch8);
		assertEquals(67, ConfigurationFragment.ch8_value);
	}

	@Test
	public void resetRestoresTheDefaultsAndTheStreamRates() {
		view(R.id.elev_rev).performClick();
		((SeekBar) view(R.id.ch7_adjustSeekBar)).setProgress(120);
		// After recover, elevinv is false whatever the earlier click made it, and the RC override
		// stream rate preference holds "25".
		view(R.id.recover).performClick();
		assertFalse(ConfigurationFragment.elevinv);
		assertEquals("25", PreferenceManager.getDefaultSharedPreferences(flight)
				.getString("pref_mavlink_stream_rate_RC_override", ""));
	}

	@Test
	public void curveEditsRedrawTheCurves() {
		int throttle = pixels(view(R.id.thro_CurveSurfaceView));
		// Forty presses are sent on each of the panel's inc and helmdec buttons, and each curve's
		// pixel hash is taken before and after.
		click(view(R.id.inc), 40);
		assertTrue(throttle != pixels(view(R.id.thro_CurveSurfaceView)));
		int helm = pixels(view(R.id.helm_CurveSurfaceView));
		click(view(R.id.helmdec), 40);
		assertTrue(helm != pixels(view(R.id.helm_CurveSurfaceView)));
	}

	@Test
	public void theConnectButtonDisconnectsAndConnectsAgainAfterAFailedTry() throws Exception {
		// The first press drops the connection made in open(), and isConnected turns false at
		// once.
		view(R.id.gs_connect).performClick();
		assertFalse(MAVLinkClient.isConnected());
		shadowOf(Looper.getMainLooper()).idle();
		// With the StandInDrone closed, the second press cannot connect. The wait ends when
		// mIsBound turns false after the failed try.
		standIn.close();
		view(R.id.gs_connect).performClick();
		Drive.until("the failed try ends", new Callable<Boolean>() {
			public Boolean call() {
				return !MAVLinkClient.mIsBound;
			}
		});
		// A new StandInDrone lets the third press connect. After one more second of looper time
		// the button shows the connected icon and has no animation left running.
		standIn = Drive.standInDroneOnWifi();
		view(R.id.gs_connect).performClick();
		Drive.until("connected again", new Callable<Boolean>() {
			public Boolean call() {
				return MAVLinkClient.isConnected();
			}
		});
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		assertEquals(R.drawable.connected, shadowOf(((ImageView) view(R.id.gs_connect)).getDrawable()).getCreatedFromResId());
		assertEquals(null, view(R.id.gs_connect).getAnimation());
	}

	@Test
	public void theSettingsTakeEffect() {
		view(R.id.set_on).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// set_on puts the settings fragment into fragment_settings_layout, and the preferences are
		// reached through it.
		PreferenceFragment settings = (PreferenceFragment) flight.getFragmentManager().findFragmentById(R.id.fragment_settings_layout);
		// The storage preference's summary shows the parameters path from DirectoryPath.
		assertEquals(DirectoryPath.getParametersPath(), settings.findPreference("pref_storage_parameters").getSummary().toString());
		// A height of "30" becomes the mission's default altitude of 30 m.
		change(settings, "pref_waypoint_height", "30");
		assertEquals(30, GcsApp.drone.mission.getDefaultAlt().valueInMeters(), 0);
		// follow me takes the stored height, the default when it was cleared, 200 at most
		PreferenceManager.getDefaultSharedPreferences(GcsApp.context).edit().putString("pref_follow_me_mode_height", "").commit();
		change(settings, "pref_follow_me_mode_enabled", true);
		// Here the cleared height gives 10, and "250" is cut to 200.
		assertEquals(10, SettingsFragment.follow_height);
		PreferenceManager.getDefaultSharedPreferences(GcsApp.context).edit().putString("pref_follow_me_mode_height", "250").commit();
		change(settings, "pref_follow_me_mode_enabled", true);
		assertEquals(200, SettingsFragment.follow_height);
		change(settings, "pref_enable_tts_chinese", true);
		// Turning on Chinese text to speech sets languageFlag to 2.
		assertEquals(2, TTS.languageFlag);
		change(settings, "pref_sensor_reverse_on", true);
		assertTrue(GSensor.reverseFlag);
		change(settings, "pref_ui_style", true);
		change(settings, "pref_curve_setting", false);
		// Back closes the settings. The ui_style change shows info_layout0 and hides
		// show_image_info, and with the curve setting off the reopened panel hides curve_layout.
		flight.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, FlightActivity.info_layout0.getVisibility());
		assertEquals(View.GONE, FlightActivity.show_image_info.getVisibility());
		flight.findViewById(R.id.setting_op).performClick();
		assertEquals(View.GONE, ConfigurationFragment.curve_layout.getVisibility());
	}

	/**
	 * Calls the preference's change listener directly, as a user's change would, and asserts that
	 * the listener accepts the new value.
	 */
	private static void change(PreferenceFragment settings, String key, Object value) {
		Preference preference = settings.findPreference(key);
		assertTrue(preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value));
	}

	@Test
	public void eachCurvePanelEditsItsPoints() {
		// A click on the throttle curve opens the throttle editor (throhelm), a long click opens
		// the pitch editor (screwpitch), and a click on the helm curve opens the helm editor
		// (elevhelm). In each editor one press of inc or helmdec changes that editor's static
		// point or rate.
		view(R.id.thro_CurveSurfaceView).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(CurveSurfaceView.throhelm);
		float point = ThroCurveFragment.pointLL;
		click(curve(R.id.inc), 1);
		assertTrue(ThroCurveFragment.pointLL != point);
		// Pressing setting_op again brings the panel back between editors, so the next curve can
		// be clicked.
		flight.findViewById(R.id.setting_op).performClick();
		view(R.id.thro_CurveSurfaceView).performLongClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(CurveSurfaceView.screwpitch);
		float pitch = ScrewCurveFragment.pointLLS;
		click(curve(R.id.inc), 1);
		assertTrue(ScrewCurveFragment.pointLLS != pitch);
		flight.findViewById(R.id.setting_op).performClick();
		view(R.id.helm_CurveSurfaceView).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(CurveSurfaceView.elevhelm);
		int rate = HelmCurveFragment.BarHelmbe;
		click(curve(R.id.helmdec), 1);
		assertTrue(HelmCurveFragment.BarHelmbe != rate);
	}

	@Test
	public void theConfigurationAndUpgradeButtonsOpenTheirScreens() {
		// config_on starts ConfigurationActivity. The panel is reopened first, and then upgrade_on
		// starts BlueToothUpgradeActivity.
		view(R.id.config_on).performClick();
		assertEquals(ConfigurationActivity.class.getName(), shadowOf(flight).getNextStartedActivity().getComponent().getClassName());
		flight.findViewById(R.id.setting_op).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		view(R.id.upgrade_on).performClick();
		assertEquals(BlueToothUpgradeActivity.class.getName(), shadowOf(flight).getNextStartedActivity().getComponent().getClassName());
	}
}

/*
 * Creates the objects that every screen shares, once for the whole process, and copies the saved
 * settings into the static flags that the screens and the drone model read. The order of the steps
 * in onCreate matters: the speech language is set before the TTS object is built, and the TTS
 * object exists before the Drone that is given it. The three saved heights are clamped to their
 * allowed ranges by height and then pushed into the drone's guided point, the altitude hold and
 * the mission's default altitude.
 */
package org.calvolia;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.calvolia.activitys.sqlite.MissionSqlite;
import org.calvolia.drone.Drone;
import org.calvolia.fragments.ConfigurationFragment;
import org.calvolia.fragments.FlightMapFragment;
import org.calvolia.fragments.SettingsFragment;
import org.calvolia.fragments.TelemetryFragment;
import org.calvolia.games.set.GSensor;
import org.calvolia.helpers.TTS;
import org.calvolia.helpers.units.Altitude;

/** The application: holds what every screen shares, with the saved settings in effect. */
public class GcsApp extends Application {
	public static Context context;
	public static TTS tts;
	public static Drone drone;
	public static MissionSqlite missionSqlite;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// This must run before TTS is constructed at the next line, so the speech engine starts in
		// the chosen language: 2 when the Chinese option is ticked, otherwise 1.
		TTS.languageFlag = prefs.getBoolean("pref_enable_tts_chinese", false) ? 2 : 1;
		tts = new TTS(context);
		drone = new Drone(context, tts);
		missionSqlite = new MissionSqlite(context);
		ConfigurationFragment.styleFlag = prefs.getBoolean("pref_ui_style", false) ? 2 : 1;
		ConfigurationFragment.interactFlag = prefs.getBoolean("pref_ui_interaction", true);
		ConfigurationFragment.curveFlag = prefs.getBoolean("pref_curve_setting", false);
		FlightMapFragment.isAutoPanEnabled = prefs.getBoolean("pref_auto_pan_enabled", true);
		GSensor.reverseFlag = prefs.getBoolean("pref_sensor_reverse_on", false);
		// The arguments are the key, the default when nothing is saved, then the min and the max,
		// so the follow-me height always lies in 2..200.
		SettingsFragment.follow_height = height(prefs, "pref_follow_me_mode_height", 10, 2, 200);
		SettingsFragment.takeoff_height = height(prefs, "pref_takeoff_height", 10, 5, 15);
		SettingsFragment.waypoint_height = height(prefs, "pref_waypoint_height", 15, 5, 400);
		// These steps run after the three heights are set, so the drone starts with the clamped
		// values and not with the fields' earlier contents.
		drone.guidedPoint.changeGuidedAltitudes(SettingsFragment.follow_height);
		TelemetryFragment.alt_hold = SettingsFragment.takeoff_height;
		drone.mission.setDefaultAlt(new Altitude(SettingsFragment.waypoint_height));
	}

	/** A saved height, held to the range that the settings allow. */
	private static int height(SharedPreferences prefs, String key, int otherwise, int min, int max) {
		String value = prefs.getString(key, "");
		// An unsaved preference comes back as an empty string and falls back to the default. Text
		// that is not a number makes Integer.parseInt throw, and nothing here catches it.
		int height = value.isEmpty() ? otherwise : Integer.parseInt(value);
		// Clamps to [min, max]. For example, a saved "250" with the range 2..200 gives min(200,
		// 250) = 200, and a saved "1" for takeoff with 5..15 gives max(5, 1) = 5.
		return Math.max(min, Math.min(max, height));
	}
}

/*
 * Builds the settings screen from a preferences resource and copies edited values into static
 * fields that other parts of the app read. onCreate loads the screen, keeps each preference in a
 * static field, fills summaries and defaults, clamps the stored path-size limit and attaches one
 * change listener per preference. The listeners clamp heights and sizes to fixed ranges, refresh
 * summaries and defaults, and pass results to the drone, telemetry, text-to-speech, sensor, UI and
 * map settings. onSharedPreferenceChanged refreshes the connection, map and vehicle-type summaries
 * and is registered only between onResume and onPause.
 */
package org.calvolia.fragments;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import org.calvolia.GcsApp;
import org.calvolia.R;
import org.calvolia.activitys.FlightActivity;
import org.calvolia.drone.DroneInterfaces;
import org.calvolia.file.DirectoryPath;
import org.calvolia.games.set.GSensor;
import org.calvolia.helpers.TTS;
import org.calvolia.helpers.units.Altitude;

public class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener{
	
	/**
	 * Held to 0..512 by onCreate and by its change listener; the summary text says zero disables
	 * it.
	 */
	public static int maxFlightPathSize;
	//=======================Follow me============================
	public static CheckBoxPreference pref_follow_me_mode_enabled;
	
	public static EditTextPreference pref_follow_me_mode_height;
	/**
	 * Static, so it keeps its last clamped value (2..200) across instances of this screen, and
	 * onCreate uses it for the default and summary.
	 */
	public static int follow_height;
	
	//======================Trajectory setting============================
	public static EditTextPreference pref_takeoff_height;
	/**
	 * Clamped to 5..15 by its listener and copied to TelemetryFragment.alt_hold.
	 */
	public static int takeoff_height;
	
	public static EditTextPreference pref_waypoint_height;
	/**
	 * Clamped to 5..400 by its listener and set as the mission's default altitude.
	 */
	public static int waypoint_height;
	
	public static EditTextPreference pref_max_fligth_path_size;
	
	public static CheckBoxPreference pref_auto_pan_enabled;
	public static SharedPreferences sharedPref;
	
	//=========================Advanced Setting=============================
	public static CheckBoxPreference pref_enable_tts_english;
	
	public static CheckBoxPreference pref_enable_tts_chinese;
	
	public static CheckBoxPreference pref_sensor_reverse_on;
	//====================Configure you UI==============================
	public static CheckBoxPreference pref_ui_style;
	
	public static CheckBoxPreference pref_ui_interaction;
	
	public static CheckBoxPreference pref_curve_setting;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		// Local preferences used only to fill the initial summaries and the path-size limit below.
		SharedPreferences sharedPref = PreferenceManager
			.getDefaultSharedPreferences(getActivity());
		findPreference("pref_connection_type").setSummary(
			sharedPref.getString("pref_connection_type", ""));
		findPreference("pref_map_type").setSummary(
			sharedPref.getString("pref_map_type", ""));
		//======================Follow me============================
		pref_follow_me_mode_enabled = (CheckBoxPreference) findPreference("pref_follow_me_mode_enabled");
		pref_follow_me_mode_height = (EditTextPreference)findPreference("pref_follow_me_mode_height");
		
		//======================trajectory config============================
		pref_takeoff_height = (EditTextPreference)findPreference("pref_takeoff_height");
		pref_waypoint_height = (EditTextPreference)findPreference("pref_waypoint_height");
		pref_max_fligth_path_size = (EditTextPreference)findPreference("pref_max_fligth_path_size");
		
		//=========================Advanced Setting=============================
		pref_enable_tts_english = (CheckBoxPreference)findPreference("pref_enable_tts_english");
		pref_enable_tts_chinese = (CheckBoxPreference)findPreference("pref_enable_tts_chinese");
		pref_sensor_reverse_on = (CheckBoxPreference)findPreference("pref_sensor_reverse_on");
		
		//====================Configure you UI==============================
		pref_ui_style = (CheckBoxPreference)findPreference("pref_ui_style");
		pref_ui_interaction = (CheckBoxPreference)findPreference("pref_ui_interaction");
		pref_curve_setting = (CheckBoxPreference)findPreference("pref_curve_setting");
		
		//=================Flight map display settings=====================
		pref_auto_pan_enabled = (CheckBoxPreference)findPreference("pref_auto_pan_enabled");
		
		
		//=================max flight path size, clamped to 0..512====================
		String path_size = sharedPref.getString("pref_max_fligth_path_size", "0");
		// An empty stored value gives 0; a stored value that is not an integer makes parseInt
		// throw out of onCreate.
		if(path_size != null){
			if(path_size.equals("")){ 
				maxFlightPathSize = 0; 		
				pref_max_fligth_path_size.setDefaultValue(0);
				pref_max_fligth_path_size.setSummary("0(set to zero to disable)");
			}else{
				// Same 0..512 clamp as the change listener, so a stored "1000" becomes 512 for
				// both the limit and the summary.
				maxFlightPathSize = Integer.parseInt(path_size);
				if(maxFlightPathSize < 0){
					maxFlightPathSize = 0;
				}else if(maxFlightPathSize > 512){
					maxFlightPathSize = 512;
				}
				pref_max_fligth_path_size.setDefaultValue(maxFlightPathSize);
				pref_max_fligth_path_size.setSummary(maxFlightPathSize + "(set to zero to disable)");
			}
		}else{
			maxFlightPathSize = 0;
		}
		
		//follow me value init
		pref_follow_me_mode_height.setDefaultValue(follow_height);
		pref_waypoint_height.setDefaultValue(waypoint_height);
		
		pref_follow_me_mode_height.setSummary("default height = " + follow_height);
		pref_waypoint_height.setSummary("default height = " + waypoint_height);
		
		
		// Storage summaries show the paths DirectoryPath returns for the app data, maps,
		// parameters and write folders.
		findPreference("pref_storage").setSummary(
			DirectoryPath.getgcsPath());
		findPreference("pref_storage_maps").setSummary(
			DirectoryPath.getMapsPath());
		findPreference("pref_storage_parameters").setSummary(
			DirectoryPath.getParametersPath());
		findPreference("pref_storage_bluetooth").setSummary(
				DirectoryPath.getWritePath());
		try {
			// The summary joins versionCode and versionName with a dot, so code 12 and name "2.1"
			// give "12.2.1" followed by the module note.
			EditTextPreference myPref = (EditTextPreference) findPreference("pref_version");
			int version_code = getActivity().getPackageManager().getPackageInfo(
					getActivity().getPackageName(), 0).versionCode;
			String version_name = getActivity().getPackageManager()
					.getPackageInfo(getActivity().getPackageName(), 0).versionName;
			String sumMsg = Integer.toString(version_code) + "."
					+ version_name+"(the corresponding Bluetooth ground station module need to upgrade to version 20150310 or later)";
			myPref.setSummary(sumMsg);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		//=============================Follow me setting===================================
		pref_follow_me_mode_enabled.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			
			@Override
			public boolean onPreferenceChange(Preference arg0, Object arg1) {
				// This runs only when follow-me is being turned on. It reads the stored height, or
				// 10 if none or an empty one is stored, and holds it to 2..200 as the height
				// setting does.
				if((Boolean)arg1){
					String height = sharedPref.getString("pref_follow_me_mode_height", "10");
					follow_height = height.equals("") ? 10 : Integer.valueOf(height);
					if(follow_height < 2){
						SettingsFragment.pref_follow_me_mode_height.setDefaultValue(2);
						follow_height = 2;
						SettingsFragment.pref_follow_me_mode_height.setSummary("default height = 2");
					}else if(follow_height > 200){
						SettingsFragment.pref_follow_me_mode_height.setDefaultValue(200);
						follow_height = 200;
						SettingsFragment.pref_follow_me_mode_height.setSummary("default height = 200");
					}
				}
				return true;
			}
		});
		
		
		pref_follow_me_mode_height.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference arg0, Object arg1) {
				// Empty input gives 10. Otherwise the summary first shows the parsed value and is
				// then replaced when it is out of range or below 5: "3" stays 3 with a warning,
				// "1" becomes 2 with a warning, "250" becomes 200.
				if(String.valueOf(arg1).equals("")){
					pref_follow_me_mode_height.setDefaultValue(10);
					follow_height = 10;
					pref_follow_me_mode_height.setSummary("default height = 10");
				}else{
					follow_height = Integer.parseInt(String.valueOf(arg1));
					
					pref_follow_me_mode_height.setSummary("default height = " + follow_height);
					if(follow_height < 2){ 
						pref_follow_me_mode_height.setDefaultValue(2);
						follow_height = 2;
						pref_follow_me_mode_height.setSummary("default height = 2(height is less than 5 meters，play attention to fly)");
					}else if(follow_height > 200){
						pref_follow_me_mode_height.setDefaultValue(200);
						follow_height = 200;
						pref_follow_me_mode_height.setSummary("default height = 200");
					}else if(follow_height < 5){
						pref_follow_me_mode_height.setSummary("default height = " + follow_height
								+ "(height is less than 5 meters，play attention to fly)");
					}
				}
				
				// Clamps again to 2..200 on every path before the value is sent as the guided
				// altitude; returning true still stores the text as entered, even when
				// follow_height was clamped.
				if(follow_height < 2){
					follow_height = 2;
				}else if(follow_height > 200){
					follow_height = 200;
				}
				GcsApp.drone.guidedPoint.changeGuidedAltitudes(follow_height);
				return true;
			}
		});
		
		//=======================Trajectory setting===============================
		pref_takeoff_height.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference arg0, Object arg1) {
				// Empty input gives 10, which lies inside 5..15 and so passes the clamp unchanged;
				// "2" becomes 5 and "20" becomes 15.
				if(String.valueOf(arg1).equals("")){
					pref_takeoff_height.setDefaultValue(10);
					takeoff_height = 10;
					pref_takeoff_height.setSummary("default height = 10");
				}else{
					takeoff_height = Integer.parseInt(String.valueOf(arg1));
					pref_takeoff_height.setSummary("default height = " + takeoff_height);
					if(takeoff_height < 5){ 
						pref_takeoff_height.setDefaultValue(5);
						takeoff_height = 5;
						pref_takeoff_height.setSummary("default height = 5");
					}else if(takeoff_height > 15){
						pref_takeoff_height.setDefaultValue(15);
						takeoff_height = 15;
						pref_takeoff_height.setSummary("default height = 15");
					}
				}
				
				if(takeoff_height < 5){
					takeoff_height = 5;
				}else if(takeoff_height > 15){
					takeoff_height = 15;
				}
				TelemetryFragment.alt_hold = takeoff_height;
				return true;
			}
		});
		
		pref_waypoint_height.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference arg0, Object arg1) {
				// Empty input gives 15; other values are held to 5..400, so "3" becomes 5 and
				// "500" becomes 400 before being wrapped in an Altitude for the mission.
				if(String.valueOf(arg1).equals("")){
					pref_waypoint_height.setDefaultValue(15);
					waypoint_height = 15;
					pref_waypoint_height.setSummary("default height = 15");
				}else{
					waypoint_height = Integer.parseInt(String.valueOf(arg1));
					pref_waypoint_height.setSummary("default height = " + waypoint_height);
					if(waypoint_height < 5){ 
						pref_waypoint_height.setDefaultValue(5);
						waypoint_height = 5;
						pref_waypoint_height.setSummary("default height = 5");
					}else if(waypoint_height > 400){
						pref_waypoint_height.setDefaultValue(400);
						waypoint_height = 400;
						pref_waypoint_height.setSummary("default height = 400");
					}
				}
				
				if(waypoint_height < 5){
					waypoint_height = 5;
				}else if(waypoint_height > 400){
					waypoint_height = 400;
				}
				GcsApp.drone.mission.setDefaultAlt(new Altitude(waypoint_height));
				return true;
			}
		});
		
		pref_max_fligth_path_size.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference arg0, Object arg1) {
				// Empty input disables the limit by setting it to 0.
				if(String.valueOf(arg1).equals("")){
					maxFlightPathSize = 0;
					pref_max_fligth_path_size.setDefaultValue(0);
					pref_max_fligth_path_size.setSummary("0(set to zero to disable)");
				}else{
					// The entered size is clamped to 0..512, and the result is the new limit, the
					// summary and the default. For example, "-4" gives 0 and "900" gives 512.
					int path_size = Integer.parseInt(String.valueOf(arg1));
					if(path_size < 0){
						path_size = 0;
					}else if(path_size > 512){
						path_size = 512;
					}
					maxFlightPathSize = path_size;
					pref_max_fligth_path_size.setDefaultValue(path_size);
					pref_max_fligth_path_size.setSummary(path_size + "(set to zero to disable)");
				}
				return true;
			}
		});
		
		//==============================Advanced Setting==============================
		pref_enable_tts_english.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			
			@Override
			public boolean onPreferenceChange(Preference arg0, Object arg1) {
				// The two language boxes are kept mutually exclusive. The flag is set before the
				// new TTS instance is constructed. Unticking is refused, so the box that was
				// ticked here stays ticked.
				pref_enable_tts_english.setChecked(true);
				pref_enable_tts_chinese.setChecked(false);
				// languageFlag is 1 from the English box and 2 from the Chinese box, and a new TTS
				// instance is built after each change.
				TTS.languageFlag = 1;
				GcsApp.tts = new TTS(GcsApp.context);
				return (Boolean)arg1;
			}
		});
		pref_enable_tts_chinese.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			
			@Override
			public boolean onPreferenceChange(Preference arg0, Object arg1) {
				pref_enable_tts_english.setChecked(false);
				pref_enable_tts_chinese.setChecked(true);
				TTS.languageFlag = 2;
				GcsApp.tts = new TTS(GcsApp.context);
				return (Boolean)arg1;
			}
		});
		pref_sensor_reverse_on.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			
			@Override
			public boolean onPreferenceChange(Preference arg0, Object arg1) {
				// The reverse flag mirrors the box's new checked state.
				GSensor.reverseFlag = (Boolean)arg1;
				return true;
			}
		});
		
		//==============================Configure you UI==============================
		pref_ui_style.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			
			@Override
			public boolean onPreferenceChange(Preference arg0, Object arg1) {
				// A ticked box gives style 2 and an unticked one style 1; onStop then calls
				// setUiStyle on the flight activity.
				if((Boolean)arg1){
					ConfigurationFragment.styleFlag = 2;
				} else {
					ConfigurationFragment.styleFlag = 1;
				}
				return true;
			}
		});
		pref_ui_interaction.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			
			@Override
			public boolean onPreferenceChange(Preference arg0, Object arg1) {
				// Copies the box's new state into ConfigurationFragment.interactFlag.
				ConfigurationFragment.interactFlag = (Boolean)arg1;
				return true;
			}
		});
		pref_curve_setting.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference arg0, Object arg1) {
				// Copies the box's new state into ConfigurationFragment.curveFlag.
				ConfigurationFragment.curveFlag = (Boolean)arg1;
				return true;
			}
		});
		
		//==============================Flight map display settings==============================
		pref_auto_pan_enabled.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			
			@Override
			public boolean onPreferenceChange(Preference arg0, Object arg1) {
				// Copies the box's new state into the map's auto-pan flag.
				FlightMapFragment.isAutoPanEnabled = (Boolean)arg1;
				return true;
			}
		});
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// Only these keys get summary updates; a summary is refreshed from the stored string, or
		// empty if none is stored.
		if (key.equals("pref_connection_type")) {
			findPreference(key).setSummary(
					sharedPreferences.getString(key, ""));
		}
		if(key.equals("pref_max_fligth_path_size")){
			
		}
		if (key.equals("pref_map_type")) {
			findPreference(key).setSummary(
					sharedPreferences.getString(key, ""));
		}
		if (key.equals("pref_vehicle_type")) {
			findPreference(key).setSummary(
					sharedPreferences.getString(key, ""));
			// Raising a TYPE event makes a started SelectModeFragment rebuild its mode list for
			// the new vehicle type.
			GcsApp.drone.events.notifyDroneEvent(DroneInterfaces.DroneEventsType.TYPE);
		}
		if (key.equals("pref_mavlink_rates")) {
			getActivity().getWindow().setFlags(0x0400, 0x0400);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Registered here and removed in onPause, so summaries are refreshed only while the screen
		// is in the foreground.
		getPreferenceScreen().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		getPreferenceScreen().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
	}
	
	@Override
	public void onStop(){
		super.onStop();
		// Reapplies the flight activity's UI style through its static reference after the screen
		// stops, picking up a changed style setting.
		FlightActivity.flightActivity.setUiStyle();
	}
}

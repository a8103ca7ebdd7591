/*
 * Main flight-control panel: it inflates the control layout, binds its widgets to fields, points
 * every button's click at this fragment and routes each click to a FlightActivity window, an
 * overlay toggle, a map-type cycle or a flight-timer reset. Many widgets and the fragment manager
 * are public static so that other classes and the static helpers here can reach them, which means
 * onCreateView must have run before setEditorToolsFragmentHidden, setSelectModeFragmentHidden or
 * setMapType is called. Static boolean flags record whether the editor tools and mode-selector
 * overlays are shown, and each toggle flips its flag before choosing show or hide.
 */
package org.calvolia.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;

import org.calvolia.GcsApp;
import org.calvolia.R;
import org.calvolia.activitys.FlightActivity;
import org.calvolia.drone.Drone;
import org.calvolia.fragments.helpers.OfflineMapFragment;
import org.calvolia.helpers.TTS;
import org.calvolia.service.MAVLinkClient;

public class FlightOperationFragment extends Fragment implements View.OnClickListener{
	/**
	 * Static and taken from GcsApp in onCreateView; only the flight-timer click reads it.
	 */
	private static Drone drone;

	private ImageView fly_mode_op;
	private Button go_back_logo;
	private Button setting_op;
	private Button wp_edit_op;
	private ImageView fly_modes_op;
	private Button fix_location_op;
	private Button joystick_op;
	private Button map_types_op;

	/**
	 * Reassigned on every onCreateView, so these always point at widgets of the most recently
	 * inflated view.
	 */
	public static ImageView gps_op;
	public static ImageView flight_time_op;
	public static ImageView battery_op;
	
	public static TextView gps_unit;
	public static TextView flight_time_unit;
	public static TextView battery_unit;
	public static TextView battery_unit1;
	
	public static TextView to_wp_value;
	
	public static LinearLayout gcs1_layout;
	public static ImageView gcs1_connect;
	public static ImageView gcs1_lock;
	
	public static LinearLayout gcs0_layout;
	public static ImageView gcs0_connect;
	public static ImageView gcs0_lock;

	/**
	 * Captured in onCreateView for the static hide methods and for setMapType's preference write.
	 */
	public static FragmentManager fragmentManager;
	public static FragmentActivity frg_activity;
	
	/**
	 * Map style index kept in 1..4 by setMapType: 1 satellite, 2 terrain, 3 hybrid, 4 normal.
	 */
	public static int map_modes = 1;
	
	/**
	 * Mirror the overlay visibility; if one drifts from the real state, the next toggle does the
	 * opposite of what is shown.
	 */
	public static boolean editorToolsShowFlag = false;
	public static boolean selectModeShowFlag = false;
	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_main_control, container,false);

		fragmentManager = getFragmentManager();
		frg_activity = getActivity();
		
		// setupViews must come first, since setupListner registers on the fields it fills.
		setupViews(view); 
		setupListner();
		
		drone = GcsApp.drone;
		return view;
	}

	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void setupViews(View parentView) {		
		fly_mode_op = (ImageView) parentView.findViewById(R.id.fly_mode_op);
		go_back_logo = (Button) parentView.findViewById(R.id.go_back_logo);
		setting_op = (Button) parentView.findViewById(R.id.setting_op);
		wp_edit_op = (Button) parentView.findViewById(R.id.wp_edit_op);
		fly_modes_op = (ImageView) parentView.findViewById(R.id.fly_modes_op);
		fix_location_op = (Button) parentView.findViewById(R.id.fix_location_op);
		joystick_op = (Button) parentView.findViewById(R.id.joystick_op);
		map_types_op = (Button) parentView.findViewById(R.id.map_types_op);

		gps_op = (ImageView) parentView.findViewById(R.id.gps_op);
		flight_time_op = (ImageView) parentView.findViewById(R.id.flight_time_op);
		battery_op = (ImageView) parentView.findViewById(R.id.battery_op);
		gps_unit = (TextView) parentView.findViewById(R.id.gps_unit);
		flight_time_unit = (TextView) parentView.findViewById(R.id.flight_time_unit);
		battery_unit = (TextView) parentView.findViewById(R.id.battery_unit);
		to_wp_value = (TextView) parentView.findViewById(R.id.to_wp_value);
	
		gcs1_layout = (LinearLayout) parentView.findViewById(R.id.gcs1_layout);
		gcs1_connect = (ImageView) parentView.findViewById(R.id.gcs1_connect);
		gcs1_lock = (ImageView) parentView.findViewById(R.id.gcs1_lock);
		
		gcs0_layout = (LinearLayout) parentView.findViewById(R.id.gcs0_layout);
		gcs0_connect = (ImageView) parentView.findViewById(R.id.gcs0_connect);
		gcs0_lock = (ImageView) parentView.findViewById(R.id.gcs0_lock);
		


		// Both indicator sets are drawn from the same bind and lock flags so that whichever layout
		// is visible shows the same state.
		if (MAVLinkClient.mIsBound) {
			gcs0_connect.setImageResource(R.drawable.connected0);
		} else {
			gcs0_connect.setImageResource(R.drawable.disconnected0);
		}
		if (TTS.lockFlag0) {
			gcs0_lock.setImageResource(R.drawable.locked0);
		} else {
			gcs0_lock.setImageResource(R.drawable.unlocked0);
		}

		if (MAVLinkClient.mIsBound) {
			gcs1_connect.setImageResource(R.drawable.connected0);
		} else {
			gcs1_connect.setImageResource(R.drawable.disconnected0);
		}
		if (TTS.lockFlag0) {
			gcs1_lock.setImageResource(R.drawable.locked0);
		} else {
			gcs1_lock.setImageResource(R.drawable.unlocked0);
		}
		
		 // Only one indicator layout is visible: styleFlag 1 selects gcs1, any other value selects
		 // gcs0.
		 if (ConfigurationFragment.styleFlag == 1) {
			 gcs1_layout.setVisibility(View.VISIBLE);
			 gcs0_layout.setVisibility(View.INVISIBLE);
		 } else {
			 gcs1_layout.setVisibility(View.INVISIBLE);
			 gcs0_layout.setVisibility(View.VISIBLE);
		 }

	}

	private void setupListner() {
		fly_mode_op.setOnClickListener(this);
		go_back_logo.setOnClickListener(this);
		setting_op.setOnClickListener(this);
		wp_edit_op.setOnClickListener(this);
		fly_modes_op.setOnClickListener(this);
		fix_location_op.setOnClickListener(this);
		joystick_op.setOnClickListener(this);
		map_types_op.setOnClickListener(this);	
		flight_time_op.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fly_mode_op:
			// Other windows are cleared before the mode selector is toggled; the selector's own
			// state is kept, so that a second press closes it.
			boolean selectModeShown = selectModeShowFlag;
			FlightActivity.setWindowClear();
			selectModeShowFlag = selectModeShown;
			setSelectModeFragmentShow();
			break;
		case R.id.go_back_logo:
			FlightActivity.flightActivity.showLogoWindow();
			break;
		case R.id.setting_op:
			FlightActivity.flightActivity.showConfigureWindow();
			break;
		case R.id.wp_edit_op:
			FlightActivity.flightActivity.onPlanningSelected();
			break;
		case R.id.fly_modes_op:
			setEditorToolsFragmentShow();
			break;
		case R.id.fix_location_op:
			FlightActivity.flightActivity.showFixWindow(v);
			break;
		case R.id.joystick_op:
			FlightActivity.flightActivity.showGamesWindow();
			break;
		case R.id.map_types_op:
			setMapType();
			break;
		case R.id.flight_time_op:
			// Reached by tapping the flight-time icon, which setupListner also registered.
			drone.state.resetFlightTimer();
			break;
		}
	}

	/**
	 * Flips the flag, then shows or hides FlightActivity.editorTools to match; two presses return
	 * it to its starting state.
	 */
	public void setEditorToolsFragmentShow() {
		editorToolsShowFlag = !editorToolsShowFlag;
		if (editorToolsShowFlag) {
			fragmentManager.beginTransaction().show(FlightActivity.editorTools).commit();
		} else {
			fragmentManager.beginTransaction().hide(FlightActivity.editorTools).commit();
		}
		
	}

	/**
	 * Forces the flag to false so that the next toggle shows the overlay again.
	 */
	public static void setEditorToolsFragmentHidden() {
		editorToolsShowFlag = false;
		if (!editorToolsShowFlag) {
			fragmentManager.beginTransaction().hide(FlightActivity.editorTools).commit();
		}
	}
	
	/**
	 * Same flip-then-show/hide pattern as the editor tools, applied to
	 * FlightActivity.selectModefragment.
	 */
	public void setSelectModeFragmentShow() {
		selectModeShowFlag = !selectModeShowFlag;
		if (selectModeShowFlag) {
			fragmentManager.beginTransaction().show(FlightActivity.selectModefragment).commit();
		} else {
			fragmentManager.beginTransaction().hide(FlightActivity.selectModefragment).commit();
		}
		
	}
	
	public static void setSelectModeFragmentHidden() {
		selectModeShowFlag = false;
		if (!selectModeShowFlag) {
			fragmentManager.beginTransaction().hide(FlightActivity.selectModefragment).commit();
		}
	}
	
	/**
	 * Advances map_modes and wraps 5 back to 1, so from 1 one press gives terrain and from 4 one
	 * press gives satellite. The offline map is always updated; the online map only when
	 * FlightActivity.mapFragment exists. The chosen name is then saved under pref_map_type.
	 */
	public static void setMapType () {
		map_modes += 1;
		if (map_modes == 5) {
			map_modes = 1;
		}
		String type = null;
		switch (map_modes) {
		case 1: 
			OfflineMapFragment.mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
			if (FlightActivity.mapFragment != null)
				FlightActivity.mapFragment.mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
			type = "Satellite";
			break;
		case 2:
			OfflineMapFragment.mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
			if (FlightActivity.mapFragment != null)
				FlightActivity.mapFragment.mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
			type = "Terrain";
			break;
		case 3:
			OfflineMapFragment.mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
			if (FlightActivity.mapFragment != null)
				FlightActivity.mapFragment.mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
			type = "Hybrid";
			break;
		case 4:
			OfflineMapFragment.mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			if (FlightActivity.mapFragment != null)
				FlightActivity.mapFragment.mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			type = "Normal";
			break;

		}
		
		// type stays null only if map_modes fell outside 1..4, in which case no preference is
		// written.
		if (type != null) {
			PreferenceManager.getDefaultSharedPreferences(frg_activity)
					.edit()
					.putString("pref_map_type", type)
					.commit();
		}
	}

	
}

/*
 * Main flight screen. onCreate stores the activity, its fragments and its views in static fields
 * that the fragments and surface views use, sizes the stick area and the camera overlay from the
 * screen, restores the map type, wires the panel buttons, and opens the MAVLink link with the
 * transport the launcher chose. Between onStart and onStop a 100 ms tick keeps the status widgets
 * updated every second and, while the sticks are shown, sends an RC override built from the
 * sticks, the tilt sensor and the camera controls. GPS events record the drone's track in SQLite,
 * starting a new track table with the first fix after the screen opens.
 */
package org.calvolia.activitys;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;

import io.dronefleet.mavlink.common.RcChannelsOverride;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.calvolia.GcsApp;
import org.calvolia.MAVLink.MavLinkMsgHandler;
import org.calvolia.MAVLink.MavLinkSetHome;
import org.calvolia.R;
import org.calvolia.drone.Drone;
import org.calvolia.drone.DroneInterfaces.DroneEventsType;
import org.calvolia.drone.DroneInterfaces.OnDroneListner;
import org.calvolia.drone.variables.MissionStats;
import org.calvolia.fragments.ConfigurationFragment;
import org.calvolia.fragments.FlightMapFragment;
import org.calvolia.fragments.FlightOperationFragment;
import org.calvolia.fragments.HelmCurveFragment;
import org.calvolia.fragments.InstrumentFragment;
import org.calvolia.fragments.InstrumentFragment0;
import org.calvolia.fragments.ScrewCurveFragment;
import org.calvolia.fragments.SettingsFragment;
import org.calvolia.fragments.ThroCurveFragment;
import org.calvolia.games.set.CameraSurfaceView;
import org.calvolia.games.set.CurveSurfaceView;
import org.calvolia.games.set.GSensor;
import org.calvolia.games.set.RunSurfaceView;
import org.calvolia.helpers.TTS;
import org.calvolia.helpers.geoTools.GeoTools;
import org.calvolia.parameters.Parameter;
import org.calvolia.service.MAVLinkClient;
import org.calvolia.service.MAVLinkService;
import org.calvolia.video.EncodeDisplay;
import org.calvolia.video.VideoSurfaceView;

import com.MAVLink.Messages.MAVLinkPacket;

/**
 * The flight screen: the map, the control bar, the mode selector, the instruments, the sticks and the
 * camera overlay, the WiFi video, and the configuration and settings panels. It opens the link that
 * the launcher chose, records the drone's GPS track and sends the sticks as RC overrides.
 */
public class FlightActivity extends FragmentActivity implements OnDroneListner {
	/**
	 * Set in onCreate; the static methods such as setWindowClear reach the instance through it, so
	 * they must not run before onCreate.
	 */
	public static FlightActivity flightActivity;
	public static Resources resources;
	/**
	 * Pixel sizes of the screen, used to size the overlay and to place its arrow zones in
	 * onOverlayControl.
	 */
	public static int screenWidth, screenHeight;
	public static FragmentManager fragmentManager;
	public static FlightMapFragment mapFragment;
	/** Where the pilot stands: the phone's position, or the drone's first position. */
	public static LatLng home_latlng;
	public static Fragment selectModefragment, editorTools, configurationFragment;
	public static InstrumentFragment instrumentFragment;
	public static InstrumentFragment0 instrumentFragment0;
	public static boolean configurationFlag = false;
	/** 2 while the sticks are shown. */
	public static int item_no = 0;
	/** The info panel in use: 1 for info_layout0, 2 for show_image_info. */
	public static int show_no = 2;
	public static View show_image_info, info_layout0, mDrawer, layout_runSurface, layout_video,
			layout_camera_control;
	public static SurfaceView gs_video_image;
	public static ImageView gs_video_camera;
	public static EncodeDisplay encodeDisplay;
	/** A video recording is being written. */
	public static boolean vrecordFlag = false;
	/** The drone flies to a point of the map; the sticks are hidden and inactive. */
	public static boolean flytoFlag = false;
	/** AUX1 is on. */
	public static boolean stroeFlag = false;
	/** The sticks send nothing while set. */
	public static boolean transferring = false;
	/** The height of the control bar, where the curves' plots start. */
	public static int arrow;
	/** The throttle trim, in steps of 2 of ±1600. */
	public static int throIDec = 0;
	/** The height of the camera overlay, above the sticks. */
	public static int cameraSurface_height;

	/**
	 * Static, so at most one fence circle is tracked; clearCircleOptions removes it before a new
	 * one is drawn.
	 */
	private static Circle fenceCircle;
	/**
	 * Created with the activity on the main thread, so the tick runs there and may touch views.
	 */
	private final Handler handler = new Handler();
	private GSensor gSensor;
	private PopupWindow fixWindow;
	/**
	 * The last stored track point; null until the first GPS fix after the screen opens, which
	 * starts a new track.
	 */
	private LatLng trackPoint;

	private int ticks = 0;
	/** Every 100 ms the sticks, while they show; every second the status widgets. */
	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			// Runs at ticks 0, 10, 20 and so on, which at 100 ms a tick is once a second, starting
			// with the very first tick.
			if (ticks++ % 10 == 0)
				updateStatus();
			if (layout_runSurface.getVisibility() == View.VISIBLE)
				getValue();
			// The tick reschedules itself; onStop removes it, which stops the loop.
			handler.postDelayed(this, 100);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		flightActivity = this;
		resources = getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		// 48 dp in pixels: at a density of 2.0 this gives 96.
		arrow = (int) (48 * dm.density);
		setContentView(R.layout.activity_flight);
		fragmentManager = getSupportFragmentManager();
		mapFragment = (FlightMapFragment) fragmentManager.findFragmentById(R.id.mapFragment);
		selectModefragment = fragmentManager.findFragmentById(R.id.selectModefragment);
		editorTools = fragmentManager.findFragmentById(R.id.editorToolsFragment);
		configurationFragment = fragmentManager.findFragmentById(R.id.configurationFragment);
		instrumentFragment = (InstrumentFragment) fragmentManager.findFragmentById(R.id.instrumentFragment);
		instrumentFragment0 = (InstrumentFragment0) fragmentManager.findFragmentById(R.id.instrumentFragment0);
		// the new screen starts with its windows closed and their flags cleared, whatever the last one left
		setWindowClear();
		show_image_info = findViewById(R.id.show_image_info);
		info_layout0 = findViewById(R.id.info_layout0);
		mDrawer = findViewById(R.id.drawer);
		layout_runSurface = findViewById(R.id.layout_runSurface);
		layout_video = findViewById(R.id.layout_video);
		layout_camera_control = findViewById(R.id.layout_camera_control);
		gs_video_image = (SurfaceView) findViewById(R.id.gs_video_image);
		gs_video_camera = (ImageView) findViewById(R.id.gs_video_camera);
		gs_video_camera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is cleared here only when stopping; when starting, the icon then
				// follows whatever value vrecordFlag has after EncodeRecordStart returns.
				if (vrecordFlag) {
					vrecordFlag = false;
					encodeDisplay.EncodeEnd();
				} else {
					encodeDisplay.EncodeRecordStart();
				}
				gs_video_camera.setImageResource(vrecordFlag ? R.drawable.camera1 : R.drawable.camera0);
			}
		});
		// Built after the listener is set; that is fine, because the listener reads the field only
		// when it is clicked.
		encodeDisplay = new EncodeDisplay(this);

		// init must run before vel0 is read for the stick area's height.
		RunSurfaceView.init();
		layout_runSurface.getLayoutParams().height = RunSurfaceView.vel0;
		// The overlay takes the rest of the screen above the sticks: a 1080 px screen with a vel0
		// of 400 leaves 680 px.
		cameraSurface_height = screenHeight - RunSurfaceView.vel0;
		final CameraSurfaceView overlay = (CameraSurfaceView) findViewById(R.id.myCameraSurfaceView);
		overlay.getLayoutParams().height = cameraSurface_height;
		// The overlay lies above the control bar: a press on the bar goes to the bar, except where
		// the shown overlay draws an arrow or a gimbal slider. Its detector handles long presses, so
		// the view itself keeps no press that the listener leaves.
		overlay.setLongClickable(false);
		overlay.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false on the down event gives up the whole gesture, so the control bar
				// underneath receives it.
				if (event.getActionMasked() == MotionEvent.ACTION_DOWN && event.getRawY() < arrow
						&& !onOverlayControl(event.getRawX(), event.getRawY()))
					return false;
				return overlay.onTouch(v, event);
			}
		});
		CameraSurfaceView.init();
		VideoSurfaceView.init();
		gSensor = new GSensor(this);
		setUiStyle();
		// The map opens in the saved type; setMapType steps map_modes on by one before it applies it.
		int savedType = Arrays.asList(resources.getStringArray(R.array.MapTypes))
				.indexOf(PreferenceManager.getDefaultSharedPreferences(this).getString("pref_map_type", ""));
		// With no saved type, indexOf gives -1, and map_modes is set one step back so that
		// setMapType's step lands on the current type again.
		FlightOperationFragment.map_modes = savedType >= 0 ? savedType : FlightOperationFragment.map_modes - 1;
		FlightOperationFragment.setMapType();
		findViewById(R.id.thro_CurveSurfaceView).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCurveWindow(new ThroCurveFragment());
			}
		});
		findViewById(R.id.thro_CurveSurfaceView).setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Returning true consumes the long press, so the throttle-curve click does not
				// also fire.
				showCurveWindow(new ScrewCurveFragment());
				return true;
			}
		});
		int[] modes = { R.id.mode1_set, R.id.mode2_set, R.id.mode3_set, R.id.mode4_set };
		for (int i = 0; i < modes.length; i++) {
			// A fresh final copy for each iteration, so the buttons set stick modes 1 to 4.
			final int mode = i + 1;
			findViewById(modes[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					RunSurfaceView.mode = mode;
					RunSurfaceView.runSurfaceView.leftRFunc();
				}
			});
		}
		findViewById(R.id.gs_gravity).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the tilt control, applies it, and swaps the icon to match the new state.
				RunSurfaceView.sensorOn = !RunSurfaceView.sensorOn;
				RunSurfaceView.setSensorOn();
				((ImageView) v).setImageResource(RunSurfaceView.sensorOn ? R.drawable.hit : R.drawable.hitn);
			}
		});
		findViewById(R.id.helm_CurveSurfaceView).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCurveWindow(new HelmCurveFragment());
			}
		});

		// The transport must be chosen before open. WiFi takes precedence; when neither is set,
		// connectTypeFlag keeps its earlier value.
		if (LogoActivity.wifiFlag) {
			MAVLinkService.connectTypeFlag = MAVLinkService.WIFI;
		} else if (LogoActivity.bluetooth_device != null) {
			MAVLinkService.connectTypeFlag = MAVLinkService.BLUETOOTH;
			MAVLinkService.device = LogoActivity.bluetooth_device;
		}
		GcsApp.drone.MavClient.open();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with onStop: the listener and the tick run only while the screen is visible.
		GcsApp.drone.events.addDroneListener(this);
		handler.post(tick);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GcsApp.drone.events.removeDroneListener(this);
		handler.removeCallbacks(tick);
		// The sensor is registered in showGamesWindow and released here.
		gSensor.GSensorUnRegister();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The link is closed only when the activity is destroyed, so it stays open while the
		// screen is merely stopped.
		GcsApp.drone.MavClient.close();
		encodeDisplay.End();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open settings or curve panel instead of leaving the screen.
		// Settings lives in the platform fragment manager and the curves in the support one, so
		// both are checked.
		if (keyCode == KeyEvent.KEYCODE_BACK && (getFragmentManager().findFragmentById(R.id.fragment_settings_layout) != null
				|| fragmentManager.findFragmentById(R.id.frameLayout0) != null)) {
			setWindowClear();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onDroneEvent(DroneEventsType event, Drone drone) {
		// Only GPS events that carry a position are handled; every other event returns here.
		if (event != DroneEventsType.GPS || drone.GPS.getPosition() == null)
			return;
		LatLng position = drone.GPS.getPosition();
		if (home_latlng == null)
			home_latlng = phonePosition(position);
		if (trackPoint == null) {
			// The first fix after the screen opens starts a new track table; later fixes closer
			// than 1 m to the last stored point are skipped.
			GcsApp.missionSqlite.MissionTrackerTable();
		} else if (GeoTools.getDistance(trackPoint, position).valueInMeters() < 1) {
			return;
		}
		Map<String, Object> point = new HashMap<String, Object>();
		// "1" marks the first point of a track, "0" marks every later one.
		point.put("param1", trackPoint == null ? "1" : "0");
		point.put("param2", String.valueOf(position.latitude));
		point.put("param3", String.valueOf(position.longitude));
		point.put("param4", String.valueOf(drone.altitude.getAltitude()));
		point.put("param5", String.valueOf(System.currentTimeMillis()));
		GcsApp.missionSqlite.InsertTrackerWaypoint(point);
		// Updated only for stored points, so the 1 m gap is measured from the last stored point
		// and slow drift builds up until it passes 1 m.
		trackPoint = position;
	}

	/** The phone's last known position, or else the given one. */
	private LatLng phonePosition(LatLng otherwise) {
		try {
			LocationManager locations = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			// Only enabled providers are asked; the first one with a last known fix wins, and
			// without any the given position is returned.
			for (String provider : locations.getProviders(true)) {
				Location location = locations.getLastKnownLocation(provider);
				if (location != null)
					return new LatLng(location.getLatitude(), location.getLongitude());
			}
		} catch (SecurityException e) {
			// no permission to know where the phone is
		}
		return otherwise;
	}

	/** The control bar's GPS, flight time, battery, waypoint, link and lock widgets. */
	private void updateStatus() {
		Drone drone = GcsApp.drone;
		// The bar's views exist only once FlightOperationFragment has created them; until then the
		// whole update is skipped.
		if (FlightOperationFragment.gps_unit == null)
			return;
		FlightOperationFragment.gps_unit.setText(drone.GPS.getSatCount() + "/" + drone.GPS.getFixType());
		long time = drone.state.getFlightTime();
		// Seconds as mm:ss, so 125 gives "02:05". Locale.US keeps the digits ASCII.
		String flightTime = String.format(Locale.US, "%02d:%02d", time / 60, time % 60);
		FlightOperationFragment.flight_time_unit.setText(flightTime);
		FlightOperationFragment.battery_unit.setText(String.format(Locale.US, "%.1fV", drone.battery.getBattVolt()));
		FlightOperationFragment.to_wp_value.setText(String.format(Locale.US, "%.0fm", MissionStats.distanceToWp));
		// Both control-bar styles get the same icons, so switching styles shows the current state.
		int connect = MAVLinkClient.mIsBound ? R.drawable.connected0 : R.drawable.disconnected0;
		int lock = TTS.lockFlag0 ? R.drawable.locked0 : R.drawable.unlocked0;
		FlightOperationFragment.gcs0_connect.setImageResource(connect);
		FlightOperationFragment.gcs1_connect.setImageResource(connect);
		FlightOperationFragment.gcs0_lock.setImageResource(lock);
		FlightOperationFragment.gcs1_lock.setImageResource(lock);
		// The instrument panel's views may not exist yet; it is updated only when they do.
		if (InstrumentFragment.flight_time_unit != null) {
			InstrumentFragment.flight_time_unit.setText(flightTime);
			InstrumentFragment.gs_connect.setImageResource(connect);
			InstrumentFragment.gs_lock.setImageResource(lock);
		}
		if (ConfigurationFragment.gs_connect != null) {
			ConfigurationFragment.gs_connect.setImageResource(MAVLinkClient.mIsBound ? R.drawable.connected : R.drawable.disconnected);
			// the connect button's spin ends once the link is up or down
			if (MAVLinkClient.mIsBound == MAVLinkClient.isConnected())
				ConfigurationFragment.gs_connect.clearAnimation();
		}
		// the fence circle's radius is asked for until the drone has given it
		if (MAVLinkClient.isConnected() && drone.parameters.getParamter("FENCE_RADIUS") == null)
			drone.parameters.ReadParameter("FENCE_RADIUS");
	}

	/** Whether the shown camera overlay draws one of its four arrows or its two gimbal sliders here. */
	private static boolean onOverlayControl(float x, float y) {
		// Nothing counts while the overlay is hidden, or when the press is below long_hit.
		if (!CameraSurfaceView.showFlag || y > CameraSurfaceView.long_hit)
			return false;
		// the arrows' zones of the overlay's long press, each arrow widened by 10 px
		float half = CameraSurfaceView.camera_w / 2f, reach = half + 10;
		// The first two tests cover the left and right screen edges, the other two the arrows
		// centred at down_l + half and left_l + half. For example, with a camera_w of 80, half is
		// 40, so x up to 90 from the left edge counts.
		boolean arrow = x <= 2 * half + 10 || x >= screenWidth - 2 * half - 10
				|| Math.abs(x - CameraSurfaceView.down_l - half) <= reach || Math.abs(x - CameraSurfaceView.left_l - half) <= reach;
		// A slider hit must lie above yl0 + hh0 and within ww0 horizontally of either slider's x,
		// xl0 or xr0.
		boolean slider = y <= CameraSurfaceView.yl0 + CameraSurfaceView.hh0
				&& (Math.abs(x - CameraSurfaceView.xl0) <= CameraSurfaceView.ww0 || Math.abs(x - CameraSurfaceView.xr0) <= CameraSurfaceView.ww0);
		return arrow || slider;
	}

	/** Sends the sticks, tilt, camera, aux and CH7/CH8 values to the drone as an RC override. */
	public static void getValue() {
		// Nothing is sent while transferring is set or while the link is down, and controlFlag
		// keeps its value.
		if (transferring || !MAVLinkClient.isConnected())
			return;
		// Elevator and aileron come from the tilt control while it is on, in every stick mode.
		boolean tilt = RunSurfaceView.sensorOn;
		int elev = tilt ? GSensor.elevQty0 : RunSurfaceView.elevQty;
		int aile = tilt ? GSensor.aileQty0 : RunSurfaceView.aileQty;
		// The sticks give right and down as negative values. ArduCopter reads right above 1500 on
		// RC1 and RC4 and forward below 1500 on RC2, so those three are negated.
		RcChannelsOverride override = RcChannelsOverride.builder().targetSystem(1).targetComponent(1)
				.chan1Raw(stick(-aile, ConfigurationFragment.aileinv)).chan2Raw(stick(-elev, ConfigurationFragment.elevinv))
				.chan3Raw(stick(RunSurfaceView.throQty, ConfigurationFragment.throinv))
				.chan4Raw(stick(-RunSurfaceView.ruddQty, ConfigurationFragment.ruddinv))
				.chan5Raw(stick(CameraSurfaceView.aux1CQty, false))
				.chan6Raw(stick(CameraSurfaceView.aux2CQty, ConfigurationFragment.gearinv))
				.chan7Raw(1000 + ConfigurationFragment.ch7_value * 5).chan8Raw(1000 + ConfigurationFragment.ch8_value * 5)
				.chan9Raw(1500 + CameraSurfaceView.cameraUDQty * 2).chan10Raw(1500 + CameraSurfaceView.cameraLRQty * 2)
				.build();
		// Set on every send, so other code can tell that the sticks are overriding the RC
		// channels.
		MavLinkMsgHandler.controlFlag = true;
		GcsApp.drone.MavClient.sendMavPacket(new MAVLinkPacket(override));
	}

	/** A stick value of -1600..1600 as PWM of 1000..2000, reversed if asked. */
	private static int stick(int value, boolean reversed) {
		// Maps ±1600 onto ±500 around 1500: 1600 gives 2000 and -800 gives 1250. Integer division
		// truncates, so small values such as 1 give exactly 1500.
		return 1500 + (reversed ? -value : value) * 500 / 1600;
	}

	/** Closes the open panels. */
	public static void setWindowClear() {
		// Hides the mode and editor panels, hides the configuration panel, removes the settings
		// and curve fragments and dismisses the popup. Because it uses flightActivity, it must not
		// run before onCreate.
		FlightOperationFragment.setSelectModeFragmentHidden();
		FlightOperationFragment.setEditorToolsFragmentHidden();
		// Hidden rather than removed, so showConfigureWindow can show the same fragment again.
		fragmentManager.beginTransaction().hide(configurationFragment).commit();
		configurationFlag = false;
		android.app.Fragment settings = flightActivity.getFragmentManager().findFragmentById(R.id.fragment_settings_layout);
		if (settings != null)
			flightActivity.getFragmentManager().beginTransaction().remove(settings).commit();
		if (flightActivity.fixWindow != null)
			flightActivity.fixWindow.dismiss();
		Fragment curve = fragmentManager.findFragmentById(R.id.frameLayout0);
		if (curve != null)
			fragmentManager.beginTransaction().remove(curve).commit();
	}

	public void showLogoWindow() {
		startActivity(new Intent(this, LogoActivity.class));
		finish();
	}

	public void showConfigureWindow() {
		// The toggle is read before setWindowClear, which clears configurationFlag.
		boolean show = !configurationFlag;
		setWindowClear();
		if (show) {
			// The status is refreshed before the panel is shown, so it opens with current values.
			ConfigurationFragment.showStatus();
			fragmentManager.beginTransaction().show(configurationFragment).commit();
		}
		configurationFlag = show;
	}

	public void onPlanningSelected() {
		startActivity(new Intent(this, EditorActivity.class));
	}

	/** A popup at the button: centre the map on the drone or on home, or set home. */
	public void showFixWindow(View anchor) {
		View view = getLayoutInflater().inflate(R.layout.fix_location, null);
		// Focusable, so the popup takes input while it is open.
		fixWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fixWindow.dismiss();
				// Every button except fix_aircraft targets home; reset_home ignores the target and
				// asks before setting home.
				LatLng target = v.getId() == R.id.fix_aircraft ? GcsApp.drone.GPS.getPosition() : GcsApp.drone.home.coordinate;
				if (v.getId() == R.id.reset_home)
					SetHomeDialog();
				else if (target != null)
					mapFragment.mMap.moveCamera(CameraUpdateFactory.newLatLng(target));
			}
		};
		for (int id : new int[] { R.id.fix_aircraft, R.id.fix_home, R.id.reset_home })
			view.findViewById(id).setOnClickListener(listener);
		fixWindow.showAsDropDown(anchor);
	}

	/**
	 * Shows a curve editor over the map: the throttle curve, the pitch curve or the helm curves. The
	 * curve view draws the curve that its flags name.
	 */
	public void showCurveWindow(Fragment curve) {
		setWindowClear();
		// Exactly one of the three flags is true, and init runs after them, so the view draws the
		// chosen curve.
		CurveSurfaceView.throhelm = curve instanceof ThroCurveFragment;
		CurveSurfaceView.screwpitch = curve instanceof ScrewCurveFragment;
		CurveSurfaceView.elevhelm = curve instanceof HelmCurveFragment;
		CurveSurfaceView.init();
		fragmentManager.beginTransaction().replace(R.id.frameLayout0, curve).commit();
	}

	/** Shows the sticks, with the tilt control. */
	public void showGamesWindow() {
		setWindowClear();
		layout_runSurface.setVisibility(View.VISIBLE);
		// 2 marks the sticks as shown.
		item_no = 2;
		// Registered here and released in onStop.
		gSensor.GSensorRegister();
		RunSurfaceView.setSensorOn();
	}

	/** Shows the instrument panel and control bar of the chosen style. */
	public void setUiStyle() {
		// A styleFlag of 1 selects the full panel and the gcs1 bar; GcsApp stores 1 when the style
		// preference is off.
		boolean full = ConfigurationFragment.styleFlag == 1;
		show_no = full ? 2 : 1;
		show_image_info.setVisibility(full ? View.VISIBLE : View.GONE);
		info_layout0.setVisibility(full ? View.GONE : View.VISIBLE);
		// The bar's layouts exist only after FlightOperationFragment has created its views.
		if (FlightOperationFragment.gcs1_layout != null) {
			FlightOperationFragment.gcs1_layout.setVisibility(full ? View.VISIBLE : View.INVISIBLE);
			FlightOperationFragment.gcs0_layout.setVisibility(full ? View.INVISIBLE : View.VISIBLE);
		}
	}

	public void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	/** Shows or hides the video. */
	public void pvshow_Func() {
		// Toggles between visible and gone.
		layout_video.setVisibility(layout_video.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}

	/** Stops the camera and hides its views. */
	public void cameraHiden() {
		// The encoder is stopped before its views are hidden.
		encodeDisplay.End();
		layout_video.setVisibility(View.GONE);
		layout_camera_control.setVisibility(View.GONE);
	}

	public void showPConfigurationWindow() {
		startActivity(new Intent(this, ConfigurationActivity.class));
	}

	public void showPSettingWindow() {
		getFragmentManager().beginTransaction().replace(R.id.fragment_settings_layout, new SettingsFragment()).commit();
	}

	public void showBlueToothUpgradeWindow() {
		startActivity(new Intent(this, BlueToothUpgradeActivity.class));
	}

	/** After a stick-mode change: the tilt control moves the stick of the new mode. */
	public void setPosition0() {
		RunSurfaceView.setSensorOn();
		RunSurfaceView.runSurfaceView.invalidate();
	}

	/** Removes the fence circle from the map. */
	public void clearCircleOptions() {
		if (fenceCircle != null)
			fenceCircle.remove();
		// Set to null, so a second call does nothing.
		fenceCircle = null;
	}

	/** Asks before setting home and turning the fence on, and draws the fence around home. */
	public void SetHomeDialog() {
		new AlertDialog.Builder(this).setTitle("Set home")
				.setMessage("Set home here and turn the fence on?")
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Drone drone = GcsApp.drone;
						MavLinkSetHome.setHomeMessage(drone, false);
						// Turns the fence on by sending FENCE_ENABLE = 1.
						drone.parameters.sendParameter(new Parameter("FENCE_ENABLE", 1, 2));
						// The circle is centred on the drone when it has a fix, otherwise on the
						// pilot's home.
						LatLng home = drone.GPS.getPosition() != null ? drone.GPS.getPosition() : home_latlng;
						Parameter radius = drone.parameters.getParamter("FENCE_RADIUS");
						clearCircleOptions();
						// Without any position, nothing is drawn. The radius falls back to 300 m
						// until FENCE_RADIUS has been read, which updateStatus keeps requesting.
						if (home != null)
							fenceCircle = mapFragment.mMap.addCircle(new CircleOptions().center(home)
									.radius(radius != null ? radius.value : 300).strokeColor(Color.RED));
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
	}
}

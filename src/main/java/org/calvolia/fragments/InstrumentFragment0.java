/*
 * Shows a live flight instrument panel: a HUD with attitude text, speed and altitude text readouts
 * with rotating gauge needles, and two icons placed on a square map within 800 m of
 * FlightActivity.home_latlng. onStart registers the fragment as a drone listener and onStop
 * removes it, and onDroneEvent sends each event type to its handler only while the fragment is
 * visible. All state lives in static fields shared by every instance: view references bound in
 * onCreateView, the last angle of each needle, the two distance warning flags, and the map
 * geometry, which is measured on first use. onCreateView must run before onStart, because onStart
 * reads the drone it sets.
 */
package org.calvolia.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import java.util.Locale;

import org.calvolia.GcsApp;
import org.calvolia.R;
import org.calvolia.activitys.FlightActivity;
import org.calvolia.drone.Drone;
import org.calvolia.drone.DroneInterfaces;
import org.calvolia.helpers.TTS;
import org.calvolia.helpers.geoTools.GeoTools;
import org.calvolia.widgets.newHUD.newHUD0;

public class InstrumentFragment0 extends Fragment implements DroneInterfaces.OnDroneListner {

	/**
	 * Taken from GcsApp.drone in onCreateView, so it is null until the first view is built;
	 * onStart and onStop use it directly.
	 */
	public static Drone drone;
	public static float predegree = 0;
	public static boolean fflag0;
	public static boolean fflag;
	/**
	 * x0/y0 end up as the screen centre of layout_distance; ww/hh are half its size and w/h half
	 * the size of the to_home icon; ww == 0 means the geometry has not been measured yet.
	 */
	public static int x0;
	public static int y0;
	public static int ww, hh, w, h;
	/**
	 * Pixel offsets from the map centre: xx/yy for the to_home icon, xx0/yy0 for the to_me icon.
	 */
	public static int xx0, yy0, xx, yy;
	public static float xy0;
	public static int screenWidth, screenHeight;
	/**
	 * Cleared in onStart, so onOrientationUpdate always turns negative yaw into 0..360 here.
	 */
	public static boolean headingModeFPV;
	public static LinearLayout layout_instrument;
	public static RelativeLayout layout_distance;
	public static TextView roll, yaw, pitch;
	public static newHUD0 hud;
	public static TextView ToHome, ToMe, altitude, air_speed, velocity,
			ground_speed, climbRate;
	public static ImageView to_me, to_home, needle_vel, needle_air,
			needle_ground, needle_climb, needle_alt;
	public static float predegree_alt = 0;
	public static float predegree_vel = 0;
	public static float predegree_air = 0;
	public static float predegree_ground = 0;
	public static float predegree_climb = 0;
	public static float predegree_ground0 = 0;
	public static float degree_ground0 = 0;
	/**
	 * Serves as both the warning distance in meters and the map scale: radius_fix meters maps to
	 * half the width or height of layout_distance.
	 */
	public static final double radius_fix = 800;
	/**
	 * flag belongs to the to-home readout and flag0 to the to-me readout; each becomes true above
	 * radius_fix and false below it, and keeps its value at exactly radius_fix.
	 */
	public static boolean flag = false;
	public static boolean flag0 = false;
	/**
	 * Full scale of each gauge: a value equal to its max turns the needle 180 degrees, so 15 m/s
	 * on a 30 scale gives 90.
	 */
	public static final double ground_speed_max = 30;
	public static final double air_speed_max = 30;
	public static final double velocity_max = 30;
	public static final double climb_max = 30;
	public static final double altitude_max = 200;
	public static final double sqt = 1.4142;
	public static boolean returnFlag = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container.
		View view = inflater.inflate(R.layout.instrument_interface0, container,
				false);
		hud = (newHUD0) view.findViewById(R.id.hudView);
		roll = (TextView) view.findViewById(R.id.rollValueText);
		yaw = (TextView) view.findViewById(R.id.yawValueText);
		pitch = (TextView) view.findViewById(R.id.pitchValueText);
		returnFlag = false;
		layout_instrument = (LinearLayout) view
				.findViewById(R.id.layout_instrument);
		layout_distance = (RelativeLayout) view
				.findViewById(R.id.layout_distance);
		ToHome = (TextView) view.findViewById(R.id.ToHome_Text);
		ToMe = (TextView) view.findViewById(R.id.ToMe_Text);
		altitude = (TextView) view.findViewById(R.id.alt_text);
		velocity = (TextView) view.findViewById(R.id.vel_text);
		air_speed = (TextView) view.findViewById(R.id.air_text);
		ground_speed = (TextView) view.findViewById(R.id.ground_text);
		climbRate = (TextView) view.findViewById(R.id.climb_text);

		to_me = (ImageView) view.findViewById(R.id.to_me);
		to_home = (ImageView) view.findViewById(R.id.to_home);
		needle_alt = (ImageView) view.findViewById(R.id.needle_alt);
		needle_vel = (ImageView) view.findViewById(R.id.needle_vel);
		needle_air = (ImageView) view.findViewById(R.id.needle_air);
		needle_ground = (ImageView) view.findViewById(R.id.needle_ground);
		needle_climb = (ImageView) view.findViewById(R.id.needle_climb);

		drone = GcsApp.drone;

		// Resetting the flags lets a new view start in white and lets the spoken warning fire
		// again.
		flag = false;
		flag0 = false;
		// The new needles stand at 0, so each angle is drawn again from there.
		predegree_alt = 0;
		predegree_vel = 0;
		predegree_air = 0;
		predegree_ground = 0;
		predegree_climb = 0;

		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Registered only between onStart and onStop, so no events arrive while the fragment is
		// stopped.
		drone.events.addDroneListener(this);
		
		screenWidth  = FlightActivity.screenWidth;
		screenHeight = FlightActivity.screenHeight;
		
		headingModeFPV = false;
	}

	@Override
	public void onStop() {
		super.onStop();
		fflag = false;
		drone.events.removeDroneListener(this);
	}

	/**
	 * Writes the drone's distance to home in red or white, then moves the to_home icon to the home
	 * coordinate's offset from FlightActivity.home_latlng.
	 */
	public void updateHomeInfo(final Drone drone) {
		double distance_home;
		String str_distance = drone.home.getDroneDistanceToHome().toString();
		distance_home = drone.home.getDroneDistanceToHome().valueInMeters();
		// Trace: 900 m sets flag (red), 800 m keeps it, and 799 m clears it (white).
		if (distance_home < radius_fix) {
			flag = false;
		}
		if (!flag && distance_home > radius_fix) {
			flag = true;

		}
		ToHome.setText(str_distance);
		if (flag)
			ToHome.setTextColor(Color.RED);
		else
			ToHome.setTextColor(Color.WHITE);
		// The icon moves only while the home coordinate is within radius_fix; beyond that it stays
		// at its last padding.
		if ((GeoTools.getDistance(FlightActivity.home_latlng , drone.home.coordinate).valueInMeters()) < radius_fix
				&& !(FlightActivity.home_latlng == null)
				&& !(drone.home.coordinate == null)) {
			// Before layout, getWidth returns 0, so ww stays 0 and the measurement is tried again
			// on the next call.
			if (ww == 0) {
				int[] layout_location = new int[2];
				layout_distance.getLocationOnScreen(layout_location);
				x0 = layout_location[0];
				y0 = layout_location[1];
				ww = layout_distance.getWidth() / 2;
				hh = layout_distance.getHeight() / 2;
				x0 = x0 + ww;
				y0 = y0 + hh;
				// These half sizes come from to_home but are also used to centre the to_me icon.
				w = to_home.getWidth() / 2;
				h = to_home.getHeight() / 2;
			}
			// place the icon inside the distance layout, radius_fix meters map to half its size
			double x = GeoTools.getDistance(FlightActivity.home_latlng , new LatLng(FlightActivity.home_latlng.latitude,drone.home.coordinate.longitude)).valueInMeters();
				double y = GeoTools.getDistance(FlightActivity.home_latlng , new LatLng(drone.home.coordinate.latitude,FlightActivity.home_latlng.longitude)).valueInMeters();
				// East is to the right and north up: the longitude comparison picks the side for xx
				// (left padding ww+xx or ww-xx), and the latitude comparison picks the side for yy
				// (top padding hh-yy or hh+yy).
				if (drone.home.coordinate.longitude > FlightActivity.home_latlng.longitude) {
					if (drone.home.coordinate.latitude > FlightActivity.home_latlng.latitude) {
						// Example: ww=200 and x=400 m give xx=200*400/800=100. The left padding is
						// 300-w and the right padding is 400-(300+w), so the icon is centred 300
						// px from the left, halfway to the right edge.
						xx = (int) (ww * x / radius_fix);
						yy = (int) (hh * y / radius_fix);
						to_home.setPadding(
								ww + xx
										- w,
								hh - yy
										- h, ww
										* 2
										- (ww + xx + w),
								hh
										* 2
										- (hh - yy + h));
					} else {
						xx = (int) (ww * x / radius_fix);
						yy = (int) (hh * y / radius_fix);
						to_home.setPadding(
								ww + xx
										- w,
								hh + yy
										- h, ww
										* 2
										- (ww + xx + w),
								hh
										* 2
										- (hh + yy + h));
					}
				} else {
					if (drone.home.coordinate.latitude > FlightActivity.home_latlng.latitude) {
						xx = (int) (ww * x / radius_fix);
						yy = (int) (hh * y / radius_fix);
						to_home.setPadding(
								ww - xx - w,
								hh - yy
										- h, ww
										* 2
										- (ww - xx + w),
								hh
										* 2
										- (hh - yy + h));
					} else {
						xx = (int) (ww * x / radius_fix);
						yy = (int) (hh * y / radius_fix);
						to_home.setPadding(
								ww - xx - w,
								hh + yy
										- h, ww
										* 2
										- (ww - xx + w),
								hh
										* 2
										- (hh + yy + h));
					}
				}
		}
	}

	/**
	 * Updates the velocity needle, then the to-me distance text and the to_me icon, all measured
	 * from FlightActivity.home_latlng.
	 */
	private void updateGpsInfo(final Drone drone) {
		double velocity0 = drone.GPS.getVelocity();
		velocity.setText("Vel:"
				+ String.format(Locale.US, "%3.1f", velocity0));
		// Example: 7.5 m/s gives 180*7.5/30 = 45 degrees.
		float degree = (float) (180.0 * velocity0 / velocity_max);
		if (degree != predegree_vel) {
			// The rotation pivots at 90% of the needle's width and half its height. It starts at
			// the last drawn angle, and fillAfter keeps the needle at the end angle after the 100
			// ms run.
			RotateAnimation anim = new RotateAnimation(predegree_vel, degree,
					Animation.RELATIVE_TO_SELF, 0.9f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			anim.setDuration(100);
			anim.setFillAfter(true);
			needle_vel.startAnimation(anim);
			predegree_vel = degree;
		}

		double distance_me;

		// Unlike the to-home readout, this distance is computed here, from the drone's GPS
		// position to FlightActivity.home_latlng.
		distance_me = GeoTools.getDistance(FlightActivity.home_latlng , drone.GPS.getPosition()).valueInMeters();

		if (distance_me < radius_fix) {
			flag0 = false;
		}
		// Speaks only on the step from below to above radius_fix, in English when TTS.languageFlag
		// is 1 and in the other language otherwise. It repeats only after the distance drops back
		// under radius_fix.
		if (!flag0 && distance_me > radius_fix) {
			flag0 = true;
			if (TTS.languageFlag == 1)
				drone.tts.speak("autopilot distance to you more than 800 meters，please play attention to fly");
			else
				drone.tts.speak("飞机距离大于800米，请注意飞行");
		}
		ToMe.setText(String.format(Locale.US, "%3.1f", distance_me) + "m");
		if (flag0)
			ToMe.setTextColor(Color.RED);
		else
			ToMe.setTextColor(Color.WHITE);
		// Same placement as in updateHomeInfo, but using the GPS position and the xx0/yy0 offsets.
		if ((distance_me) < radius_fix
				&& !(FlightActivity.home_latlng == null)
				&& !(drone.GPS.getPosition() == null)) {
			if (ww == 0) {
				int[] layout_location = new int[2];
				layout_distance.getLocationOnScreen(layout_location);
				x0 = layout_location[0];
				y0 = layout_location[1];
				ww = layout_distance.getWidth() / 2;
				hh = layout_distance.getHeight() / 2;
				x0 = x0 + ww;
				y0 = y0 + hh;
				w = to_home.getWidth() / 2;
				h = to_home.getHeight() / 2;
			}
			double x = GeoTools.getDistance(FlightActivity.home_latlng , new LatLng(FlightActivity.home_latlng.latitude,drone.GPS.getPosition().longitude)).valueInMeters();
				double y = GeoTools.getDistance(FlightActivity.home_latlng , new LatLng(drone.GPS.getPosition().latitude,FlightActivity.home_latlng.longitude)).valueInMeters();
				if (drone.GPS.getPosition().longitude > FlightActivity.home_latlng.longitude) {
					if (drone.GPS.getPosition().latitude > FlightActivity.home_latlng.latitude) {
						xx0 = (int) (ww * x / radius_fix);
						yy0 = (int) (hh * y / radius_fix);
						to_me.setPadding(
								ww + xx0
										- w,
								hh - yy0
										- h, ww
										* 2
										- (ww + xx0 + w),
								hh
										* 2
										- (hh - yy0 + h));
					} else {
						xx0 = (int) (ww * x / radius_fix);
						yy0 = (int) (hh * y / radius_fix);
						to_me.setPadding(
								ww + xx0
										- w,
								hh + yy0
										- h, ww
										* 2
										- (ww + xx0 + w),
								hh
										* 2
										- (hh + yy0 + h));
					}
				} else {
					if (drone.GPS.getPosition().latitude > FlightActivity.home_latlng.latitude) {
						xx0 = (int) (ww * x / radius_fix);
						yy0 = (int) (hh * y / radius_fix);
						to_me.setPadding(
								ww - xx0 - w,
								hh - yy0
										- h, ww
										* 2
										- (ww - xx0 + w),
								hh
										* 2
										- (hh - yy0 + h));
					} else {
						xx0 = (int) (ww * x / radius_fix);
						yy0 = (int) (hh * y / radius_fix);
						to_me.setPadding(
								ww - xx0 - w,
								hh + yy0
										- h, ww
										* 2
										- (ww - xx0 + w),
								hh
										* 2
										- (hh + yy0 + h));
					}
				}

		}
	}

	@Override
	public void onDroneEvent(DroneInterfaces.DroneEventsType event, Drone drone) {
		// Events arriving while the fragment is hidden are dropped, so the readouts show stale
		// values until the next event after it becomes visible.
		if (FlightActivity.instrumentFragment0.isVisible()) {
			switch (event) {
			case ORIENTATION:
				onOrientationUpdate(drone);
				break;
			case SPEED:
				onSpeedAltitudeAndClimbRateUpdate(drone);
				break;
			case HOME:
				updateHomeInfo(drone);
				break;
			case GPS:
				// A GPS event also refreshes the home readout, because that distance is read again
				// from drone.home.
				updateGpsInfo(drone);
				updateHomeInfo(drone);
				break;
			default:
				break;
			}
		}
	}

	public void onOrientationUpdate(Drone drone) {
		float rollAngle = (float) drone.orientation.getRoll();
		float pitchAngle = (float) drone.orientation.getPitch();
		float yawAngle = (float) drone.orientation.getYaw();
		// Don't use negative angles for yaw in non-fpv modes
		if (yawAngle < 0 & !headingModeFPV) {
			yawAngle += 360;
		}

		hud.setAttitude(rollAngle, pitchAngle, yawAngle);

		// One-decimal rounding is dropped here: "%3.0f" pads to three characters, so 5.6 shows as
		// "  6°".
		roll.setText(String.format(Locale.US, "%3.0f°", rollAngle));
		pitch.setText(String.format(Locale.US, "%3.0f°", pitchAngle));
		yaw.setText(String.format(Locale.US, "%3.0f°", yawAngle));
	}

	public void onSpeedAltitudeAndClimbRateUpdate(Drone drone) {
		double air_speed_f = drone.speed.getAirSpeed();
		double ground_speed_f = drone.speed.getGroundSpeed();
		double climbRate_f = drone.speed.getVerticalSpeed();
		double altitude_m = drone.altitude.getAltitude();
		air_speed.setText("AS:"
				+ String.format(Locale.US, "%3.1f", air_speed_f));
		ground_speed.setText("GS:"
				+ String.format(Locale.US, "%3.1f", ground_speed_f));
		climbRate.setText("CR:"
				+ String.format(Locale.US, "%3.1f", climbRate_f));
		altitude.setText("Alt:" + String.format(Locale.US, "%3.1f", altitude_m));
		// Nothing clamps these angles: a negative climb rate turns the needle the other way, and
		// 60 m/s on a 30 scale would give 360 degrees.
		float degree_air = (float) (180.0 * air_speed_f / air_speed_max);
		float degree_ground = (float) (180.0 * ground_speed_f / ground_speed_max);
		float degree_climb = (float) (180.0 * climbRate_f / climb_max);
		float degree_altitude = (float) (180.0 * altitude_m / altitude_max);
		// An exact float comparison skips the animation when the value has not changed, so the
		// needle is not restarted from the same angle.
		if (degree_air != predegree_air) {
			RotateAnimation anim_air = new RotateAnimation(predegree_air,
					degree_air, Animation.RELATIVE_TO_SELF, 0.9f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			anim_air.setDuration(100);
			anim_air.setFillAfter(true);
			needle_air.startAnimation(anim_air);
			predegree_air = degree_air;
		}

		if (degree_ground != predegree_ground) {
			Animation anim_ground = new RotateAnimation(predegree_ground,
					degree_ground, Animation.RELATIVE_TO_SELF, 0.9f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			anim_ground.setDuration(100);
			anim_ground.setFillAfter(true);
			needle_ground.startAnimation(anim_ground);
			predegree_ground = degree_ground;
		}

		if (degree_climb != predegree_climb) {
			RotateAnimation anim_climb = new RotateAnimation(predegree_climb,
					degree_climb, Animation.RELATIVE_TO_SELF, 0.9f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			anim_climb.setDuration(100);
			anim_climb.setFillAfter(true);
			needle_climb.startAnimation(anim_climb);
			predegree_climb = degree_climb;

		}

		// The altitude needle uses the 200 m scale, so 100 m gives 90 degrees.
		if (degree_altitude != predegree_alt) {
			Animation anim_alt = new RotateAnimation(predegree_alt,
					degree_altitude, Animation.RELATIVE_TO_SELF, 0.9f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			anim_alt.setDuration(100);
			anim_alt.setFillAfter(true);
			needle_alt.startAnimation(anim_alt);
			predegree_alt = degree_altitude;
		}
	}
}

/*
 * Takes each decoded MAVLink message, branches on its class, writes the fields it carries into the
 * shared Drone model or into static holders, and then fires the matching drone event so that the
 * listening screens redraw. Exactly one branch runs for each message, and a message of any other
 * class is ignored. The public static flags are shared with the screens: firstFlag and secondFlag
 * are one-shot latches that fire on the first heartbeat after a link is chosen, and remoter_check
 * samples the throttle channel once to decide whether a transmitter is present.
 */
package org.calvolia.MAVLink;

import com.MAVLink.Messages.ApmModes;
import com.google.android.gms.maps.model.LatLng;

import io.dronefleet.mavlink.common.Attitude;
import io.dronefleet.mavlink.common.GpsRawInt;
import io.dronefleet.mavlink.common.HomePosition;
import io.dronefleet.mavlink.common.NavControllerOutput;
import io.dronefleet.mavlink.common.ParamValue;
import io.dronefleet.mavlink.common.RcChannelsRaw;
import io.dronefleet.mavlink.common.Statustext;
import io.dronefleet.mavlink.common.SysStatus;
import io.dronefleet.mavlink.common.VfrHud;
import io.dronefleet.mavlink.minimal.Heartbeat;
import io.dronefleet.mavlink.minimal.MavModeFlag;
import io.dronefleet.mavlink.minimal.MavState;
import io.dronefleet.mavlink.minimal.MavType;

import org.calvolia.drone.Drone;
import org.calvolia.drone.DroneInterfaces.DroneEventsType;
import org.calvolia.drone.variables.Battery;
import org.calvolia.drone.variables.Calibration;
import org.calvolia.drone.variables.MissionStats;
import org.calvolia.drone.variables.RC;
import org.calvolia.helpers.TTS;
import org.calvolia.parameters.Parameter;

/** Turns each message from the drone into the drone model's state and fires the matching event. */
public class MavLinkMsgHandler {
	/** The next RC input tells whether the pilot's transmitter is on. */
	public static boolean remoter_check = true;
	/** The pilot's transmitter is on: its throttle channel reports a value. */
	public static boolean remoterFlag = false;
	/** The app's sticks are overriding the RC channels. */
	public static boolean controlFlag = false;
	/** No heartbeat has come from the drone since the link was chosen. */
	public static boolean firstFlag = true;
	/** No flight mode has been reported since the link was chosen. */
	public static boolean secondFlag = true;

	private final Drone drone;

	public MavLinkMsgHandler(Drone drone) {
		this.drone = drone;
	}

	/**
	 * Called once for each message received; it keeps no state of its own beyond the drone and the
	 * static flags.
	 */
	public void receiveData(Object msg) {
		if (msg instanceof Heartbeat) {
			Heartbeat heartbeat = (Heartbeat) msg;
			// Heartbeats from other ground stations on the same link are dropped, so their type
			// and state never overwrite the vehicle's.
			if (heartbeat.type().entry() == MavType.MAV_TYPE_GCS)
				return;
			// The type is stored before getMode at the mode step below, because the custom mode
			// number is decoded against the vehicle type.
			drone.type.setType(heartbeat.type().value());
			drone.state.armed = heartbeat.baseMode().flagsEnabled(MavModeFlag.MAV_MODE_FLAG_SAFETY_ARMED);
			// Holds the inverse of armed; FlightActivity reads it to choose the lock icons.
			TTS.lockFlag0 = !drone.state.armed;
			drone.state.setFlying(heartbeat.systemStatus().entry() == MavState.MAV_STATE_ACTIVE);
			// The TYPE event fires only once for each link: the first heartbeat clears the latch,
			// and later heartbeats skip this block.
			if (firstFlag) {
				firstFlag = false;
				TTS.connectFlag = true;
				drone.events.notifyDroneEvent(DroneEventsType.TYPE);
			}
			ApmModes mode = ApmModes.getMode(heartbeat.customMode(), drone.type.getType());
			// On the first heartbeat the stored mode is reset to UNKNOWN before setMode, so the
			// first reported mode is applied against UNKNOWN and not against a mode left over from
			// an earlier link.
			if (secondFlag) {
				secondFlag = false;
				org.calvolia.drone.variables.State.mode = ApmModes.UNKNOWN;
			}
			drone.state.setMode(mode);
		} else if (msg instanceof Attitude) {
			Attitude attitude = (Attitude) msg;
			// MAVLink attitude comes in radians; for example, 0.5236 rad is stored as about 30
			// degrees.
			drone.orientation.roll = Math.toDegrees(attitude.roll());
			drone.orientation.pitch = Math.toDegrees(attitude.pitch());
			drone.orientation.yaw = Math.toDegrees(attitude.yaw());
			drone.events.notifyDroneEvent(DroneEventsType.ORIENTATION);
		} else if (msg instanceof VfrHud) {
			VfrHud hud = (VfrHud) msg;
			drone.speed.airSpeed = hud.airspeed();
			drone.speed.groundSpeed = hud.groundspeed();
			drone.speed.verticalSpeed = hud.climb();
			drone.altitude.altitude = hud.alt();
			drone.events.notifyDroneEvent(DroneEventsType.SPEED);
		} else if (msg instanceof GpsRawInt) {
			GpsRawInt gps = (GpsRawInt) msg;
			// GPS_FIX and GPS_COUNT fire only when the value changes, while the general GPS event
			// below fires for every message.
			if (drone.GPS.fixType != gps.fixType().value()) {
				drone.GPS.fixType = gps.fixType().value();
				drone.events.notifyDroneEvent(DroneEventsType.GPS_FIX);
			}
			if (drone.GPS.satCount != gps.satellitesVisible()) {
				drone.GPS.satCount = gps.satellitesVisible();
				drone.events.notifyDroneEvent(DroneEventsType.GPS_COUNT);
			}
			// vel is in cm/s, so 250 becomes 2.5 m/s.
			drone.GPS.velocity = gps.vel() / 100.0;
			// A fix type below 2 (no 2D fix) clears the position to null, which the screens test
			// before they use it. Latitude and longitude arrive as degrees × 1E7, so 473977420
			// becomes 47.397742.
			drone.GPS.position = gps.fixType().value() >= 2 ? new LatLng(gps.lat() / 1E7, gps.lon() / 1E7) : null;
			drone.events.notifyDroneEvent(DroneEventsType.GPS);
		} else if (msg instanceof SysStatus) {
			// The voltage arrives in millivolts: 12600 is stored as 12.6 V.
			Battery.battVolt = ((SysStatus) msg).voltageBattery() / 1000.0;
			drone.events.notifyDroneEvent(DroneEventsType.BATTERY);
		} else if (msg instanceof RcChannelsRaw) {
			RcChannelsRaw rc = (RcChannelsRaw) msg;
			// The eight raw channels are copied in order; in[2] is channel 3, the throttle that
			// the transmitter check below reads.
			int[] in = { rc.chan1Raw(), rc.chan2Raw(), rc.chan3Raw(), rc.chan4Raw(), rc.chan5Raw(),
					rc.chan6Raw(), rc.chan7Raw(), rc.chan8Raw() };
			drone.RC.in = in;
			RC.rcFlag = true;
			// This is a one-shot check: only the first RC message after the flag is set decides
			// remoterFlag, and a zero reading on the throttle channel counts as no transmitter.
			if (remoter_check) {
				remoter_check = false;
				remoterFlag = in[2] > 0;
			}
			drone.events.notifyDroneEvent(DroneEventsType.RC_IN);
		} else if (msg instanceof ParamValue) {
			ParamValue value = (ParamValue) msg;
			// The id, the value and the numeric type are wrapped as a Parameter and handed to the
			// parameter store, which decides what to do with it.
			drone.parameters.processParameter(new Parameter(value.paramId(), value.paramValue(),
					value.paramType().value()));
		} else if (msg instanceof HomePosition) {
			HomePosition home = (HomePosition) msg;
			// Home arrives in degrees × 1E7, converted as for GPS above; no event is fired.
			drone.home.setCoord(new LatLng(home.latitude() / 1E7, home.longitude() / 1E7));
		} else if (msg instanceof Statustext) {
			// Status text is kept only while a calibration runs; at any other time it is dropped.
			if (Calibration.isCalibrating()) {
				Calibration.message = ((Statustext) msg).text();
				drone.events.notifyDroneEvent(DroneEventsType.CALIBRATION_IMU);
			}
		} else if (msg instanceof NavControllerOutput) {
			// Stored without an event; FlightActivity.updateStatus reads it once a second for the
			// distance-to-waypoint widget.
			MissionStats.distanceToWp = ((NavControllerOutput) msg).wpDist();
		}
	}
}

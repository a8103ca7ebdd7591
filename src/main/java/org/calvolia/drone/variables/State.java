/*
 * Mode and flying state are static, so every State instance shares them. setMode fires a MODE
 * event only on a real change and keeps rtlFlag in step; changeFlightMode only sends a request.
 */
package org.calvolia.drone.variables;

import android.os.SystemClock;

import com.MAVLink.Messages.ApmModes;
import com.MAVLink.Messages.MAVLinkPacket;

import io.dronefleet.mavlink.common.MavMode;
import io.dronefleet.mavlink.common.SetMode;
import io.dronefleet.mavlink.util.EnumValue;

import org.calvolia.drone.Drone;
import org.calvolia.drone.DroneInterfaces.DroneEventsType;

/** Flight mode, armed and flying state, and the flight timer. */
public class State {
	public static ApmModes mode = ApmModes.UNKNOWN;
	public static boolean isFlying = false;
	/** Return to launch is on. */
	public static boolean rtlFlag = false;
	public boolean armed = false;

	private final Drone drone;
	/**
	 * flightStart is the elapsedRealtime in ms when timing began, or 0 while not timing;
	 * flightTime holds the banked total in ms.
	 */
	private long flightStart = 0, flightTime = 0;

	public State(Drone drone) {
		this.drone = drone;
	}

	public ApmModes getMode() {
		return mode;
	}

	public void setMode(ApmModes newMode) {
		if (mode != newMode) {
			mode = newMode;
			rtlFlag = newMode == ApmModes.ROTOR_RTL;
			drone.events.notifyDroneEvent(DroneEventsType.MODE);
		}
	}

	/** Asks the drone for the mode; the mode changes here once the drone reports it. */
	public void changeFlightMode(ApmModes newMode) {
		drone.MavClient.sendMavPacket(new MAVLinkPacket(SetMode.builder().targetSystem(1)
				.baseMode(EnumValue.<MavMode>create(MavMode.class, 1)).customMode(newMode.getNumber()).build()));
	}

	public void setFlying(boolean flying) {
		if (flying && !isFlying) {
			flightStart = SystemClock.elapsedRealtime();
		} else if (!flying && isFlying) {
			// Banks whole seconds only. Example: start at 10000 ms, land at 25900 ms:
			// getFlightTime gives 15, so flightTime becomes 15000 and the 0.9 s is lost.
			flightTime = getFlightTime() * 1000;
			flightStart = 0;
		}
		isFlying = flying;
	}

	/** Seconds flown since the timer was last reset. */
	public long getFlightTime() {
		if (flightStart != 0)
			return (flightTime + SystemClock.elapsedRealtime() - flightStart) / 1000;
		return flightTime / 1000;
	}

	public void resetFlightTimer() {
		flightTime = 0;
		// While flying, the timer restarts from now instead of stopping.
		flightStart = isFlying ? SystemClock.elapsedRealtime() : 0;
	}
}

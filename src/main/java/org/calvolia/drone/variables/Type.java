/*
 * Keeps the vehicle type number, 2 by default, and fires a TYPE event only when a different value
 * is set.
 */
package org.calvolia.drone.variables;

import org.calvolia.drone.Drone;
import org.calvolia.drone.DroneInterfaces.DroneEventsType;

/** The vehicle's MAV_TYPE, a quadrotor until the drone says otherwise. */
public class Type {
	private final Drone drone;
	private int type = 2;

	public Type(Drone drone) {
		this.drone = drone;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		if (this.type != type) {
			this.type = type;
			drone.events.notifyDroneEvent(DroneEventsType.TYPE);
		}
	}
}

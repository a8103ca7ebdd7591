/*
 * Groups the kinds of drone-model change with the listener interface that receives them along with
 * the drone.
 */
package org.calvolia.drone;

public class DroneInterfaces {

	/** What changed in the drone model. */
	public enum DroneEventsType {
		RC_IN, MODE, TYPE, BATTERY, ORIENTATION, SPEED, HOME, GPS, GPS_FIX, GPS_COUNT, MISSION_UPDATE, CALIBRATION_IMU, PARAMETER
	}

	public interface OnDroneListner {
		void onDroneEvent(DroneEventsType event, Drone drone);
	}
}

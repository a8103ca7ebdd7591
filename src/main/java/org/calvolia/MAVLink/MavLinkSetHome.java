/*
 * Sends a MAVLink set-home command to system 1, either telling the vehicle to use its current
 * position or giving explicit coordinates. Without the current-location option, the coordinates
 * come from the drone's GPS, then from the home point FlightActivity holds, and otherwise the
 * request falls back to the current position.
 */
package org.calvolia.MAVLink;

import com.MAVLink.Messages.ardupilotmega.msg_command_long;
import com.google.android.gms.maps.model.LatLng;

import org.calvolia.activitys.FlightActivity;
import org.calvolia.drone.Drone;

public class MavLinkSetHome {

	public static void setHomeMessage(Drone drone, boolean useCurrentLocation) {
		msg_command_long mavMsg = new msg_command_long();
		mavMsg.target_system = 1;
		mavMsg.target_component = (byte) 0xfa;
		// MAV_CMD_DO_SET_HOME
		mavMsg.command = 179;
		// With useCurrentLocation, param1 is 1 and the coordinates stay zero, so the vehicle takes
		// its current position as home.
		mavMsg.param1 = useCurrentLocation ? 1.0f : 0.0f;
		mavMsg.param2 = 0.0f;
		mavMsg.param3 = 0.0f;
		mavMsg.param4 = 0.0f;
		if (!useCurrentLocation) {
			// Latitude and longitude are narrowed from double to float into param5 and param6,
			// with param7 fixed at 15.
			LatLng gps_coord = drone.GPS.getPosition();
			if (gps_coord != null) {
				mavMsg.param5 = (float) gps_coord.latitude;
				mavMsg.param6 = (float) gps_coord.longitude;
				mavMsg.param7 = 15.0f;
			} else {
				if (FlightActivity.home_latlng != null) {
					mavMsg.param5 = (float) FlightActivity.home_latlng.latitude;
					mavMsg.param6 = (float) FlightActivity.home_latlng.longitude;
					mavMsg.param7 = 15.0f;
				} else {
					// no position known: fall back to the current location
					mavMsg.param1 = 1.0f;
					mavMsg.param5 = 0.0f;
					mavMsg.param6 = 0.0f;
					mavMsg.param7 = 0.0f;
				}
			}
		} else {
			mavMsg.param5 = 0.0f;
			mavMsg.param6 = 0.0f;
			mavMsg.param7 = 0.0f;
		}
		mavMsg.confirmation = 0;
		drone.MavClient.sendMavPacket(mavMsg.pack());
	}
}

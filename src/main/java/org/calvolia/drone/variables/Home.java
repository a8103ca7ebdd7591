/*
 * Stores the home coordinate, fires a HOME event on each set, and measures from it to the drone's
 * GPS position.
 */
package org.calvolia.drone.variables;

import com.google.android.gms.maps.model.LatLng;

import org.calvolia.drone.Drone;
import org.calvolia.drone.DroneInterfaces.DroneEventsType;
import org.calvolia.helpers.geoTools.GeoTools;
import org.calvolia.helpers.units.Length;

/** The home point; null until known. */
public class Home {
	public LatLng coordinate;
	private final Drone drone;

	public Home(Drone drone) {
		this.drone = drone;
	}

	public void setCoord(LatLng coordinate) {
		this.coordinate = coordinate;
		// Fires even when the coordinate is unchanged.
		drone.events.notifyDroneEvent(DroneEventsType.HOME);
	}

	public Length getDroneDistanceToHome() {
		return GeoTools.getDistance(coordinate, drone.GPS.getPosition());
	}
}

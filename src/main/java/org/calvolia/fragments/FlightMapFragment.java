/*
 * Extends the mission map with a drone marker that follows GPS events. While the static
 * isAutoPanEnabled is on, it also recentres the camera on the drone. The base update clears every
 * marker, so update is overridden to add the drone back afterwards; a mission or home event
 * reaches that override through the base onDroneEvent.
 */
package org.calvolia.fragments;

import android.content.Context;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;

import org.calvolia.R;
import org.calvolia.drone.Drone;
import org.calvolia.drone.DroneInterfaces.DroneEventsType;
import org.calvolia.fragments.helpers.DroneMap;
import org.calvolia.fragments.markers.MarkerManager.MarkerSource;

/** The flight screen's map: the mission, home and the drone, which the map follows while auto pan is on. */
public class FlightMapFragment extends DroneMap {
	public static boolean isAutoPanEnabled = true;

	private final MarkerSource aircraft = new MarkerSource() {
		@Override
		public MarkerOptions build(Context context) {
			return new MarkerOptions().position(drone.GPS.getPosition()).title("Drone")
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.quad0));
		}
	};

	@Override
	public void onDroneEvent(DroneEventsType event, Drone drone) {
		super.onDroneEvent(event, drone);
		// Both callers check the position first because build reads it; the drone marker is never
		// draggable.
		if (event == DroneEventsType.GPS && drone.GPS.getPosition() != null) {
			markers.updateMarker(aircraft, false, context);
			if (isAutoPanEnabled)
				mMap.moveCamera(CameraUpdateFactory.newLatLng(drone.GPS.getPosition()));
		}
	}

	@Override
	public void update() {
		super.update();
		if (drone.GPS.getPosition() != null)
			markers.updateMarker(aircraft, false, context);
	}
}

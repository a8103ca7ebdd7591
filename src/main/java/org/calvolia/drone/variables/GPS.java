/*
 * Holds the latest GPS readings in public fields, each with a getter; nothing here updates them.
 */
package org.calvolia.drone.variables;

import com.google.android.gms.maps.model.LatLng;

/** The drone's GPS: position (null without a fix), ground velocity, satellites and fix type. */
public class GPS {
	public LatLng position;
	public double velocity;
	public int satCount;
	public int fixType;

	public LatLng getPosition() {
		return position;
	}

	public double getVelocity() {
		return velocity;
	}

	public int getSatCount() {
		return satCount;
	}

	public int getFixType() {
		return fixType;
	}
}

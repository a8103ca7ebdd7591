/*
 * Holds the altitude in a public field with a getter.
 */
package org.calvolia.drone.variables;

/** Altitude above home in metres. */
public class Altitude {
	public double altitude;

	public double getAltitude() {
		return altitude;
	}
}

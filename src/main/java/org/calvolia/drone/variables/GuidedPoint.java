/*
 * Holds the guided altitude, 10 until changeGuidedAltitudes sets another.
 */
package org.calvolia.drone.variables;

/** The guided (follow-me) point's altitude in metres. */
public class GuidedPoint {
	public int altitude = 10;

	public void changeGuidedAltitudes(int altitude) {
		this.altitude = altitude;
	}
}

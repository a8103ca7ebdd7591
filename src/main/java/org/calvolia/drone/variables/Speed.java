/*
 * Holds three speeds in public fields with getters; nothing here updates them.
 */
package org.calvolia.drone.variables;

/** Air, ground and vertical speed in m/s. */
public class Speed {
	public double airSpeed, groundSpeed, verticalSpeed;

	public double getAirSpeed() {
		return airSpeed;
	}

	public double getGroundSpeed() {
		return groundSpeed;
	}

	public double getVerticalSpeed() {
		return verticalSpeed;
	}
}

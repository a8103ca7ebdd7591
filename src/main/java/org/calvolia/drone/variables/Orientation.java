/*
 * Holds the attitude angles in public fields, each with a getter.
 */
package org.calvolia.drone.variables;

/** Roll, pitch and yaw in degrees. */
public class Orientation {
	public double roll, pitch, yaw;

	public double getRoll() {
		return roll;
	}

	public double getPitch() {
		return pitch;
	}

	public double getYaw() {
		return yaw;
	}
}

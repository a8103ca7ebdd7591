/*
 * The voltage is static, so every Battery instance reads the same value.
 */
package org.calvolia.drone.variables;

/** The flight battery's voltage. */
public class Battery {
	public static double battVolt = 0;

	public double getBattVolt() {
		return battVolt;
	}
}

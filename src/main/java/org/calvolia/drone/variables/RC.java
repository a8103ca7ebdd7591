/*
 * Holds eight RC input values, indexed 0 to 7, plus a static flag shared by every instance.
 */
package org.calvolia.drone.variables;

/** The RC input channels, in microseconds. */
public class RC {
	/** RC input has been received since the link came up. */
	public static boolean rcFlag = false;
	public int[] in = new int[8];
}

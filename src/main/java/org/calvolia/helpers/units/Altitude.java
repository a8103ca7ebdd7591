/*
 * A Length kept in metres under its own type, with Length's formatting.
 */
package org.calvolia.helpers.units;

/** A height in metres. */
public class Altitude extends Length {

	public Altitude(double meters) {
		super(meters);
	}
}

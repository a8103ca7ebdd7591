/*
 * Holds an immutable distance in metres and formats it for display. Values of 1000 and over print
 * in kilometres.
 */
package org.calvolia.helpers.units;

import java.util.Locale;

/** A distance, shown in metres, or kilometres from 1000 m on. */
public class Length {
	private final double meters;

	public Length(double meters) {
		this.meters = meters;
	}

	public double valueInMeters() {
		return meters;
	}

	@Override
	public String toString() {
		// Rounding happens after the unit is chosen. So 1234 prints "1.2km" but 999.96 prints
		// "1000.0m".
		if (meters >= 1000)
			return String.format(Locale.US, "%.1fkm", meters / 1000);
		return String.format(Locale.US, "%.1fm", meters);
	}
}

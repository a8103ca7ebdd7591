/*
 * Holds a named parameter as a double with its type code, and formats the value for text.
 */
package org.calvolia.parameters;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/** One autopilot parameter: its name, value and MAVLink value type. */
public class Parameter {
	public String name;
	public double value;
	public int type;

	public Parameter(String name, double value, int type) {
		this.name = name;
		this.value = value;
		this.type = type;
	}

	/** Whole numbers print with no decimals, so callers can parse them as integers; '.' is the separator. */
	public static DecimalFormat getFormat() {
		// Prints up to six decimals with '.' on any device locale. For example, 3.0 gives "3" and
		// 0.1234567 gives "0.123457".
		return new DecimalFormat("0.######", DecimalFormatSymbols.getInstance(Locale.US));
	}

	public String getValue() {
		return getFormat().format(value);
	}

	public void setValue(double value) {
		// Stores the value as given, with no check against type.
		this.value = value;
	}
}

/*
 * Stand-in for the MAVLink library's flight-mode enum: the ArduCopter flight modes, numbered as the
 * ArduCopter parameter FLTMODE and HEARTBEAT.custom_mode number them.
 */
package com.MAVLink.Messages;

import java.util.ArrayList;
import java.util.List;

public enum ApmModes {
	ROTOR_STABILIZE(0, "Stabilize"),
	ROTOR_ACRO(1, "Acro"),
	ROTOR_ALT_HOLD(2, "Alt Hold"),
	ROTOR_AUTO(3, "Auto"),
	ROTOR_GUIDED(4, "Guided"),
	ROTOR_LOITER(5, "Loiter"),
	ROTOR_RTL(6, "RTL"),
	ROTOR_CIRCLE(7, "Circle"),
	ROTOR_POSITION(8, "Position"),
	ROTOR_LAND(9, "Land"),
	ROTOR_OF_LOITER(10, "OF Loiter"),
	ROTOR_DRIFT(11, "Drift"),
	UNKNOWN(-1, "Unknown");

	/** MAV_TYPE values of the vehicles that fly these modes. */
	private static final int[] ROTOR_TYPES = { 2, 3, 4, 13, 14, 15 };

	private final int number;
	private final String name;

	ApmModes(int number, String name) {
		this.number = number;
		this.name = name;
	}

	public int getNumber() {
		return number;
	}

	public String getName() {
		return name;
	}

	/** The mode that a vehicle of this type reports by this number, or UNKNOWN. */
	public static ApmModes getMode(long number, int type) {
		for (ApmModes mode : getModeList(type)) {
			if (mode.number == number) {
				return mode;
			}
		}
		return UNKNOWN;
	}

	/** The modes of a vehicle type in the order of their numbers, so a mode's position is its number. */
	public static List<ApmModes> getModeList(int type) {
		List<ApmModes> modes = new ArrayList<ApmModes>();
		// Any other type, such as a fixed wing, gets an empty list and so UNKNOWN from getMode;
		// the library also lists plane and rover modes.
		for (int rotor : ROTOR_TYPES) {
			if (rotor == type) {
				for (ApmModes mode : values()) {
					if (mode != UNKNOWN) {
						modes.add(mode);
					}
				}
			}
		}
		return modes;
	}
}

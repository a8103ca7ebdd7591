/* Stand-in for the MAVLink library's MISSION_ITEM message: the fields that a mission item is built from. */
package com.MAVLink.Messages.ardupilotmega;

public class msg_mission_item {
	public float param1, param2, param3, param4;
	/** Latitude, longitude and altitude. */
	public float x, y, z;
	/**
	 * Has no pack(), unlike the library's.
	 */
	public short command;
}

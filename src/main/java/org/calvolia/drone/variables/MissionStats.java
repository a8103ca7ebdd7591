package org.calvolia.drone.variables;

/** Progress of the mission being flown. */
public class MissionStats {
	/** Distance to the current waypoint in metres. */
	public static double distanceToWp = 0;
}

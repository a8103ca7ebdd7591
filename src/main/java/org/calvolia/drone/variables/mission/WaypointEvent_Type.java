package org.calvolia.drone.variables.mission;

/**
 * Kinds of waypoint transfer events; ordinals follow declaration order.
 */
public enum WaypointEvent_Type{
	WP_UPLOAD,
	WP_DOWNLOAD, // Download the wps
	WP_RETRY, // Resend message wp
	WP_CONTINUE,
	WP_TIMEDOUT;
}

/*
 * Lists the kinds a mission item can take, each with its MAVLink command number and marker image.
 * It also turns an existing item into one of another kind. Each item class's getType returns its
 * constant here, and getNewItem maps a constant back to its class.
 */
package org.calvolia.fragments.mission;

import com.MAVLink.Messages.ardupilotmega.msg_mission_item;

import org.calvolia.R;
import org.calvolia.drone.variables.mission.Mission;
import org.calvolia.drone.variables.mission.MissionItem;
import org.calvolia.drone.variables.mission.commands.ReturnToHome;
import org.calvolia.drone.variables.mission.waypoints.Land;
import org.calvolia.drone.variables.mission.waypoints.LoiterTime;
import org.calvolia.drone.variables.mission.waypoints.LoiterTurns;
import org.calvolia.drone.variables.mission.waypoints.Takeoff;
import org.calvolia.drone.variables.mission.waypoints.Waypoint;

/** The kinds of mission item, with their MAVLink command numbers and marker images. */
public enum MissionItemTypes {
	WAYPOINT("Waypoint", 16, R.drawable.ic_wp_map),
	TAKEOFF("Takeoff", 22, R.drawable.ic_wp_takeoff),
	LAND("Land", 21, R.drawable.ic_wp_land),
	LOITER_TIME("Loiter Time", 19, R.drawable.ic_wp_loiter),
	LOITER_TURNS("Loiter Turns", 18, R.drawable.ic_wp_loiter),
	/**
	 * RTL has no image, but its item class has no place, so no marker ever reads this icon.
	 */
	RTL("RTL", 20, 0);

	private final String name;
	public final int command;
	public final int icon;

	MissionItemTypes(String name, int command, int icon) {
		this.name = name;
		this.command = command;
		this.icon = icon;
	}

	public String getName() {
		return name;
	}

	/** An item of this kind in place of another: same parameters and place. */
	public MissionItem getNewItem(MissionItem old, Mission mission) {
		// The old item's parameters carry over, and so do its coordinate and altitude when it has
		// a place. For an item without a place, packMissionItem leaves x, y and z untouched.
		msg_mission_item msg = old.packMissionItem();
		msg.command = (short) command;
		switch (this) {
		case TAKEOFF:
			return new Takeoff(msg, mission);
		case LAND:
			return new Land(msg, mission);
		case LOITER_TIME:
			return new LoiterTime(msg, mission);
		case LOITER_TURNS:
			return new LoiterTurns(msg, mission);
		case RTL:
			return new ReturnToHome(msg, mission);
		default:
			return new Waypoint(msg, mission);
		}
	}
}

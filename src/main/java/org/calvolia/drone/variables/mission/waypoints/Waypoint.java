/*
 * The plain mission item at a coordinate and altitude, reporting the WAYPOINT kind; it is either
 * read from a MISSION_ITEM message or made directly from a coordinate and an Altitude.
 */
package org.calvolia.drone.variables.mission.waypoints;

import com.MAVLink.Messages.ardupilotmega.msg_mission_item;
import com.google.android.gms.maps.model.LatLng;

import org.calvolia.drone.variables.mission.Mission;
import org.calvolia.fragments.mission.MissionItemTypes;
import org.calvolia.helpers.units.Altitude;

public class Waypoint extends SpatialCoordItem {

	public Waypoint(msg_mission_item msg, Mission mission) {
		super(msg, mission);
	}

	public Waypoint(Mission mission, LatLng coordinate, Altitude altitude) {
		super(mission, coordinate, altitude);
	}

	@Override
	public MissionItemTypes getType() {
		return MissionItemTypes.WAYPOINT;
	}
}

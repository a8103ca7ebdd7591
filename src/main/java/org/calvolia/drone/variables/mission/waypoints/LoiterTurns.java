/*
 * A mission item at a coordinate and altitude that reports the LOITER_TURNS kind; its state,
 * packing and marker all come from SpatialCoordItem.
 */
package org.calvolia.drone.variables.mission.waypoints;

import com.MAVLink.Messages.ardupilotmega.msg_mission_item;

import org.calvolia.drone.variables.mission.Mission;
import org.calvolia.fragments.mission.MissionItemTypes;

public class LoiterTurns extends SpatialCoordItem {

	public LoiterTurns(msg_mission_item msg, Mission mission) {
		super(msg, mission);
	}

	@Override
	public MissionItemTypes getType() {
		return MissionItemTypes.LOITER_TURNS;
	}
}

/*
 * A mission item with no place on the map: it keeps only the four parameters and reports the RTL
 * kind, so MissionItem.build gives it no marker.
 */
package org.calvolia.drone.variables.mission.commands;

import com.MAVLink.Messages.ardupilotmega.msg_mission_item;

import org.calvolia.drone.variables.mission.Mission;
import org.calvolia.drone.variables.mission.MissionItem;
import org.calvolia.fragments.mission.MissionItemTypes;

public class ReturnToHome extends MissionItem {

	public ReturnToHome(msg_mission_item msg, Mission mission) {
		super(msg, mission);
	}

	@Override
	public MissionItemTypes getType() {
		return MissionItemTypes.RTL;
	}
}

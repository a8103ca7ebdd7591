/*
 * Base of every mission item. It holds the four MAVLink command parameters and builds a
 * MISSION_ITEM message from them and from the item's kind, then turns that message into a stored
 * row. Subclasses supply getType and may override packMissionItem to add a place. Because toRow
 * goes through packMissionItem and the map goes through build, those overrides reach the stored
 * row and the marker as well.
 */
package org.calvolia.drone.variables.mission;

import android.content.Context;

import com.MAVLink.Messages.ardupilotmega.msg_mission_item;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;
import java.util.Map;

import org.calvolia.fragments.markers.MarkerManager.MarkerSource;
import org.calvolia.fragments.mission.MissionItemTypes;

/** One item of a mission: a MAVLink command with its four parameters. */
public abstract class MissionItem implements MarkerSource {
	/**
	 * The mission this item belongs to; subclasses read it, for example for the marker's title
	 * number.
	 */
	protected final Mission mission;
	public float param1, param2, param3, param4;

	public MissionItem(Mission mission) {
		this.mission = mission;
	}

	/**
	 * Only the four parameters are read here. The message's command and its x, y and z are left to
	 * the subclass, whose getType fixes the kind whatever msg.command holds.
	 */
	public MissionItem(msg_mission_item msg, Mission mission) {
		this(mission);
		param1 = msg.param1;
		param2 = msg.param2;
		param3 = msg.param3;
		param4 = msg.param4;
	}

	public abstract MissionItemTypes getType();

	/** The item as a MISSION_ITEM message. */
	public msg_mission_item packMissionItem() {
		msg_mission_item msg = new msg_mission_item();
		// The command number comes from the kind, so WAYPOINT gives 16, narrowed to short for the
		// message field.
		msg.command = (short) getType().command;
		msg.param1 = param1;
		msg.param2 = param2;
		msg.param3 = param3;
		msg.param4 = param4;
		return msg;
	}

	/** The item as the text columns of a stored mission, numbered seq. */
	Map<String, Object> toRow(int seq) {
		// Going through packMissionItem lets a subclass override fill x, y and z with its place.
		// Every value is stored as text, so a command of 16 becomes "16".
		msg_mission_item msg = packMissionItem();
		Map<String, Object> row = new HashMap<String, Object>();
		row.put("param1", String.valueOf(msg.param1));
		row.put("param2", String.valueOf(msg.param2));
		row.put("param3", String.valueOf(msg.param3));
		row.put("param4", String.valueOf(msg.param4));
		row.put("x", String.valueOf(msg.x));
		row.put("y", String.valueOf(msg.y));
		row.put("z", String.valueOf(msg.z));
		row.put("seq", String.valueOf(seq));
		row.put("command", String.valueOf(msg.command));
		return row;
	}

	/** Items with no place on the map show no marker. */
	@Override
	public MarkerOptions build(Context context) {
		return null;
	}
}

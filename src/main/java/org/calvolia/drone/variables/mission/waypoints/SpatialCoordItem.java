/*
 * Base of the items that sit at a place. It keeps a LatLng and an Altitude and fills them from a
 * message's x, y and z, writing them back when packing. Its marker uses the kind's icon, with the
 * item's number in the mission as the title.
 */
package org.calvolia.drone.variables.mission.waypoints;

import android.content.Context;

import com.MAVLink.Messages.ardupilotmega.msg_mission_item;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import org.calvolia.drone.variables.mission.Mission;
import org.calvolia.drone.variables.mission.MissionItem;
import org.calvolia.helpers.units.Altitude;

/** A mission item at a place: its coordinate and altitude. */
public abstract class SpatialCoordItem extends MissionItem {
	protected LatLng coordinate;
	protected Altitude altitude;

	public SpatialCoordItem(Mission mission, LatLng coordinate, Altitude altitude) {
		super(mission);
		this.coordinate = coordinate;
		this.altitude = altitude;
	}

	public SpatialCoordItem(msg_mission_item msg, Mission mission) {
		super(msg, mission);
		// x is read as latitude and y as longitude, the same order packMissionItem writes them
		// back in.
		coordinate = new LatLng(msg.x, msg.y);
		altitude = new Altitude(msg.z);
	}

	public LatLng getCoordinate() {
		return coordinate;
	}

	/**
	 * This changes only the stored value; the marker moves the next time the map rebuilds it.
	 */
	public void setCoordinate(LatLng coordinate) {
		this.coordinate = coordinate;
	}

	public Altitude getAltitude() {
		return altitude;
	}

	@Override
	public msg_mission_item packMissionItem() {
		// It starts from the base message so the command and parameters stay filled, then adds the
		// place.
		msg_mission_item msg = super.packMissionItem();
		msg.x = (float) coordinate.latitude;
		msg.y = (float) coordinate.longitude;
		msg.z = (float) altitude.valueInMeters();
		return msg;
	}

	@Override
	public MarkerOptions build(Context context) {
		return new MarkerOptions().position(coordinate).title(String.valueOf(mission.getNumber(this)))
				.icon(BitmapDescriptorFactory.fromResource(getType().icon));
	}
}

/*
 * Holds the planned mission in static lists shared by every Mission instance, plus a per-instance
 * default altitude. Items are added, replaced and numbered by their position in itens; the row
 * list is a live view over itens, and the distance methods walk itens in order, counting only
 * items with a coordinate.
 */
package org.calvolia.drone.variables.mission;

import com.google.android.gms.maps.model.LatLng;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.calvolia.drone.Drone;
import org.calvolia.drone.variables.mission.waypoints.SpatialCoordItem;
import org.calvolia.helpers.geoTools.GeoTools;
import org.calvolia.helpers.units.Altitude;
import org.calvolia.helpers.units.Length;

/** The mission being planned: its items in order, the selected ones, and the height for new waypoints. */
public class Mission {
	public static List<MissionItem> itens = new ArrayList<MissionItem>();
	public static List<MissionItem> selection = new ArrayList<MissionItem>();
	/** The items as the text rows of a stored mission, always in step with itens. */
	public static List<Map<String, Object>> missiion_waypoint_array = new AbstractList<Map<String, Object>>() {
		@Override
		public Map<String, Object> get(int index) {
			return itens.get(index).toRow(index);
		}

		@Override
		public int size() {
			return itens.size();
		}
	};

	private final Drone drone;
	private Altitude defaultAlt = new Altitude(15);

	public Mission(Drone drone) {
		this.drone = drone;
	}

	public void addMissionItem(MissionItem item) {
		itens.add(item);
	}

	public void replace(MissionItem old, MissionItem item) {
		// Matches by equals and replaces only the first match; an absent old item leaves the list
		// unchanged.
		int index = itens.indexOf(old);
		if (index >= 0)
			itens.set(index, item);
	}

	public void clearSelection() {
		selection.clear();
	}

	/** The item's number, counting from 1. */
	public int getNumber(MissionItem item) {
		// Returns 0 for an item not in the mission.
		return itens.indexOf(item) + 1;
	}

	public Altitude getDefaultAlt() {
		return defaultAlt;
	}

	public void setDefaultAlt(Altitude defaultAlt) {
		this.defaultAlt = defaultAlt;
	}

	/** The places of the items that have one, in order. */
	public List<LatLng> getPath() {
		List<LatLng> path = new ArrayList<LatLng>();
		for (MissionItem item : itens) {
			if (item instanceof SpatialCoordItem)
				path.add(((SpatialCoordItem) item).getCoordinate());
		}
		return path;
	}

	/** The length of the path from the first item with a place to this one. */
	public Length getDistanceFromLastWaypoints(SpatialCoordItem item) {
		double meters = 0;
		LatLng last = null;
		// Ends just after the item, so its own leg counts; an item not in the list gives an empty
		// sublist and 0 m. Example: for A (place), B (none), C (place), C's total sums A's leg and
		// A to C.
		for (MissionItem each : itens.subList(0, itens.indexOf(item) + 1)) {
			if (each instanceof SpatialCoordItem) {
				LatLng here = ((SpatialCoordItem) each).getCoordinate();
				meters += GeoTools.getDistance(last, here).valueInMeters();
				last = here;
			}
		}
		return new Length(meters);
	}

	/** The distance from the item with a place before this one. */
	public Length getDistanceFromLastWaypoint(SpatialCoordItem item) {
		LatLng last = null;
		// The item must be in itens: otherwise indexOf gives -1 and subList(0, -1) throws.
		for (MissionItem each : itens.subList(0, itens.indexOf(item))) {
			if (each instanceof SpatialCoordItem)
				last = ((SpatialCoordItem) each).getCoordinate();
		}
		return GeoTools.getDistance(last, item.getCoordinate());
	}

	/** The distance from home to the first item with a place. */
	public String getDistanceFromHome() {
		List<LatLng> path = getPath();
		// With no item that has a place, null is passed as the second point.
		return GeoTools.getDistance(drone.home.coordinate, path.isEmpty() ? null : path.get(0)).toString();
	}
}

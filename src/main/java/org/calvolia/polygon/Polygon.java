/*
 * Keeps a polygon's corners in insertion order and gives their coordinates for map drawing.
 */
package org.calvolia.polygon;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/** An area drawn on the planning map, by its corners. */
public class Polygon {
	private final List<PolygonPoint> points = new ArrayList<PolygonPoint>();

	public List<PolygonPoint> getPolygonPoints() {
		// Returns the live list, so adding to it adds corners.
		return points;
	}

	public List<LatLng> getLatLngList() {
		// A new list on every call, in corner order, holding the current coordinates.
		List<LatLng> list = new ArrayList<LatLng>();
		for (PolygonPoint point : points)
			list.add(point.coord);
		return list;
	}
}

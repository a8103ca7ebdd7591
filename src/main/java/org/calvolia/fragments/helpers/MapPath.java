/*
 * Keeps one polyline on a map in a fixed colour and width. Each update replaces its points with
 * either a mission's path or a polygon's corners closed into a ring.
 */
package org.calvolia.fragments.helpers;

import android.content.res.Resources;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.List;

import org.calvolia.drone.variables.mission.Mission;
import org.calvolia.polygon.Polygon;

/** A line on the map through a mission's items, or around a polygon. */
public class MapPath {
	private final GoogleMap map;
	private final int color;
	private final float width;
	private Polyline line;

	public MapPath(GoogleMap map, int color, float width, Resources resources) {
		this.map = map;
		this.color = color;
		// The width is given in dp: 3 at a density of 2.0 gives 6 pixels.
		this.width = width * resources.getDisplayMetrics().density;
	}

	public void update(Mission mission) {
		show(mission.getPath());
	}

	public void update(Polygon polygon) {
		List<LatLng> corners = polygon.getLatLngList();
		// The first corner is added again at the end to close the ring, so 4 corners become 5
		// points; an empty list stays empty.
		if (!corners.isEmpty())
			corners.add(corners.get(0));
		show(corners);
	}

	private void show(List<LatLng> points) {
		if (line == null)
			line = map.addPolyline(new PolylineOptions().color(color).width(width));
		line.setPoints(points);
	}
}

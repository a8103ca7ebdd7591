/* Stand-in for the map library's line. */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;
import java.util.List;

public class Polyline {
	private final GoogleMap map;
	private List<LatLng> points = new ArrayList<LatLng>();
	private final int color;
	private final float width;

	public Polyline(PolylineOptions options, GoogleMap map) {
		this.map = map;
		color = options.color;
		width = options.width;
	}

	public List<LatLng> getPoints() {
		return new ArrayList<LatLng>(points);
	}

	public void setPoints(List<LatLng> points) {
		// Requests no redraw, unlike the library's setPoints.
		this.points = new ArrayList<LatLng>(points);
	}

	public int getColor() {
		return color;
	}

	public float getWidth() {
		return width;
	}

	public void remove() {
		map.remove(this);
	}
}

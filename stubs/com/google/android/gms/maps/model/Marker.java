/* Stand-in for the map library's marker. */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public class Marker {
	private final GoogleMap map;
	private LatLng position;
	private final BitmapDescriptor icon;
	private final boolean draggable;

	public Marker(MarkerOptions options, GoogleMap map) {
		this.map = map;
		position = options.position;
		icon = options.icon;
		draggable = options.draggable;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		// Requests no redraw; the library's marker moves on screen at once.
		this.position = position;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}

	public boolean isDraggable() {
		return draggable;
	}

	public void remove() {
		map.remove(this);
	}
}

/* Stand-in for the map library's marker. */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public class Marker {
	private final GoogleMap map;
	private LatLng position;
	private String title;
	private final BitmapDescriptor icon;
	private boolean draggable;

	public Marker(MarkerOptions options, GoogleMap map) {
		this.map = map;
		position = options.position;
		title = options.title;
		icon = options.icon;
		draggable = options.draggable;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}

	public boolean isDraggable() {
		return draggable;
	}

	public void setDraggable(boolean draggable) {
		this.draggable = draggable;
	}

	public void remove() {
		map.remove(this);
	}
}

/* Stand-in for the map library's circle options. */
package com.google.android.gms.maps.model;

public class CircleOptions {
	LatLng center;
	double radius;
	int strokeColor = 0xFF000000;

	public CircleOptions center(LatLng center) {
		this.center = center;
		return this;
	}

	/** In metres. */
	public CircleOptions radius(double radius) {
		this.radius = radius;
		return this;
	}

	public CircleOptions strokeColor(int color) {
		strokeColor = color;
		return this;
	}
}

/* Stand-in for the map library's line options. */
package com.google.android.gms.maps.model;

public class PolylineOptions {
	int color = 0xFF000000;
	float width = 10;

	public PolylineOptions color(int color) {
		this.color = color;
		return this;
	}

	public PolylineOptions width(float width) {
		this.width = width;
		return this;
	}
}

/* Stand-in for the map library's circle. */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public class Circle {
	private final GoogleMap map;
	private final LatLng center;
	/**
	 * Fixed once made; unlike the library's Circle, this stub has no setters.
	 */
	private final double radius;
	private final int strokeColor;

	public Circle(CircleOptions options, GoogleMap map) {
		this.map = map;
		center = options.center;
		radius = options.radius;
		strokeColor = options.strokeColor;
	}

	public LatLng getCenter() {
		return center;
	}

	public double getRadius() {
		return radius;
	}

	public int getStrokeColor() {
		return strokeColor;
	}

	public void remove() {
		map.remove(this);
	}
}

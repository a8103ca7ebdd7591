/*
 * Stand-in for the map library's projection: Web Mercator scale at the camera's latitude, the camera
 * target at the centre of the map view.
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;

public class Projection {
	private final LatLng target;
	private final double metersPerPixel;
	private final int centreX, centreY;

	Projection(LatLng target, float zoom, int width, int height) {
		this.target = target;
		metersPerPixel = 156543.03392 * Math.cos(Math.toRadians(target.latitude)) / Math.pow(2, zoom);
		centreX = width / 2;
		centreY = height / 2;
	}

	public Point toScreenLocation(LatLng location) {
		double east = Math.toRadians(location.longitude - target.longitude) * 6378137.0
				* Math.cos(Math.toRadians(target.latitude));
		// North grows linearly with latitude, not as the stretched Mercator y that the library
		// uses, so far points land away from its positions.
		double north = Math.toRadians(location.latitude - target.latitude) * 6378137.0;
		return new Point((int) Math.round(centreX + east / metersPerPixel),
				(int) Math.round(centreY - north / metersPerPixel));
	}

	public LatLng fromScreenLocation(Point point) {
		double east = (point.x - centreX) * metersPerPixel;
		double north = (centreY - point.y) * metersPerPixel;
		return new LatLng(target.latitude + Math.toDegrees(north / 6378137.0),
				target.longitude + Math.toDegrees(east / (6378137.0 * Math.cos(Math.toRadians(target.latitude)))));
	}
}

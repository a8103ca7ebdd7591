/*
 * Measures the ground distance between two map points with the haversine formula on a sphere of
 * the equatorial radius. The result is in metres.
 */
package org.calvolia.helpers.geoTools;

import com.google.android.gms.maps.model.LatLng;

import org.calvolia.helpers.units.Length;

public class GeoTools {
	private static final double EARTH_RADIUS = 6378137.0;

	/** Great-circle (haversine) distance; zero while either point is unknown. */
	public static Length getDistance(LatLng from, LatLng to) {
		if (from == null || to == null)
			return new Length(0);
		double dLat = Math.toRadians(to.latitude - from.latitude);
		double dLon = Math.toRadians(to.longitude - from.longitude);
		// For one degree of latitude along a meridian, a is sin²(0.008727) ≈ 7.6e-5, and
		// 2R·asin(√a) ≈ 111.3 km.
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(from.latitude))
				* Math.cos(Math.toRadians(to.latitude)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return new Length(2 * EARTH_RADIUS * Math.asin(Math.sqrt(a)));
	}
}

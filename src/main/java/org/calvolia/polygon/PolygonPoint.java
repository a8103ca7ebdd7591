/*
 * A polygon corner whose marker is placed at its coordinate.
 */
package org.calvolia.polygon;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import org.calvolia.fragments.markers.MarkerManager.MarkerSource;

/** A corner of a polygon. */
public class PolygonPoint implements MarkerSource {
	public LatLng coord;

	public PolygonPoint(LatLng coord) {
		this.coord = coord;
	}

	@Override
	public MarkerOptions build(Context context) {
		// Reads coord only when called. Options built earlier keep the position they were given.
		return new MarkerOptions().position(coord);
	}
}

/*
 * Stand-in for the map library's map: keeps the map type, camera, markers, lines and circles that
 * the app adds, converts between coordinates and screen points, and calls the app's listeners when
 * its MapView is touched. It draws no tiles.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;
	public static final int MAP_TYPE_TERRAIN = 3;
	public static final int MAP_TYPE_HYBRID = 4;

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnMapLongClickListener {
		void onMapLongClick(LatLng point);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMarkerDragListener {
		void onMarkerDragStart(Marker marker);

		void onMarkerDrag(Marker marker);

		void onMarkerDragEnd(Marker marker);
	}

	final MapView view;
	public final List<Marker> markers = new ArrayList<Marker>();
	public final List<Polyline> polylines = new ArrayList<Polyline>();
	public final List<Circle> circles = new ArrayList<Circle>();
	OnMapClickListener mapClickListener;
	OnMapLongClickListener mapLongClickListener;
	OnMarkerClickListener markerClickListener;
	OnMarkerDragListener markerDragListener;
	private int mapType = MAP_TYPE_NORMAL;
	private LatLng target = new LatLng(0, 0);
	/**
	 * Zoom never changes here, so getCameraPosition and the projection always use 17; the
	 * library's zoom follows camera updates and gestures.
	 */
	private final float zoom = 17;

	GoogleMap(MapView view) {
		this.view = view;
	}

	public int getMapType() {
		return mapType;
	}

	public void setMapType(int type) {
		mapType = type;
		view.postInvalidate();
	}

	public void moveCamera(CameraUpdate update) {
		target = update.target;
		view.postInvalidate();
	}

	public CameraPosition getCameraPosition() {
		return new CameraPosition(target, zoom);
	}

	public Projection getProjection() {
		return new Projection(target, zoom, view.getWidth(), view.getHeight());
	}

	public Marker addMarker(MarkerOptions options) {
		// A marker without a position is accepted here; the library's addMarker throws
		// IllegalArgumentException.
		Marker marker = new Marker(options, this);
		markers.add(marker);
		view.postInvalidate();
		return marker;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline polyline = new Polyline(options, this);
		polylines.add(polyline);
		view.postInvalidate();
		return polyline;
	}

	public Circle addCircle(CircleOptions options) {
		Circle circle = new Circle(options, this);
		circles.add(circle);
		view.postInvalidate();
		return circle;
	}

	/** Removes a marker, line or circle; they call it themselves. */
	public void remove(Object shape) {
		markers.remove(shape);
		polylines.remove(shape);
		circles.remove(shape);
		view.postInvalidate();
	}

	public void clear() {
		markers.clear();
		polylines.clear();
		circles.clear();
		view.postInvalidate();
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public void setOnMapLongClickListener(OnMapLongClickListener listener) {
		mapLongClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnMarkerDragListener(OnMarkerDragListener listener) {
		markerDragListener = listener;
	}
}

/*
 * Stand-in for the map library's map view: a plain view of its GoogleMap. It fills with a colour for
 * each map type and draws the lines, circles and markers at their screen points, with no tiles. A tap
 * clicks the marker under it or else the map; a long press on a draggable marker drags it; a long
 * press elsewhere long-clicks the map.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
	private static final int[] TYPE_COLOURS = { 0, 0xFFE8E4D8, 0xFF2E4A2E, 0xFFB8C89A, 0xFF4A5A3A };
	private static final int TOUCH_RADIUS = 30;

	private final GoogleMap map = new GoogleMap(this);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Marker touched, dragged;
	private float downX, downY;
	private long downTime;

	public MapView(Context context) {
		super(context);
	}

	public GoogleMap getMap() {
		return map;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(TYPE_COLOURS[map.getMapType()]);
		Projection projection = map.getProjection();
		paint.setStyle(Paint.Style.STROKE);
		for (Polyline line : new ArrayList<Polyline>(map.polylines)) {
			paint.setColor(line.getColor());
			paint.setStrokeWidth(line.getWidth());
			List<LatLng> points = line.getPoints();
			for (int i = 1; i < points.size(); i++) {
				Point a = projection.toScreenLocation(points.get(i - 1));
				Point b = projection.toScreenLocation(points.get(i));
				canvas.drawLine(a.x, a.y, b.x, b.y, paint);
			}
		}
		paint.setStrokeWidth(3);
		for (Circle circle : new ArrayList<Circle>(map.circles)) {
			paint.setColor(circle.getStrokeColor());
			Point centre = projection.toScreenLocation(circle.getCenter());
			Point edge = projection.toScreenLocation(new LatLng(circle.getCenter().latitude
					+ Math.toDegrees(circle.getRadius() / 6378137.0), circle.getCenter().longitude));
			canvas.drawCircle(centre.x, centre.y, centre.y - edge.y, paint);
		}
		paint.setStyle(Paint.Style.FILL);
		for (Marker marker : new ArrayList<Marker>(map.markers)) {
			Point at = projection.toScreenLocation(marker.getPosition());
			Bitmap icon = marker.getIcon() == null ? null
					: BitmapFactory.decodeResource(getResources(), marker.getIcon().resourceId);
			if (icon != null) {
				canvas.drawBitmap(icon, at.x - icon.getWidth() / 2, at.y - icon.getHeight(), paint);
			} else {
				paint.setColor(Color.RED);
				canvas.drawCircle(at.x, at.y, 10, paint);
			}
		}
	}

	private Marker markerAt(float x, float y) {
		Projection projection = map.getProjection();
		for (int i = map.markers.size() - 1; i >= 0; i--) {
			Point at = projection.toScreenLocation(map.markers.get(i).getPosition());
			// A hit is any touch within 30 px of the position, which lies below the icon drawn
			// above it; the library hit-tests the icon's bounds.
			if (Math.hypot(at.x - x, at.y - y) <= TOUCH_RADIUS)
				return map.markers.get(i);
		}
		return null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		LatLng point = map.getProjection().fromScreenLocation(new Point((int) event.getX(), (int) event.getY()));
		boolean longPress = event.getEventTime() - downTime >= ViewConfiguration.getLongPressTimeout();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			downTime = event.getEventTime();
			touched = markerAt(downX, downY);
			dragged = null;
			return true;
		case MotionEvent.ACTION_MOVE:
			// Dragging starts only at the first move after the long-press timeout; the library
			// starts it on the long press itself.
			if (dragged == null && touched != null && touched.isDraggable() && longPress) {
				dragged = touched;
				if (map.markerDragListener != null)
					map.markerDragListener.onMarkerDragStart(dragged);
			}
			if (dragged != null) {
				dragged.setPosition(point);
				if (map.markerDragListener != null)
					map.markerDragListener.onMarkerDrag(dragged);
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (dragged != null) {
				dragged.setPosition(point);
				if (map.markerDragListener != null)
					map.markerDragListener.onMarkerDragEnd(dragged);
			} else if (Math.hypot(event.getX() - downX, event.getY() - downY) < TOUCH_RADIUS) {
				if (touched != null) {
					// The listener's result is ignored; the library, on false or with no listener,
					// moves the camera to the marker and opens its info window.
					if (map.markerClickListener != null)
						map.markerClickListener.onMarkerClick(touched);
				} else if (longPress && map.mapLongClickListener != null) {
					map.mapLongClickListener.onMapLongClick(point);
				} else if (!longPress && map.mapClickListener != null) {
					map.mapClickListener.onMapClick(point);
				}
			}
			invalidate();
			return true;
		default:
			return true;
		}
	}
}

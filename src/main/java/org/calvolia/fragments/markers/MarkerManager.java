/*
 * Maps each MarkerSource to its single Marker on a GoogleMap. Updating a source removes its old
 * marker and adds a freshly built one, and clear removes them all. getSourceFromMarker goes from a
 * tapped or dragged marker back to its source.
 */
package org.calvolia.fragments.markers;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Keeps one map marker for each thing that shows on the map, and knows which thing a marker is. */
public class MarkerManager {

	/** Something that shows on the map as a marker. */
	public interface MarkerSource {
		MarkerOptions build(Context context);
	}

	private final GoogleMap map;
	/**
	 * Keyed by the source object, so a source keeps one marker however often it is updated.
	 */
	private final Map<MarkerSource, Marker> markers = new HashMap<MarkerSource, Marker>();

	public MarkerManager(GoogleMap map) {
		this.map = map;
	}

	/** Shows these sources at their present place. */
	public void updateMarkers(List<? extends MarkerSource> sources, boolean draggable, Context context) {
		for (MarkerSource source : sources)
			updateMarker(source, draggable, context);
	}

	public void updateMarker(MarkerSource source, boolean draggable, Context context) {
		Marker old = markers.remove(source);
		if (old != null)
			old.remove();
		// build must not return null, since draggable is called on its result.
		markers.put(source, map.addMarker(source.build(context).draggable(draggable)));
	}

	public void clear() {
		for (Marker marker : markers.values())
			marker.remove();
		markers.clear();
	}

	public MarkerSource getSourceFromMarker(Marker marker) {
		for (Map.Entry<MarkerSource, Marker> entry : markers.entrySet()) {
			// A linear scan compared by reference; a marker that has been replaced or cleared
			// since gives null.
			if (entry.getValue() == marker)
				return entry.getKey();
		}
		return null;
	}
}

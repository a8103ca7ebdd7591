/*
 * Base map fragment for GcsApp.drone. It draws a draggable marker for each mission item that has a
 * place, a draggable home marker, and a yellow line along the mission. It listens to the drone
 * between onStart and onStop. A MISSION_UPDATE or HOME event rebuilds the whole drawing through
 * update, which subclasses extend.
 */
package org.calvolia.fragments.helpers;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

import org.calvolia.GcsApp;
import org.calvolia.R;
import org.calvolia.drone.Drone;
import org.calvolia.drone.DroneInterfaces.DroneEventsType;
import org.calvolia.drone.DroneInterfaces.OnDroneListner;
import org.calvolia.drone.variables.mission.Mission;
import org.calvolia.drone.variables.mission.MissionItem;
import org.calvolia.drone.variables.mission.waypoints.SpatialCoordItem;
import org.calvolia.fragments.markers.MarkerManager;
import org.calvolia.fragments.markers.MarkerManager.MarkerSource;

/** A map of the drone's mission and home, redrawn when either changes. */
public class DroneMap extends Fragment implements OnDroneListner {
	public GoogleMap mMap;
	protected MarkerManager markers;
	protected Context context;
	protected MapPath missionPath;
	protected Mission mission;
	protected Drone drone;

	/** The home marker; a marker of any other kind is taken as home when dragged. */
	protected final MarkerSource home = new MarkerSource() {
		@Override
		public MarkerOptions build(Context context) {
			return new MarkerOptions().position(drone.home.coordinate).title("Home")
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_wp_home));
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The drone, mission, marker manager and path are all set up here, before onStart uses
		// them.
		context = getActivity();
		drone = GcsApp.drone;
		mission = drone.mission;
		MapView view = new MapView(context);
		mMap = view.getMap();
		markers = new MarkerManager(mMap);
		missionPath = new MapPath(mMap, Color.YELLOW, 3f, getResources());
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		drone.events.addDroneListener(this);
		update();
	}

	@Override
	public void onStop() {
		super.onStop();
		drone.events.removeDroneListener(this);
	}

	@Override
	public void onDroneEvent(DroneEventsType event, Drone drone) {
		if (event == DroneEventsType.MISSION_UPDATE || event == DroneEventsType.HOME)
			update();
	}

	/** Redraws the markers of home and the items with a place, and the mission's path. */
	public void update() {
		// Every marker is removed and made again, so Marker objects from an earlier update no
		// longer map to any source.
		markers.clear();
		List<SpatialCoordItem> items = new ArrayList<SpatialCoordItem>();
		for (MissionItem item : Mission.itens) {
			// Only items with a place are drawn, because MissionItem.build returns no marker
			// options and MarkerManager cannot add null.
			if (item instanceof SpatialCoordItem)
				items.add((SpatialCoordItem) item);
		}
		markers.updateMarkers(items, true, context);
		// Home is skipped until it has a coordinate, because its build reads that coordinate.
		if (drone.home.coordinate != null)
			markers.updateMarker(home, true, context);
		// The same polyline is reused; only its points change.
		missionPath.update(mission);
	}
}

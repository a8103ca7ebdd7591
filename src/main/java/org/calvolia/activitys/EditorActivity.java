/*
 * Mission planning screen. onCreate publishes the activity, the shared drone and its mission in
 * static fields so that the map and detail fragments can call back into it, and it wires the
 * buttons for the stored-missions list. The list's adapter wraps MissionSqlite.listItems directly,
 * so the store and delete buttons call the SQLite helper and then only notify the adapter; the
 * chosen field carries the row selection over to the load and delete buttons. Each change to the
 * mission's items is followed by getDistance, which recomputes the path length shown on the
 * screen.
 */
package org.calvolia.activitys;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;

import org.calvolia.GcsApp;
import org.calvolia.R;
import org.calvolia.activitys.helpers.OnEditorInteraction;
import org.calvolia.activitys.sqlite.MissionSqlite;
import org.calvolia.drone.Drone;
import org.calvolia.drone.DroneInterfaces.DroneEventsType;
import org.calvolia.drone.variables.mission.Mission;
import org.calvolia.drone.variables.mission.MissionItem;
import org.calvolia.drone.variables.mission.waypoints.SpatialCoordItem;
import org.calvolia.drone.variables.mission.waypoints.Waypoint;
import org.calvolia.fragments.EditorMapFragment;
import org.calvolia.fragments.mission.MissionDetailFragment;
import org.calvolia.helpers.units.Length;

/**
 * The mission planner: map taps add waypoints, a marker opens its item's details, and the stored
 * missions and GPS tracks are saved, listed, loaded and deleted.
 */
public class EditorActivity extends FragmentActivity implements OnEditorInteraction {
	public static Drone drone;
	public static Mission mission;
	public static EditorActivity editorActivity;
	public static EditorMapFragment planningMapFragment;
	/** The number of the item whose details are open, 0 for none. */
	public static int number_item = 0;
	/** The mission on the map was loaded from storage. */
	public static boolean gps_home_flag = false;

	private static TextView distance;
	private ArrayAdapter<String> stored;
	private String chosen;

	/**
	 * Shows a toast for what == 3 only; every other message code is ignored.
	 */
	public Handler toastHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 3)
				Toast.makeText(EditorActivity.this, "Mission loaded", Toast.LENGTH_SHORT).show();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// GcsApp.onCreate has already built the drone, since the Application is created before any
		// activity.
		drone = GcsApp.drone;
		mission = drone.mission;
		editorActivity = this;
		setContentView(R.layout.activity_editor);
		planningMapFragment = (EditorMapFragment) getSupportFragmentManager().findFragmentById(R.id.missionFragment1);
		distance = (TextView) findViewById(R.id.missions_distance);
		// The adapter wraps listItems itself, so the SQLite helper has to update that list for
		// notifyDataSetChanged to show stored or deleted missions.
		stored = new ArrayAdapter<String>(this, R.layout.mission_row, R.id.mission_item, MissionSqlite.listItems);
		ListView list = (ListView) findViewById(R.id.list);
		list.setAdapter(stored);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A tap only remembers the mission's name; the load and delete buttons then act on
				// it.
				chosen = stored.getItem(position);
			}
		});
		findViewById(R.id.missions_store).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stores the current mission, then refreshes the list so that its name appears.
				GcsApp.missionSqlite.MissionTable();
				stored.notifyDataSetChanged();
			}
		});
		findViewById(R.id.missions_go).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no row chosen, the load button does nothing.
				if (chosen != null)
					GcsApp.missionSqlite.QueryMission(chosen);
			}
		});
		findViewById(R.id.missions_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (chosen != null) {
					GcsApp.missionSqlite.DeleteMission(chosen);
					// The choice is cleared so that a second press cannot delete a mission that no
					// longer exists.
					chosen = null;
					stored.notifyDataSetChanged();
				}
			}
		});
		// Shows the length of the mission that is already loaded, before any tap.
		getDistance();
	}

	@Override
	public void onMapClick(LatLng point) {
		// A new waypoint at the tapped point, using the mission's default altitude, which GcsApp
		// set from the saved waypoint height.
		mission.addMissionItem(new Waypoint(mission, point, mission.getDefaultAlt()));
		// Fires the mission-update event so that the listeners, such as the map, redraw with the
		// new waypoint.
		drone.events.notifyDroneEvent(DroneEventsType.MISSION_UPDATE);
		getDistance();
	}

	@Override
	public void onItemClick(MissionItem item) {
		// The item's number is stored before the detail opens, so other code can tell which item
		// is being edited.
		number_item = mission.getNumber(item);
		MissionDetailFragment detail = new MissionDetailFragment();
		detail.item = item;
		// replace keeps at most one detail fragment in the container.
		getSupportFragmentManager().beginTransaction().replace(R.id.containerItemDetail, detail).commit();
	}

	public void removeItemDetail() {
		Fragment detail = getSupportFragmentManager().findFragmentById(R.id.containerItemDetail);
		if (detail != null)
			getSupportFragmentManager().beginTransaction().remove(detail).commit();
		// Reset to 0, the value that means no item's details are open.
		number_item = 0;
	}

	public void notifySelectionChanged() {
		planningMapFragment.update();
		getDistance();
	}

	/** Shows the length of the mission's path. */
	public static void getDistance() {
		// Stays 0 when the mission has no item with a coordinate.
		Length length = new Length(0);
		// Walks back from the last item and stops at the first one that has a coordinate, so
		// trailing items without a position are skipped; the distance is then computed up to that
		// item.
		for (int i = Mission.itens.size() - 1; i >= 0; i--) {
			if (Mission.itens.get(i) instanceof SpatialCoordItem) {
				length = mission.getDistanceFromLastWaypoints(
						(SpatialCoordItem) Mission.itens.get(i));
				break;
			}
		}
		// The view field is static and is null until onCreate has run, so this static method can
		// be called before the layout exists.
		if (distance != null)
			distance.setText(length.toString());
	}
}

/*
 * Shows one mission item from EditorActivity.mission: its number, a distance text and a spinner of
 * kinds. Choosing a different kind builds a new item from the old one through
 * MissionItemTypes.getNewItem. The new item is swapped into the mission and a MISSION_UPDATE is
 * sent so the maps redraw; item then holds the new one.
 */
package org.calvolia.fragments.mission;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import org.calvolia.activitys.EditorActivity;
import org.calvolia.R;
import org.calvolia.drone.DroneInterfaces.DroneEventsType;
import org.calvolia.drone.variables.mission.Mission;
import org.calvolia.drone.variables.mission.MissionItem;
import org.calvolia.drone.variables.mission.waypoints.SpatialCoordItem;

/** The selected mission item: its number, kind and distances; choosing another kind replaces it. */
public class MissionDetailFragment extends Fragment {
	/**
	 * Static, so it holds the view of whichever detail was made last.
	 */
	public static TextView distanceView;
	/** The item shown; set before the fragment is added. */
	public MissionItem item;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_editor_detail_generic, container, false);
		final Mission mission = EditorActivity.mission;
		final int number = mission.getNumber(item);
		((TextView) view.findViewById(R.id.WaypointIndex)).setText(String.valueOf(number));
		distanceView = (TextView) view.findViewById(R.id.distanceView);
		// The first item shows its distance from home. A later item with a place shows two
		// distances joined by a slash, and any other item keeps the layout's text.
		if (number == 1)
			distanceView.setText(mission.getDistanceFromHome());
		else if (item instanceof SpatialCoordItem)
			distanceView.setText(mission.getDistanceFromLastWaypoints((SpatialCoordItem) item) + "/"
					+ mission.getDistanceFromLastWaypoint((SpatialCoordItem) item));
		final MissionItensAdapter adapter = new MissionItensAdapter(getActivity(), MissionItemTypes.values());
		Spinner types = (Spinner) view.findViewById(R.id.spinnerWaypointType);
		types.setAdapter(adapter);
		types.setSelection(adapter.getPosition(item.getType()));
		types.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
				MissionItemTypes type = (MissionItemTypes) adapter.getItem(position);
				// Setting the initial selection can also call this with the item's own kind; this
				// check makes that call do nothing.
				if (type != item.getType()) {
					MissionItem old = item;
					item = type.getNewItem(old, mission);
					mission.replace(old, item);
					EditorActivity.drone.events.notifyDroneEvent(DroneEventsType.MISSION_UPDATE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		return view;
	}
}

/*
 * Tests the mission planner EditorActivity. Map taps add waypoints to the static list
 * Mission.itens, drags move waypoints and home, and tapping a marker opens its details, where
 * choosing another type replaces the item. Missions are saved, listed, deleted and loaded back
 * through MissionSqlite. Every test clears Mission.itens before building the activity, because the
 * list is static and would otherwise carry items from one test into the next. Touches go straight
 * to the map fragment's view, and expected coordinates come from the map's own projection through
 * at(), so the checks hold for any camera position.
 */
package org.calvolia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Point;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import java.util.HashMap;
import java.util.Map;

import org.calvolia.activitys.EditorActivity;
import org.calvolia.activitys.sqlite.MissionSqlite;
import org.calvolia.drone.variables.mission.Mission;
import org.calvolia.drone.variables.mission.MissionItem;
import org.calvolia.drone.variables.mission.waypoints.Land;
import org.calvolia.drone.variables.mission.waypoints.SpatialCoordItem;
import org.calvolia.drone.variables.mission.waypoints.Waypoint;
import org.calvolia.fragments.SettingsFragment;
import org.calvolia.fragments.mission.MissionItemTypes;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlannerTest {
	private EditorActivity editor;
	private View mapView;
	private GoogleMap map;

	@Before
	public void open() {
		Mission.itens.clear();
		editor = Robolectric.buildActivity(EditorActivity.class).setup().get();
		mapView = EditorActivity.planningMapFragment.getView();
		map = EditorActivity.planningMapFragment.mMap;
	}

	private void touch(int action, float x, float y, long time) {
		// Each event has down time 0 and the given event time, so the planner sees how long a
		// gesture lasted.
		mapView.dispatchTouchEvent(MotionEvent.obtain(0, time, action, x, y, 0));
	}

	/**
	 * A down and an up at the same point 50 ms apart, followed by an idle so the waypoint or
	 * details it triggers are in place before the assertions.
	 */
	private void tap(int x, int y) {
		touch(MotionEvent.ACTION_DOWN, x, y, 0);
		touch(MotionEvent.ACTION_UP, x, y, 50);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Presses at the marker's screen position, holds for a second before moving to the target,
	 * then lifts 100 ms later.
	 */
	private void drag(LatLng from, int toX, int toY) {
		Point at = map.getProjection().toScreenLocation(from);
		touch(MotionEvent.ACTION_DOWN, at.x, at.y, 0);
		touch(MotionEvent.ACTION_MOVE, toX, toY, 1000);
		touch(MotionEvent.ACTION_UP, toX, toY, 1100);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private LatLng at(int x, int y) {
		return map.getProjection().fromScreenLocation(new Point(x, y));
	}

	@Test
	public void mapTapsAddWaypointsButNotInTheLeftStripOrPast125() {
		// A tap at x 20 falls in the left strip and adds nothing. Once the list holds 125 items, a
		// further tap adds nothing either.
		tap(300, 200);
		tap(400, 250);
		assertEquals(2, Mission.itens.size());
		assertEquals(at(300, 200).latitude, ((Waypoint) Mission.itens.get(0)).getCoordinate().latitude, 1e-9);
		tap(20, 200);
		assertEquals(2, Mission.itens.size());
		while (Mission.itens.size() < 125)
			Mission.itens.add(Mission.itens.get(0));
		tap(300, 300);
		assertEquals(125, Mission.itens.size());
	}

	@Test
	public void draggingAWaypointMovesItAndRedrawsThePath() {
		tap(300, 200);
		tap(400, 250);
		SpatialCoordItem second = (SpatialCoordItem) Mission.itens.get(1);
		String before = ((TextView) editor.findViewById(R.id.missions_distance)).getText().toString();
		drag(second.getCoordinate(), 500, 300);
		// The dropped waypoint takes the coordinate under the drop point. The second vertex of the
		// first polyline follows it, and the distance text is recomputed.
		assertEquals(at(500, 300).longitude, second.getCoordinate().longitude, 1e-9);
		assertEquals(at(500, 300).latitude, map.polylines.get(0).getPoints().get(1).latitude, 1e-9);
		assertNotEquals(before, ((TextView) editor.findViewById(R.id.missions_distance)).getText().toString());
	}

	@Test
	public void draggingTheHomeMarkerMovesHome() {
		GcsApp.drone.home.setCoord(at(200, 100));
		// The idle lets the home marker be drawn at its new coordinate before the drag looks it
		// up.
		shadowOf(Looper.getMainLooper()).idle();
		drag(GcsApp.drone.home.coordinate, 250, 150);
		assertEquals(at(250, 150).latitude, GcsApp.drone.home.coordinate.latitude, 1e-9);
	}

	@Test
	public void tappingAMarkerOpensItsDetailsAndAnotherKindReplacesTheItem() {
		tap(300, 200);
		tap(400, 250);
		Point second = map.getProjection().toScreenLocation(((SpatialCoordItem) Mission.itens.get(1)).getCoordinate());
		tap(second.x, second.y);
		// Tapping the second marker selects item number 2, counted from 1.
		assertEquals(2, EditorActivity.number_item);
		Spinner type = (Spinner) editor.findViewById(R.id.spinnerWaypointType);
		type.setSelection(MissionItemTypes.LAND.ordinal());
		shadowOf(Looper.getMainLooper()).idle();
		// Choosing LAND replaces item 1 with a Land at the same coordinate, not with a Land added
		// after it.
		assertTrue(Mission.itens.get(1) instanceof Land);
		assertEquals(at(400, 250).latitude, ((Land) Mission.itens.get(1)).getCoordinate().latitude, 1e-6);
	}

	@Test
	public void aMissionIsSavedListedDeletedAndLoadedBack() {
		tap(300, 200);
		tap(400, 250);
		Point second = map.getProjection().toScreenLocation(((SpatialCoordItem) Mission.itens.get(1)).getCoordinate());
		tap(second.x, second.y);
		((Spinner) editor.findViewById(R.id.spinnerWaypointType)).setSelection(MissionItemTypes.LOITER_TURNS.ordinal());
		shadowOf(Looper.getMainLooper()).idle();
		// The first press of missions_store saves the mission. After two seconds a second press
		// shows the stored list, whose last entry is the new mission and is named starting with
		// "Mission".
		editor.findViewById(R.id.missions_store).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		editor.findViewById(R.id.missions_store).performClick();
		ListView stored = (ListView) editor.findViewById(R.id.list);
		int count = stored.getAdapter().getCount();
		String saved = (String) stored.getAdapter().getItem(count - 1);
		assertTrue(saved.startsWith("Mission"));
		// Deleting the entry at row 0 leaves count - 1 entries, so the mission just saved moves to
		// row count - 2, which is then loaded with missions_go.
		stored.performItemClick(null, 0, 0);
		editor.findViewById(R.id.missions_delete).performClick();
		assertEquals(count - 1, stored.getAdapter().getCount());
		Map<Class<?>, LatLng> before = new HashMap<Class<?>, LatLng>();
		for (MissionItem item : Mission.itens)
			before.put(item.getClass(), ((SpatialCoordItem) item).getCoordinate());
		Mission.itens.clear();
		stored.performItemClick(null, count - 2, count - 2);
		editor.findViewById(R.id.missions_go).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, Mission.itens.size());
		for (MissionItem item : Mission.itens)
			assertEquals(before.get(item.getClass()).latitude, ((SpatialCoordItem) item).getCoordinate().latitude, 1e-5);
		// Loading draws exactly one marker per loaded item, two in all.
		assertEquals(2, map.markers.size());
	}

	@Test
	public void aStoredGpsTrackLoadsAsWaypoints() {
		// Two tracker rows are stored. The row with param1 "1" and altitude 3.0 loads at the
		// default waypoint height of 20, while the row with "0" keeps its own 12.5. The camera
		// then centres on the first point at latitude 22.5.
		SettingsFragment.waypoint_height = 20;
		GcsApp.missionSqlite.MissionTrackerTable();
		String[][] points = { { "1", "22.5", "113.9", "3.0" }, { "0", "22.501", "113.9", "12.5" } };
		for (String[] point : points) {
			Map<String, Object> row = new HashMap<String, Object>();
			row.put("param1", point[0]);
			row.put("param2", point[1]);
			row.put("param3", point[2]);
			row.put("param4", point[3]);
			row.put("param5", "0");
			GcsApp.missionSqlite.InsertTrackerWaypoint(row);
		}
		// The last listed mission is the tracker just written, so loading it fills Mission.itens
		// from those rows.
		GcsApp.missionSqlite.QueryMission(MissionSqlite.listItems.get(MissionSqlite.listItems.size() - 1));
		assertEquals(2, Mission.itens.size());
		assertEquals(20, ((Waypoint) Mission.itens.get(0)).getAltitude().valueInMeters(), 0);
		assertEquals(12.5, ((Waypoint) Mission.itens.get(1)).getAltitude().valueInMeters(), 0);
		assertEquals(22.5, map.getCameraPosition().target.latitude, 0);
	}
}

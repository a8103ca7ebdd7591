/*
 * Provides the mission editor's map, which handles marker drags, marker taps and map taps itself,
 * using the mission, markers and path state inherited from DroneMap. Dragging a marker writes its
 * position straight into the model while the drag is under way: waypoint items get a new
 * coordinate, and any other marker is treated as home. The mission path is then redrawn. At drag
 * end the distance text is refreshed when the dragged item is the one selected in EditorActivity.
 * Map taps and mission-item taps are passed to the host activity. The host is captured in
 * onAttach, and the overlay helpers are built in onCreateView, so update() depends on that having
 * run.
 */
package org.calvolia.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import java.util.ArrayList;
import java.util.List;

import org.calvolia.activitys.EditorActivity;
import org.calvolia.activitys.helpers.OnEditorInteraction;
import org.calvolia.drone.variables.mission.Mission;
import org.calvolia.drone.variables.mission.MissionItem;
import org.calvolia.drone.variables.mission.waypoints.SpatialCoordItem;
import org.calvolia.fragments.helpers.CameraGroundOverlays;
import org.calvolia.fragments.helpers.DroneMap;
import org.calvolia.fragments.helpers.MapPath;
import org.calvolia.fragments.markers.MarkerManager.MarkerSource;
import org.calvolia.fragments.mission.MissionDetailFragment;
import org.calvolia.polygon.Polygon;
import org.calvolia.polygon.PolygonPoint;

@SuppressLint("UseSparseArrays")
public class EditorMapFragment extends DroneMap implements GoogleMap.OnMapLongClickListener, GoogleMap.OnMarkerDragListener,
        GoogleMap.OnMapClickListener, GoogleMap.OnMarkerClickListener {



    /**
     * Holds the last tapped marker in a static field, so it is shared by every instance. It is set
     * on any tap, not only on mission items.
     */
    public static Marker map_marker;

    public CameraGroundOverlays cameraOverlays;

    public Polygon polygon = new Polygon();

    /**
     * Built in onCreateView as a cyan line of width 2; update() calls it, so update() must not run
     * before the view exists.
     */
    public MapPath polygonPath;

    /**
     * Set from the host activity in onAttach; attaching to an activity that does not implement
     * OnEditorInteraction throws ClassCastException.
     */
    private OnEditorInteraction editorListner;
    public static int no=0;
    public static  List<LatLng> newPath=new ArrayList<LatLng>();
    public  Polyline newPolyline;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base view is built first; the listeners and helpers below are then attached to mMap.
        View root = super.onCreateView(inflater, container, savedInstanceState);
        mMap.setOnMarkerDragListener(this);
        mMap.setOnMarkerClickListener(this);
        mMap.setOnMapClickListener(this);
        mMap.setOnMapLongClickListener(this);
        polygonPath = new MapPath(mMap, Color.CYAN, 2f, getResources());
        cameraOverlays = new CameraGroundOverlays(mMap);
        return root;
    }

    @Override
    public void update() {
        super.update();
        // update polygon points
        markers.updateMarkers(polygon.getPolygonPoints(), true, context);
        polygonPath.update(polygon);
    }


    @Override
    public void onMapLongClick(LatLng point) {

    }

    @Override
    public void onMarkerDrag(Marker marker) {
        // Fires repeatedly during a drag, so the path follows the finger rather than jumping at
        // the end.
        MarkerSource markerSource = markers.getSourceFromMarker(marker);
        checkForWaypointMarkerMoving(markerSource, marker, true);
    }

    @Override
    public void onMarkerDragStart(Marker marker) {
        MarkerSource markerSource = markers.getSourceFromMarker(marker);
        checkForWaypointMarkerMoving(markerSource, marker, false);
    }

    /**
     * Any source that is not a SpatialCoordItem, including null, is taken to be the home marker.
     */
    private void checkForWaypointMarkerMoving(MarkerSource markerSource, Marker marker,
                                              boolean moving) {

        if (SpatialCoordItem.class.isInstance(markerSource)) {

            LatLng newCoord = marker.getPosition();
            SpatialCoordItem wp = (SpatialCoordItem) markerSource;
            wp.setCoordinate(newCoord);

            missionPath.update(mission);

        } else {
            // Home
            drone.home.setCoord(marker.getPosition());
            missionPath.update(mission);
        }

    }

    @Override
    public void onMarkerDragEnd(Marker marker) {
        MarkerSource markerSource = markers.getSourceFromMarker(marker);
        checkForWaypointMarker(markerSource, marker);
        checkForPolygonMarker(markerSource, marker);
        // Repeats the home update from the drag callbacks so that the final drop position is the
        // one kept.
        if (!SpatialCoordItem.class.isInstance(markerSource)) {
            // Home
            drone.home.setCoord(marker.getPosition());

            missionPath.update(mission);
        }

        // Only the selected item updates the distance view. For example, if item 3 is selected,
        // the text becomes "total/leg". Item 1 shows the distance from home, and any other number
        // leaves the text unchanged.
        if (markerSource instanceof MissionItem) {
			MissionItem missionItemImpl = (MissionItem) markerSource;
			int no = mission.getNumber(missionItemImpl);
			if (no == EditorActivity.number_item) {
				if (no > 1) {
					try {
						MissionDetailFragment.distanceView.setText(mission.getDistanceFromLastWaypoints((SpatialCoordItem) missionItemImpl)
								+ "/" + mission.getDistanceFromLastWaypoint((SpatialCoordItem) missionItemImpl).toString());
					} catch (NullPointerException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (no == 1)
					try {
						MissionDetailFragment.distanceView.setText(mission.getDistanceFromHome());
					} catch (NullPointerException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
			}
		}
        // Recomputed after every drag end, whichever marker moved.
        EditorActivity.getDistance();
    }

    private void checkForWaypointMarker(MarkerSource markerSource, Marker marker) {

        if (SpatialCoordItem.class.isInstance(markerSource)) {


        }
    }

    private void checkForPolygonMarker(MarkerSource markerSource, Marker marker) {

        if (PolygonPoint.class.isInstance(markerSource)) {

        }
    }

    public int scaleDpToPixels(double dp) {
        float density = getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel. For example, 10 dp at density 2.0 gives 20 px.
        return (int) Math.round(dp * density);
    }

    @Override
    public void onMapClick(LatLng latlng) {
        // Ignore if click is in data view region
        float mapDataWidth = 52 * getResources().getDisplayMetrics().density;
        Projection projection = mMap.getProjection();
        Point clickPoint = projection.toScreenLocation(latlng);
        int max_waypoints = Mission.itens.size();
        // The tap is forwarded only while the shared Mission.itens list holds fewer than 125
        // entries.
        if (clickPoint.x > mapDataWidth && max_waypoints < 125) {
            editorListner.onMapClick(latlng);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        editorListner = (OnEditorInteraction) activity;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        map_marker = marker;
        MarkerSource markerSource = markers.getSourceFromMarker(marker);
        boolean stopEvent = false;
        if (markerSource instanceof MissionItem) {
            MissionItem item =
                    (MissionItem) markerSource;
            editorListner.onItemClick(item);
            // Returning true consumes the tap, so Google Maps skips its default marker handling.
            // Other markers return false and keep that default.
            stopEvent = true;
        }
        return stopEvent;
    }
}

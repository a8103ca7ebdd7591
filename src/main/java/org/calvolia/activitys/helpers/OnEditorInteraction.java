/*
 * Two callbacks from the planning map: a tap on a map point, and a tap on a mission item.
 */
package org.calvolia.activitys.helpers;

import com.google.android.gms.maps.model.LatLng;

import org.calvolia.drone.variables.mission.MissionItem;

/** What the planning map asks of the planner. */
public interface OnEditorInteraction {
	void onMapClick(LatLng point);

	void onItemClick(MissionItem item);
}

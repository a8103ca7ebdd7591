/*
 * Accepts the planning map but keeps no state and draws nothing on it.
 */
package org.calvolia.fragments.helpers;

import com.google.android.gms.maps.GoogleMap;

/** The camera footprints of a survey on the planning map; a plan without a survey has none. */
public class CameraGroundOverlays {
	public CameraGroundOverlays(GoogleMap map) {
	}
}

/*
 * Reuses the flight map unchanged, except that it publishes its map once the view is made.
 */
package org.calvolia.fragments.helpers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;

import org.calvolia.fragments.FlightMapFragment;

/** The flight map that needs no network: its map stays reachable as OfflineMapFragment.mMap. */
public class OfflineMapFragment extends FlightMapFragment {
	public static GoogleMap mMap;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// The static field hides DroneMap's field of the same name, so the cast is needed to read
		// the inherited one. It is set only after super has created the map, and each new instance
		// overwrites it.
		mMap = ((DroneMap) this).mMap;
		return view;
	}
}

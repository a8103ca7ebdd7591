/*
 * Inflates the flight-mode setup layout and, once its activity exists, listens to the shared
 * drone's events so that each RC_IN event stores the drone's current RC input array; the listener
 * is dropped when the view is destroyed.
 */
package org.calvolia.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.calvolia.GcsApp;
import org.calvolia.R;
import org.calvolia.drone.Drone;
import org.calvolia.drone.DroneInterfaces;

public class FlightModesSetupFragment extends Fragment implements DroneInterfaces.OnDroneListner{
	private Drone drone;
	/**
	 * Reference to the drone's RC input array as of the latest RC_IN event, not a copy; null until
	 * the first such event arrives.
	 */
	private int[] data;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_flight_modes, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		drone = GcsApp.drone;
		drone.events.addDroneListener(this);

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Added again when the next view's activity is created.
		drone.events.removeDroneListener(this);
	}
	
	@Override
	public void onDroneEvent(DroneInterfaces.DroneEventsType event, Drone drone) {
		switch (event) {
		case RC_IN:
			data = drone.RC.in;
			break;
		default:
			break;
		}
		
	}

}

/*
 * A base activity that adds itself to the drone's listeners in onStart and removes itself in
 * onStop, so a screen hears drone events only while started. Subclasses override onDroneEvent for
 * the events they need and supply their help texts.
 */
package org.calvolia.activitys.helpers;

import android.support.v4.app.FragmentActivity;

import org.calvolia.GcsApp;
import org.calvolia.drone.Drone;
import org.calvolia.drone.DroneInterfaces.DroneEventsType;
import org.calvolia.drone.DroneInterfaces.OnDroneListner;

/**
 * The base of the set-up screens: listens to the drone while started. It sets no content, so that
 * subclasses can still request window features after super.onCreate.
 */
public abstract class SuperUI extends FragmentActivity implements OnDroneListner {
	/** Set while a subclass speaks or works in the background, as it says. */
	protected boolean runningFlag = false;

	@Override
	protected void onStart() {
		super.onStart();
		GcsApp.drone.events.addDroneListener(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GcsApp.drone.events.removeDroneListener(this);
	}

	/**
	 * Empty by default, so a screen that needs no drone events need not override it.
	 */
	@Override
	public void onDroneEvent(DroneEventsType event, Drone drone) {
	}

	/** The screen's help: groups of titles and texts. */
	public abstract CharSequence[][] getHelpItems();
}

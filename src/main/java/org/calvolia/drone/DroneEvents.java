/*
 * Keeps the drone's listener list and delivers each event to every listener on the main thread.
 */
package org.calvolia.drone;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.calvolia.drone.DroneInterfaces.DroneEventsType;
import org.calvolia.drone.DroneInterfaces.OnDroneListner;

/** Tells the listeners what changed, on the UI thread, since they write to views. */
public class DroneEvents {
	private final Drone drone;
	private final List<OnDroneListner> listeners = new ArrayList<OnDroneListner>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	public DroneEvents(Drone drone) {
		this.drone = drone;
	}

	public void addDroneListener(OnDroneListner listener) {
		// Adding a listener twice has no effect, so it hears each event once.
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	public void removeDroneListener(OnDroneListner listener) {
		listeners.remove(listener);
	}

	public void notifyDroneEvent(final DroneEventsType event) {
		// From any other thread the call reposts itself to the main looper and returns; delivery
		// happens later, in posting order.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					notifyDroneEvent(event);
				}
			});
			return;
		}
		// Iterates a copy, so a listener may add or remove listeners inside its callback without a
		// ConcurrentModificationException.
		for (OnDroneListner listener : new ArrayList<OnDroneListner>(listeners)) {
			listener.onDroneEvent(event, drone);
		}
	}
}

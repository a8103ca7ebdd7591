/*
 * Holds one instance of each part of the drone state plus the MAVLink client. Field initializers
 * run before the constructor body, so every part exists when MAVLinkClient is built with this
 * drone. Parts that fire events or send packets keep a reference back to the drone and reach the
 * rest through it: Home notifies through drone.events, and Parameters, State and Calibration send
 * through drone.MavClient.
 */
package org.calvolia.drone;

import android.content.Context;

import org.calvolia.drone.variables.Altitude;
import org.calvolia.drone.variables.Battery;
import org.calvolia.drone.variables.GPS;
import org.calvolia.drone.variables.GuidedPoint;
import org.calvolia.drone.variables.Home;
import org.calvolia.drone.variables.Orientation;
import org.calvolia.drone.variables.Parameters;
import org.calvolia.drone.variables.RC;
import org.calvolia.drone.variables.Speed;
import org.calvolia.drone.variables.State;
import org.calvolia.drone.variables.Type;
import org.calvolia.drone.variables.mission.Mission;
import org.calvolia.helpers.TTS;
import org.calvolia.service.MAVLinkClient;

/** The drone as the ground station knows it, and its link. */
public class Drone {
	public final DroneEvents events = new DroneEvents(this);
	public final State state = new State(this);
	public final Type type = new Type(this);
	public final RC RC = new RC();
	public final Battery battery = new Battery();
	public final GPS GPS = new GPS();
	public final Home home = new Home(this);
	public final Orientation orientation = new Orientation();
	public final Speed speed = new Speed();
	public final Altitude altitude = new Altitude();
	public final GuidedPoint guidedPoint = new GuidedPoint();
	public final Parameters parameters = new Parameters(this);
	public final Mission mission = new Mission(this);
	public final MAVLinkClient MavClient;
	/**
	 * Not final, unlike the other parts, so it can be replaced after construction.
	 */
	public TTS tts;

	public Drone(Context context, TTS tts) {
		this.tts = tts;
		MavClient = new MAVLinkClient(context, this);
	}
}

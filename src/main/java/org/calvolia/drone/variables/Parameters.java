/*
 * Caches parameters by name and builds the request and write packets. Requests and writes only
 * send; the map changes only when processParameter is handed a value, after which a PARAMETER
 * event goes out. This object's lock guards the map, so no reader sees it part-way through an
 * update.
 */
package org.calvolia.drone.variables;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import io.dronefleet.mavlink.common.MavParamType;
import io.dronefleet.mavlink.common.ParamRequestList;
import io.dronefleet.mavlink.common.ParamRequestRead;
import io.dronefleet.mavlink.common.ParamSet;
import io.dronefleet.mavlink.util.EnumValue;

import org.calvolia.drone.Drone;
import org.calvolia.drone.DroneInterfaces.DroneEventsType;
import org.calvolia.parameters.Parameter;

import com.MAVLink.Messages.MAVLinkPacket;

/** The autopilot's parameters as last received, read and written by name. */
public class Parameters {
	private final Drone drone;
	/**
	 * Keyed by name; a later value for a name replaces the earlier one.
	 */
	private final Map<String, Parameter> received = new HashMap<String, Parameter>();

	public Parameters(Drone drone) {
		this.drone = drone;
	}

	/** Asks the drone for one parameter; its value arrives in a PARAM_VALUE. */
	public void ReadParameter(String name) {
		// A paramIndex of -1 asks the autopilot to look the parameter up by paramId, not by index.
		drone.MavClient.sendMavPacket(new MAVLinkPacket(ParamRequestRead.builder().targetSystem(1)
				.targetComponent(1).paramId(name).paramIndex(-1).build()));
	}

	/** The value last received, or null if none has come. */
	public synchronized Parameter getParamter(String name) {
		return received.get(name);
	}

	public void processParameter(Parameter parameter) {
		synchronized (this) {
			received.put(parameter.name, parameter);
		}
		// Fired outside the lock, so no listener runs while holding it.
		drone.events.notifyDroneEvent(DroneEventsType.PARAMETER);
	}

	/** Asks the drone for all its parameters. */
	public void ReadParameters() {
		drone.MavClient.sendMavPacket(new MAVLinkPacket(ParamRequestList.builder().targetSystem(1)
				.targetComponent(1).build()));
	}

	/** Every parameter received, by name. */
	public synchronized List<Parameter> getParameters() {
		// A sorted copy: the TreeMap orders by name, and the caller may iterate it while new
		// values arrive.
		return new ArrayList<Parameter>(new TreeMap<String, Parameter>(received).values());
	}

	/** Writes a parameter to the drone; the drone answers with its new value. Null sends nothing. */
	public void sendParameter(Parameter parameter) {
		if (parameter == null)
			return;
		// The value is cast to float and the type is passed as its raw number.
		drone.MavClient.sendMavPacket(new MAVLinkPacket(ParamSet.builder().targetSystem(1)
				.targetComponent(1).paramId(parameter.name).paramValue((float) parameter.value)
				.paramType(EnumValue.<MavParamType>create(MavParamType.class, parameter.type)).build()));
	}
}

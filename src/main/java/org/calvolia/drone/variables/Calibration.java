/*
 * Keeps calibration state in static fields: startCalibration sets the flag and sends the start
 * command, getStep maps each autopilot message to a step while the flag is set, and sendAck
 * answers a step.
 */
package org.calvolia.drone.variables;

import io.dronefleet.mavlink.common.CommandAck;
import io.dronefleet.mavlink.common.MavCmd;
import io.dronefleet.mavlink.common.MavResult;

import org.calvolia.drone.Drone;

import com.MAVLink.Messages.ardupilotmega.msg_command_long;

import com.MAVLink.Messages.MAVLinkPacket;

/**
 * The autopilot's accelerometer calibration: the GCS starts it, the autopilot asks for each of six
 * positions in a STATUSTEXT, and the GCS answers each with an acknowledgement once the vehicle is
 * placed.
 */
public class Calibration {
	/** Words of the autopilot's prompts, in the order it asks for the positions, then success. */
	private static final String[] PROMPTS = { "level", "LEFT", "RIGHT", "DOWN", "UP", "BACK", "successful" };
	/**
	 * Static, so every drone and screen shares one calibration state.
	 */
	private static boolean calibrating = false;
	/** The autopilot's last message while calibrating. */
	public static String message = "";

	public static boolean isCalibrating() {
		return calibrating;
	}

	public static void setClibrating(boolean flag) {
		calibrating = flag;
	}

	public static void startCalibration(Drone drone) {
		setClibrating(true);
		msg_command_long mavMsg = new msg_command_long();
		mavMsg.target_system = 1;
		mavMsg.target_component = 1;
		// MAV_CMD_PREFLIGHT_CALIBRATION, param5 1 for the accelerometers
		mavMsg.command = 241;
		mavMsg.param5 = 1;
		drone.MavClient.sendMavPacket(mavMsg.pack());
	}

	/** Tells the autopilot that the vehicle is in the position it asked for. */
	public static void sendAck(Drone drone, int step) {
		drone.MavClient.sendMavPacket(new MAVLinkPacket(CommandAck.builder().command(MavCmd.MAV_CMD_PREFLIGHT_CALIBRATION)
				.result(MavResult.MAV_RESULT_ACCEPTED).progress(step).build()));
	}

	/** The step (1 to 6 for a position, 7 for success) that a message of the autopilot asks for, or 0. */
	public static int getStep(String text) {
		if (!calibrating)
			return 0;
		// Searches from the end, so success is checked first and a text holding two prompt words
		// yields the later one; matching is case-sensitive. Example: a text containing LEFT
		// matches index 1 and returns 2.
		for (int i = PROMPTS.length - 1; i >= 0; i--) {
			if (text.contains(PROMPTS[i])) {
				// Success ends calibrating, so later messages return 0.
				if (i == PROMPTS.length - 1)
					setClibrating(false);
				return i + 1;
			}
		}
		return 0;
	}
}

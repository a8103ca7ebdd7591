/*
 * Builds a MAVLink COMMAND_LONG arm or disarm request addressed to system 1 and sends it through
 * the drone's MAVLink client.
 */
package org.calvolia.MAVLink;

import com.MAVLink.Messages.ardupilotmega.msg_command_long;

import org.calvolia.drone.Drone;

public class MavLinkArm {
	public static void sendArmMessage(Drone drone, boolean arm) {
		msg_command_long mavMsg = new msg_command_long();
		mavMsg.target_system = 1;
		mavMsg.target_component = (byte) 0xfa;
		// MAV_CMD_COMPONENT_ARM_DISARM
		mavMsg.command = 400;
		// param1 picks the action: 1 arms and 0 disarms, while the other six parameters stay zero.
		mavMsg.param1 = arm ? 1.0f : 0.0f;
		mavMsg.param2 = 0.0f;
		mavMsg.param3 = 0.0f;
		mavMsg.param4 = 0.0f;
		mavMsg.param5 = 0.0f;
		mavMsg.param6 = 0.0f;
		mavMsg.param7 = 0.0f;
		mavMsg.confirmation = 0;
		drone.MavClient.sendMavPacket(mavMsg.pack());
	}
}

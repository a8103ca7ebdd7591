/*
 * Sends a ground-station heartbeat through a drone's MAVLink client, reusing a single packet that
 * is packed once when the class loads.
 */
package org.calvolia.MAVLink;

import com.MAVLink.Messages.MAVLinkPacket;
import com.MAVLink.Messages.ardupilotmega.msg_heartbeat;

import org.calvolia.drone.Drone;

public class MavLinkHeartbeat {
	private static final msg_heartbeat sMsg;
	private static final MAVLinkPacket sMsgPacket;

	static {
		sMsg = new msg_heartbeat();
		// MAV_TYPE_GCS
		sMsg.type = 6;
		// MAV_AUTOPILOT_GENERIC
		sMsg.autopilot = 0;
		sMsg.mavlink_version = 3;

		sMsgPacket = sMsg.pack();
	}

	public static void sendMavHeartbeat(Drone drone) {
		// A null drone is skipped, so a call made before any drone exists sends nothing.
		if (drone != null) {
			drone.MavClient.sendMavPacket(sMsgPacket);
		}
	}
}

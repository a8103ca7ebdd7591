/* Stand-in for the MAVLink library's HEARTBEAT message: public fields, packed through dronefleet. */
package com.MAVLink.Messages.ardupilotmega;

import com.MAVLink.Messages.MAVLinkPacket;

import io.dronefleet.mavlink.minimal.Heartbeat;
import io.dronefleet.mavlink.minimal.MavAutopilot;
import io.dronefleet.mavlink.minimal.MavType;
import io.dronefleet.mavlink.util.EnumValue;

public class msg_heartbeat {
	/**
	 * No custom_mode, base_mode or system_status here, unlike the library's heartbeat.
	 */
	public byte type;
	public byte autopilot;
	public byte mavlink_version;

	public MAVLinkPacket pack() {
		return new MAVLinkPacket(Heartbeat.builder()
				.type(EnumValue.<MavType>create(MavType.class, type & 0xFF))
				.autopilot(EnumValue.<MavAutopilot>create(MavAutopilot.class, autopilot & 0xFF))
				.mavlinkVersion(mavlink_version & 0xFF).build());
	}
}

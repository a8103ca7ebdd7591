/* Stand-in for the MAVLink library's COMMAND_LONG message: public fields, packed through dronefleet. */
package com.MAVLink.Messages.ardupilotmega;

import com.MAVLink.Messages.MAVLinkPacket;

import io.dronefleet.mavlink.common.CommandLong;
import io.dronefleet.mavlink.common.MavCmd;
import io.dronefleet.mavlink.util.EnumValue;

public class msg_command_long {
	public float param1, param2, param3, param4, param5, param6, param7;
	public short command;
	public byte target_system;
	public byte target_component;
	public byte confirmation;

	public MAVLinkPacket pack() {
		return new MAVLinkPacket(CommandLong.builder().targetSystem(target_system & 0xFF)
				.targetComponent(target_component & 0xFF)
				.command(EnumValue.<MavCmd>create(MavCmd.class, command & 0xFFFF))
				.confirmation(confirmation & 0xFF).param1(param1).param2(param2).param3(param3)
				.param4(param4).param5(param5).param6(param6).param7(param7).build());
	}
}

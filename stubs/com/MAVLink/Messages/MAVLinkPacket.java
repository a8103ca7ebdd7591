/*
 * Stand-in for the MAVLink library's packet: the bytes of one MAVLink 2 frame, sent as the ground
 * station (system 255, component 190). Framing, CRC and field encoding are dronefleet's.
 */
package com.MAVLink.Messages;

import io.dronefleet.mavlink.MavlinkConnection;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class MAVLinkPacket {
	public static final int GCS_SYSTEM_ID = 255;
	public static final int GCS_COMPONENT_ID = 190;

	private final byte[] frame;

	/** Frames a dronefleet message payload. */
	public MAVLinkPacket(Object payload) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			MavlinkConnection.create(null, out).send2(GCS_SYSTEM_ID, GCS_COMPONENT_ID, payload);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		frame = out.toByteArray();
	}

	public byte[] encodePacket() {
		// Returns the one stored array on each call; the library encodes a fresh one.
		return frame;
	}
}

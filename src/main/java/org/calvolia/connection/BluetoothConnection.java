/*
 * openConnection fills in and the shared static out. input wraps in with a 1 KB buffer that the
 * parser reads byte by byte. Both send and that buffer check
 * BlueToothUpgradeActivity.bluetooth_upgrading on every call, so the upgrade can take the link and
 * give it back without reconnecting.
 */
package org.calvolia.connection;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

import org.calvolia.activitys.BlueToothUpgradeActivity;

/**
 * The Bluetooth link: an SPP socket to the chosen device, the drone's Bluetooth module. While the
 * module's firmware is being upgraded, the link belongs to the upgrade: each chunk read goes to
 * BlueToothUpgradeActivity.readData, not to the MAVLink parser, and no MAVLink frame is sent.
 */
public class BluetoothConnection extends MAVLinkConnection {
	/**
	 * The Serial Port Profile service UUID, which RFCOMM serial devices advertise.
	 */
	private static final UUID UUID_SPP_DEVICE = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	/** The socket's output, for code that talks to the Bluetooth module itself. */
	public static OutputStream out;
	/** The length of the last chunk read; volatile, since the upgrade's thread waits on it. */
	public static volatile int len;

	private final BluetoothDevice device;
	private BluetoothSocket socket;

	public BluetoothConnection(BluetoothDevice device, Listener listener) {
		super(listener);
		this.device = device;
	}

	@Override
	protected void openConnection() throws IOException {
		socket = device.createRfcommSocketToServiceRecord(UUID_SPP_DEVICE);
		// Blocks until the socket connects or throws IOException; this runs on the link thread, so
		// a failure ends run, which disconnects.
		socket.connect();
		in = socket.getInputStream();
		// each write leaves at once: the upgrade's commands are single bytes that wait for an answer
		out = new FilterOutputStream(socket.getOutputStream()) {
			@Override
			public void write(byte[] bytes, int offset, int length) throws IOException {
				// super.out is FilterOutputStream's own target, the socket stream; writing the
				// whole slice to it avoids FilterOutputStream's byte-at-a-time default.
				super.out.write(bytes, offset, length);
				flush();
			}
		};
		// The static out hides the inherited field, so super.out names MAVLinkConnection's field,
		// which send writes frames through.
		super.out = out;
	}

	@Override
	protected InputStream input() {
		return new InputStream() {
			private final byte[] chunk = new byte[1024];
			private int position, count;

			@Override
			public int read() throws IOException {
				// Refills only once the buffer is spent. A diverted chunk sets count to 0, so the
				// loop reads again and the parser never sees those bytes.
				while (position >= count) {
					count = in.read(chunk);
					position = 0;
					if (count < 0)
						return -1;
					if (BlueToothUpgradeActivity.bluetooth_upgrading) {
						// A copy, since chunk is overwritten by the next read; len is written
						// after it, so a thread that reads the new len also sees the new data.
						BlueToothUpgradeActivity.readData = Arrays.copyOf(chunk, count);
						len = count;
						count = 0;
					}
				}
				// Masks to 0..255, as InputStream.read requires, keeping -1 for end of stream.
				return chunk[position++] & 0xFF;
			}
		};
	}

	@Override
	public void send(byte[] frame) {
		// Frames sent during an upgrade are dropped, not queued.
		if (!BlueToothUpgradeActivity.bluetooth_upgrading)
			super.send(frame);
	}

	@Override
	protected void closeConnection() throws IOException {
		// socket is null if openConnection failed before creating it.
		if (socket != null)
			socket.close();
	}
}

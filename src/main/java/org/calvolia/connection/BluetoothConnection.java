package org.calvolia.connection;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

/** The Bluetooth link: an SPP socket to the chosen device. */
public class BluetoothConnection extends MAVLinkConnection {
	private static final UUID UUID_SPP_DEVICE = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	/** The socket's output, for code that talks to the Bluetooth module itself. */
	public static OutputStream out;
	/** The length of the last chunk read. */
	public static int len;

	private final BluetoothDevice device;
	private BluetoothSocket socket;

	public BluetoothConnection(BluetoothDevice device, Listener listener) {
		super(listener);
		this.device = device;
	}

	@Override
	protected void openConnection() throws IOException {
		socket = device.createRfcommSocketToServiceRecord(UUID_SPP_DEVICE);
		socket.connect();
		in = socket.getInputStream();
		out = socket.getOutputStream();
		super.out = out;
	}

	@Override
	protected void closeConnection() throws IOException {
		if (socket != null)
			socket.close();
	}
}

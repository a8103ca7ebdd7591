/*
 * Reads the address and port from the default shared preferences when constructed, then on the
 * link thread connects a TCP socket and uses its two streams as they are.
 */
package org.calvolia.connection;

import android.content.Context;
import android.preference.PreferenceManager;
import android.content.SharedPreferences;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/** The WiFi link: a TCP socket to the drone's WiFi module, at the address and port in the settings. */
public class WifiConnection extends MAVLinkConnection {
	public static final String PREF_ADDRESS = "pref_wifi_address";
	public static final String PREF_PORT = "pref_wifi_port";

	private final String address;
	private final int port;
	private Socket socket;

	public WifiConnection(Context context, Listener listener) {
		super(listener);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		address = prefs.getString(PREF_ADDRESS, "192.168.10.1");
		// The port is stored as a string; a value that is not a whole number makes the constructor
		// throw NumberFormatException.
		port = Integer.parseInt(prefs.getString(PREF_PORT, "14550"));
	}

	@Override
	protected void openConnection() throws IOException {
		socket = new Socket();
		// Gives up after 5000 ms with an IOException, which ends run and disconnects.
		socket.connect(new InetSocketAddress(address, port), 5000);
		in = socket.getInputStream();
		out = socket.getOutputStream();
	}

	@Override
	protected void closeConnection() throws IOException {
		if (socket != null)
			socket.close();
	}
}

/*
 * Builds the link that connectTypeFlag and device choose and leaves starting it to the caller.
 * MAVLinkClient.open uses this, and a null result leaves the client unbound.
 */
package org.calvolia.service;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import org.calvolia.connection.BluetoothConnection;
import org.calvolia.connection.MAVLinkConnection;
import org.calvolia.connection.WifiConnection;

/** Opens the link that the launcher chose. */
public class MAVLinkService {
	public static final int WIFI = 2;
	public static final int BLUETOOTH = 3;

	/** The chosen link: WIFI, BLUETOOTH, or 0 for none. */
	public static int connectTypeFlag = 0;
	/** The Bluetooth device chosen for a BLUETOOTH link. */
	public static BluetoothDevice device;

	/** A link of the chosen type, not yet started; null when none is chosen. */
	static MAVLinkConnection createConnection(Context context, MAVLinkConnection.Listener listener) {
		// A Bluetooth choice with no device falls through to null, because BLUETOOTH never equals
		// WIFI.
		if (connectTypeFlag == BLUETOOTH && device != null)
			return new BluetoothConnection(device, listener);
		if (connectTypeFlag == WIFI)
			return new WifiConnection(context, listener);
		// Any flag other than WIFI or BLUETOOTH, 0 included, gives no link.
		return null;
	}
}

/*
 * Shared helpers that join Robolectric's paused main looper to real sockets. until takes turns
 * stepping the looper and sleeping, so messages from network threads get handled. The other
 * helpers set up a StandInDrone, fake a joined WiFi module and launch the app. A test calls
 * standInDroneOnWifi first so the link preferences point at the drone. It then calls either
 * flightScreen, which starts the app from the launcher, or connect, which toggles the link
 * directly. Both return only once MAVLinkClient reports connected.
 */
package org.calvolia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.calvolia.activitys.FlightActivity;
import org.calvolia.activitys.LogoActivity;
import org.calvolia.connection.WifiConnection;
import org.calvolia.service.MAVLinkClient;
import org.calvolia.service.MAVLinkService;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.StandInDrone;

/** What the tests and the start share: waiting on the app's main looper, and a link to the stand-in drone. */
public class Drive {

	/** Runs the main looper, its clock keeping pace, until the condition holds, for at most twenty seconds. */
	public static void until(String what, Callable<Boolean> condition) throws Exception {
		// The deadline is real time, not the looper's clock. Each round moves the looper 20 ms and
		// then sleeps 20 ms for socket threads. The final check after the loop turns a timeout
		// into a failure that names what was awaited, and it still passes if the condition came
		// true during the last sleep.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.call())
				return;
			Thread.sleep(20);
		}
		assertTrue("timed out waiting: " + what, condition.call());
	}

	/** Starts a stand-in drone on 127.0.0.1 and points the WiFi link setting at it. */
	public static StandInDrone standInDroneOnWifi() throws Exception {
		StandInDrone drone = new StandInDrone();
		// listen() gives the drone's port. Both values are stored as strings and committed
		// synchronously, so they are in place before the next step.
		int port = drone.listen();
		PreferenceManager.getDefaultSharedPreferences(GcsApp.context).edit()
				.putString(WifiConnection.PREF_ADDRESS, "127.0.0.1")
				.putString(WifiConnection.PREF_PORT, String.valueOf(port)).commit();
		// connectTypeFlag is static, so WIFI stays chosen for the rest of the run unless something
		// changes it.
		MAVLinkService.connectTypeFlag = MAVLinkService.WIFI;
		return drone;
	}

	/** Fakes a joined WiFi network of the drone's module: its SSID and its DHCP server. */
	public static void wifiModule() {
		Context context = GcsApp.context;
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		WifiInfo info = wifi.getConnectionInfo();
		// The connection info is read, given the SSID, and set back on the shadow manager, so
		// later reads of it see the module's network.
		shadowOf(info).setSSID("WK-GCS");
		shadowOf(wifi).setConnectionInfo(info);
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.serverAddress = 0x010AA8C0;
		shadowOf(wifi).setDhcpInfo(dhcp);
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// The WIFI connection type is stored in preferences as well as in the static flag.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_connection_type", "WIFI").commit();
	}

	/**
	 * Starts the app as a user does, with the WiFi module joined and not for the first time: the
	 * launcher finds the module and opens the flight screen, which connects to the stand-in drone.
	 */
	public static FlightActivity flightScreen() throws Exception {
		wifiModule();
		GcsApp.context.getSharedPreferences("backup_cfg0", 0).edit().putBoolean("firstFlag", true).commit();
		// The logo activity is set up and the looper idled. Its next started activity must be
		// FlightActivity, which is then built from that same intent so any extras carry over.
		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(logo).getNextStartedActivity();
		assertTrue("the launcher opened the flight screen", next != null
				&& FlightActivity.class.getName().equals(next.getComponent().getClassName()));
		FlightActivity flight = Robolectric.buildActivity(FlightActivity.class, next).setup().get();
		until("link up", new Callable<Boolean>() {
			public Boolean call() {
				return MAVLinkClient.isConnected();
			}
		});
		return flight;
	}

	/** Connects the app's drone over WiFi to the stand-in. */
	public static void connect() throws Exception {
		// toggleConnectionState switches the link, so connect expects the link to be down;
		// DroneLinkTest shows that the same call on an open link closes it.
		GcsApp.drone.MavClient.toggleConnectionState();
		until("link up", new Callable<Boolean>() {
			public Boolean call() {
				return MAVLinkClient.isConnected();
			}
		});
	}
}

/*
 * Drives the launcher screen LogoActivity under Robolectric: the first-run install note, the help
 * popup, the Bluetooth module list filtered by name, the Wi-Fi failure path and the double back
 * press that ends the app. The first-run flag lives in the "backup_cfg0" preferences, so every
 * test except the first-run one stores it before launching. launch() sets up the activity and then
 * advances the main looper two seconds, so the launcher's delayed work has run before anything is
 * checked. Popups are requested from the launcher's own thread, so awaitPopup polls through
 * Drive.until instead of idling the looper once.
 */
package org.calvolia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.os.ParcelUuid;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.time.Duration;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import org.calvolia.activitys.FlightActivity;
import org.calvolia.activitys.LogoActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	/**
	 * Storing firstFlag as true makes the launch skip the install note; the first-run test checks
	 * that the launcher writes this same flag itself by the time it stops.
	 */
	private static void notTheFirstRun() {
		GcsApp.context.getSharedPreferences("backup_cfg0", 0).edit().putBoolean("firstFlag", true).commit();
	}

	private static ActivityController<LogoActivity> launch() {
		ActivityController<LogoActivity> controller = Robolectric.buildActivity(LogoActivity.class).setup();
		// Two seconds of looper time let the launcher's posted and delayed steps run before a test
		// looks for popups, toasts or spoken text.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		return controller;
	}

	private static PopupWindow popup() {
		// This can be null or an older, already dismissed popup, which is why awaitPopup checks
		// isShowing as well.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Waits for the popup that the launcher's own thread asks for. */
	private static PopupWindow awaitPopup() throws Exception {
		Drive.until("a popup", new Callable<Boolean>() {
			public Boolean call() {
				return popup() != null && popup().isShowing();
			}
		});
		return popup();
	}

	private static String spoken() {
		return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText();
	}

	@Test
	public void theFirstRunShowsTheInstallNoteThenSearches() throws Exception {
		ActivityController<LogoActivity> controller = launch();
		PopupWindow install = awaitPopup();
		install.dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		// No adapter is enabled in this test, so the search after the note reports Bluetooth as
		// off twice: once as a toast and once through text to speech, where the text is lower
		// case.
		assertEquals("Bluetooth adapter isn't enabled", ShadowToast.getTextOfLatestToast());
		assertEquals("bluetooth adapter isn't enabled", spoken());
		controller.pause().stop();
		assertTrue(GcsApp.context.getSharedPreferences("backup_cfg0", 0).getBoolean("firstFlag", false));
	}

	@Test
	public void theAboutIconShowsTheHelp() {
		notTheFirstRun();
		LogoActivity logo = launch().get();
		logo.findViewById(R.id.gs_about).performClick();
		assertTrue(popup().isShowing());
		// The help popup is told apart from the device list by the absence of the bluetooth_go
		// button.
		assertTrue(popup().getContentView().findViewById(R.id.bluetooth_go) == null);
		popup().dismiss();
	}

	@Test
	public void onlyTheDronesBluetoothModulesAreListedAndTheChosenOneIsFlown() throws Exception {
		notTheFirstRun();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		Set<BluetoothDevice> paired = new LinkedHashSet<BluetoothDevice>();
		// Of the three paired names, "Headset" is expected to be dropped, leaving "walkera-1" at
		// row 0 and "WK-BT 2" at row 1. Addresses end in 50, 51 and 52 by index, and every device
		// carries the same service UUID, so the names alone decide the filter.
		String[] names = { "walkera-1", "Headset", "WK-BT 2" };
		for (int i = 0; i < names.length; i++) {
			BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:5" + i);
			shadowOf(device).setName(names[i]);
			shadowOf(device).setUuids(new ParcelUuid[] { ParcelUuid.fromString("00001101-0000-1000-8000-00805F9B34FB") });
			paired.add(device);
		}
		shadowOf(adapter).setBondedDevices(paired);
		// a module found by an earlier search is not listed again
		LogoActivity.bindedDevices.add(ShadowBluetoothDevice.newInstance("00:11:22:33:44:99"));
		LogoActivity logo = launch().get();
		PopupWindow list = awaitPopup();
		ListView devices = (ListView) list.getContentView().findViewById(R.id.poyline_list);
		assertEquals(2, devices.getAdapter().getCount());
		assertEquals("WK-BT 2", devices.getAdapter().getItem(1));
		// Choosing row 1 and pressing go starts FlightActivity. The chosen device, the third one
		// paired with its address ending in 52, is left in the static
		// LogoActivity.bluetooth_device.
		devices.performItemClick(null, 1, 1);
		list.getContentView().findViewById(R.id.bluetooth_go).performClick();
		Intent next = shadowOf(logo).getNextStartedActivity();
		assertEquals(FlightActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("00:11:22:33:44:52", LogoActivity.bluetooth_device.getAddress());
	}

	@Test
	public void withoutTheDronesWifiNoModuleIsFound() {
		notTheFirstRun();
		// The connection type is set to WIFI while no drone Wi-Fi is prepared in this test, so the
		// launcher reports that no module was found and starts no activity.
		PreferenceManager.getDefaultSharedPreferences(GcsApp.context).edit().putString("pref_connection_type", "WIFI")
				.commit();
		LogoActivity logo = launch().get();
		assertEquals("No appropriate Wifi Module found", ShadowToast.getTextOfLatestToast());
		assertEquals("no appropriate wifi module found", spoken());
		assertEquals(null, shadowOf(logo).getNextStartedActivity());
	}

	@Test
	public void backTwiceEndsTheApp() {
		notTheFirstRun();
		LogoActivity logo = launch().get();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press is consumed and only arms the exit, and the activity keeps running.
		// The second press followed by onBackPressed sets the static end flag and finishes the
		// activity.
		assertTrue(logo.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertTrue(!logo.isFinishing());
		logo.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		logo.onBackPressed();
		assertTrue(LogoActivity.end && logo.isFinishing());
	}
}

/*
 * Robolectric tests for the Bluetooth link and the firmware upgrade screen. A module object is
 * attached to the streams of the link's shadow socket; it answers the screen's requests and
 * collects what is written. Links, static timeouts and upgrade threads outlive a test, so close()
 * resets them before the next one. Conditions met on other threads are awaited with Drive.until
 * rather than checked once.
 */
package org.calvolia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Environment;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Random;
import java.util.concurrent.Callable;

import org.calvolia.activitys.BlueToothUpgradeActivity;
import org.calvolia.activitys.FlightActivity;
import org.calvolia.activitys.LogoActivity;
import org.calvolia.connection.BluetoothConnection;
import org.calvolia.service.MAVLinkClient;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import standin.StandInBluetoothModule;
import standin.StandInDrone;

@RunWith(RobolectricTestRunner.class)
public class BluetoothUpgradeTest {
	private StandInBluetoothModule module;
	private ActivityController<BlueToothUpgradeActivity> upgrade;
	private FlightActivity flight;
	private final File folder = new File(Environment.getExternalStorageDirectory(), "gcs/BlueTooth");
	/**
	 * Read once at class load, so close() can restore the static timeout that one test lowers.
	 */
	private static final short TIMEOUT = BlueToothUpgradeActivity.TIMEOUT_TXCNT_C;

	@After
	public void close() throws Exception {
		// Restored first, so a failed assertion still leaves the usual timeout for later tests.
		BlueToothUpgradeActivity.TIMEOUT_TXCNT_C = TIMEOUT;
		if (upgrade != null)
			upgrade.pause().stop().destroy();
		// the next run of the app starts without this one's upgrade thread
		for (int i = 0; i < 100 && upgradeThreadRuns(); i++)
			Thread.sleep(50);
		// The client's connection is static, so without this the next test would start already
		// linked.
		GcsApp.drone.MavClient.close();
		if (module != null)
			module.close();
	}

	private static boolean upgradeThreadRuns() {
		// The "$" prefix matches only the activity's nested and anonymous classes, which its
		// background work runs in. The activity's own frames are not matched.
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
			for (StackTraceElement frame : stack)
				if (frame.getClassName().startsWith(BlueToothUpgradeActivity.class.getName() + "$"))
					return true;
		return false;
	}

	private byte[] file(String name, int size) throws Exception {
		folder.mkdirs();
		byte[] data = new byte[size];
		// Seeded by size, so each size always gives the same bytes. The last byte is then set to
		// 1.
		new Random(size).nextBytes(data);
		data[size - 1] = 1;
		// Written into the folder that the upgrade screen lists.
		FileOutputStream out = new FileOutputStream(new File(folder, name));
		out.write(data);
		out.close();
		return data;
	}

	/** The flight screen over Bluetooth to a paired module: its socket, once the link is up. */
	private BluetoothSocket bluetoothFlightScreen() throws Exception {
		// as the launcher leaves it when a Bluetooth module is chosen
		LogoActivity.wifiFlag = false;
		LogoActivity.bluetooth_device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		// setup() runs the activity's lifecycle, which opens the link that the flags above choose.
		flight = Robolectric.buildActivity(FlightActivity.class).setup().get();
		Drive.until("Bluetooth link up", new Callable<Boolean>() {
			public Boolean call() {
				return MAVLinkClient.isConnected();
			}
		});
		// Both fields are private. The connection is static, hence get(null), and it must be a
		// BluetoothConnection for the cast. Renaming either field makes these lookups throw.
		Field connection = MAVLinkClient.class.getDeclaredField("connection");
		connection.setAccessible(true);
		Field socket = BluetoothConnection.class.getDeclaredField("socket");
		socket.setAccessible(true);
		return (BluetoothSocket) socket.get(connection.get(null));
	}

	/** The upgrade screen, opened from the flight screen's configuration panel when linked. */
	private BlueToothUpgradeActivity upgradeScreen(boolean linked) throws Exception {
		// Mounted storage lets the screen list the folder.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		if (linked) {
			BluetoothSocket socket = bluetoothFlightScreen();
			// Writes from the app arrive at the sink, and bytes given to the feeder are what the
			// app reads.
			module = new StandInBluetoothModule("V2:WKBT01_2.3", shadowOf(socket).getOutputStreamSink(),
					shadowOf(socket).getInputStreamFeeder());
			flight.findViewById(R.id.upgrade_on).performClick();
			// Builds the screen from the intent the flight screen started, so it is opened the way
			// a user opens it.
			Intent upgrade = shadowOf(flight).getNextStartedActivity();
			this.upgrade = Robolectric.buildActivity(BlueToothUpgradeActivity.class, upgrade).setup();
		} else {
			this.upgrade = Robolectric.buildActivity(BlueToothUpgradeActivity.class).setup();
		}
		return this.upgrade.get();
	}

	@Test
	public void theDronesTelemetryArrivesOverTheBluetoothLink() throws Exception {
		BluetoothSocket socket = bluetoothFlightScreen();
		StandInDrone drone = new StandInDrone();
		drone.volts = 11.1f;
		drone.satellites = 7;
		drone.attach(shadowOf(socket).getOutputStreamSink(), shadowOf(socket).getInputStreamFeeder());
		Drive.until("telemetry over Bluetooth", new Callable<Boolean>() {
			public Boolean call() {
				// 11.1f is not exactly 11.1 as a double, hence the tolerance.
				return Math.abs(GcsApp.drone.battery.getBattVolt() - 11.1) < 0.01 && GcsApp.drone.GPS.getSatCount() == 7;
			}
		});
		drone.close();
	}

	private void awaitInformation(final BlueToothUpgradeActivity upgrade) throws Exception {
		Drive.until("firmware information", new Callable<Boolean>() {
			public Boolean call() {
				// Both the text and the completion flag must be set before writes are tried.
				return "V2:WKBT01_2.3".equals(((TextView) upgrade.findViewById(R.id.firmware_info)).getText().toString())
						&& BlueToothUpgradeActivity.completeFlag1;
			}
		});
	}

	@Test
	public void onlyTheBinFilesAreListedWithTheChosenOnesSize() throws Exception {
		file("a.bin", 300);
		file("b.bin", 1000);
		file("notes.txt", 10);
		BlueToothUpgradeActivity upgrade = upgradeScreen(false);
		Spinner files = (Spinner) upgrade.findViewById(R.id.file_Spinner);
		assertEquals(2, files.getAdapter().getCount());
		// The adapter's order is not assumed.
		int b = "b.bin".equals(files.getAdapter().getItem(0)) ? 0 : 1;
		files.setSelection(b);
		Drive.until("size shown", new Callable<Boolean>() {
			public Boolean call() {
				// The 1000-byte file must show as "1.0 KB".
				return ((TextView) upgrade.findViewById(R.id.file_size)).getText().toString().contains("1.0 KB");
			}
		});
	}

	@Test
	public void theModulesFirmwareInformationShows() throws Exception {
		file("a.bin", 300);
		BlueToothUpgradeActivity upgrade = upgradeScreen(true);
		awaitInformation(upgrade);
		// The name shown is the part of the firmware string the module was given, as in
		// awaitInformation.
		assertEquals("WKBT01", ((TextView) upgrade.findViewById(R.id.module_name)).getText().toString());
	}

	@Test
	public void writeSendsTheChosenFileToTheModule() throws Exception {
		final byte[] firmware = file("a.bin", 300);
		final BlueToothUpgradeActivity upgrade = upgradeScreen(true);
		awaitInformation(upgrade);
		// One NAK is expected, yet the file must arrive intact. The transfer must therefore
		// recover from a rejected block.
		module.garbleNext = true;
		upgrade.findViewById(R.id.write_btn).performClick();
		Drive.until("module holds the file", new Callable<Boolean>() {
			public Boolean call() {
				return module.file() != null && ShadowToast.getTextOfLatestToast() != null
						&& ShadowToast.getTextOfLatestToast().equals("BlueTooth Upgrade Successful!");
			}
		});
		assertArrayEquals(firmware, module.file());
		assertEquals(1, module.naks);
		assertEquals("bluetooth upgrade success",
				shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
	}

	@Test
	public void withoutTheLinkItAsksForTheModule() throws Exception {
		file("a.bin", 300);
		upgradeScreen(false);
		// Checked straight after setup, so the toast comes during creation, with no waiting.
		assertEquals("Please connect BlutTooth module effectively!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withAnEmptyFolderThereIsNoFileToWrite() throws Exception {
		BlueToothUpgradeActivity upgrade = upgradeScreen(true);
		awaitInformation(upgrade);
		// With no .bin file, the list holds one placeholder item.
		assertEquals("No file for upgrade", ((Spinner) upgrade.findViewById(R.id.file_Spinner)).getAdapter().getItem(0));
		upgrade.findViewById(R.id.write_btn).performClick();
		assertEquals("No file for upgrade!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aFolderThatCannotBeReadListsNoFile() throws Exception {
		// a file stands where the folder should be
		folder.getParentFile().mkdirs();
		// The folder's path then names a file, so listing finds nothing.
		new FileOutputStream(folder).close();
		BlueToothUpgradeActivity upgrade = upgradeScreen(false);
		assertEquals("No file for upgrade", ((Spinner) upgrade.findViewById(R.id.file_Spinner)).getAdapter().getItem(0));
	}

	@Test
	public void aFileRemovedAfterTheListWasMadeIsNotWritten() throws Exception {
		file("a.bin", 300);
		BlueToothUpgradeActivity upgrade = upgradeScreen(true);
		awaitInformation(upgrade);
		// The list still names the file, but loading it fails on write.
		new File(folder, "a.bin").delete();
		upgrade.findViewById(R.id.write_btn).performClick();
		assertEquals("File load failed!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aWriteThatTheModuleNeverAnswersTimesOutAndEnds() throws Exception {
		file("a.bin", 300);
		BlueToothUpgradeActivity upgrade = upgradeScreen(true);
		awaitInformation(upgrade);
		// The module no longer answers, so the write can only end by timing out.
		module.close();
		// two seconds instead of a minute
		BlueToothUpgradeActivity.TIMEOUT_TXCNT_C = 10;
		upgrade.findViewById(R.id.write_btn).performClick();
		Drive.until("the write timed out and its thread ended", new Callable<Boolean>() {
			public Boolean call() {
				// Also waits for the upgrade thread to end, so close() does not have to.
				return "Writing Time Out!".equals(ShadowToast.getTextOfLatestToast()) && !upgradeThreadRuns();
			}
		});
	}
}

/*
 * Robolectric tests of the app's update and file fetch. Before each test a StandInUpdateServer
 * starts over a fresh temporary folder, and its address is committed to the default preferences
 * under RetrofitDownManager.PREF_SERVER. Each test writes the files to serve, launches
 * LogoActivity, waits on a condition through Drive.until and then checks the outcome. The server
 * is closed after every test.
 */
package org.calvolia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.Callable;

import org.calvolia.RetrofitDownManager;
import org.calvolia.activitys.LogoActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInUpdateServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	@Rule
	public TemporaryFolder served = new TemporaryFolder();
	private StandInUpdateServer server;

	@Before
	public void serve() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		server = new StandInUpdateServer(served.getRoot());
		// commit() writes at once, so the address is stored before launch() builds the activity.
		PreferenceManager.getDefaultSharedPreferences(GcsApp.context).edit()
				.putString(RetrofitDownManager.PREF_SERVER, server.getAddress()).commit();
	}

	@After
	public void close() {
		server.close();
	}

	/**
	 * Seeding Random with size makes the bytes repeatable, so module.bin gets the same 3000 bytes
	 * on every run; mkdirs creates folders such as BlueTooth for nested names.
	 */
	private byte[] serve(String name, int size) throws Exception {
		byte[] data = new byte[size];
		new Random(size).nextBytes(data);
		File file = new File(served.getRoot(), name);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(data);
		out.close();
		return data;
	}

	private void version(String text) throws Exception {
		// The first line is the version number and the rest is the update message, as the dialog
		// check in the first test shows.
		Files.write(new File(served.getRoot(), "version").toPath(), text.getBytes("UTF-8"));
	}

	private LogoActivity launch() {
		GcsApp.context.getSharedPreferences("backup_cfg0", 0).edit().putBoolean("firstFlag", true).commit();
		return Robolectric.buildActivity(LogoActivity.class).setup().get();
	}

	private static AlertDialog awaitUpdateDialog() throws Exception {
		Drive.until("the update dialog", new Callable<Boolean>() {
			public Boolean call() {
				// ProgressDialog extends AlertDialog, so a showing progress dialog would also
				// match; it is only awaited before any download starts.
				return ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing();
			}
		});
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void aNewerVersionIsDownloadedWithProgressAndInstalled() throws Exception {
		version("2\nFaster sticks");
		final byte[] apk = serve("gcs.apk", 40 * 1024);
		final LogoActivity logo = launch();
		AlertDialog dialog = awaitUpdateDialog();
		assertEquals("Faster sticks", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Runs the main-thread work posted by the click, so the progress dialog it shows exists
		// before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		final ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		Drive.until("installed", new Callable<Boolean>() {
			public Boolean call() {
				Intent next = shadowOf(logo).peekNextStartedActivity();
				return next != null && Intent.ACTION_VIEW.equals(next.getAction());
			}
		});
		// Progress is counted in KiB: the 40 * 1024-byte apk gives a maximum and final value of
		// 40.
		assertEquals(40, progress.getMax());
		assertEquals(40, progress.getProgress());
		Intent install = shadowOf(logo).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The intent's data path is the downloaded file, which is compared byte for byte with what
		// was served.
		assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}

	@Test
	public void theSameVersionAsksNothing() throws Exception {
		version("1\nNothing new");
		launch();
		// With no state to wait for, a fixed pause lets the version check finish, and idling then
		// runs any dialog it posted.
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void backDuringTheDownloadCancelsIt() throws Exception {
		version("2\nFaster sticks");
		// 2 MiB keeps the download running long enough for the back key to arrive mid-transfer.
		serve("gcs.apk", 2 * 1024 * 1024);
		LogoActivity logo = launch();
		awaitUpdateDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Drive.until("downloading", new Callable<Boolean>() {
			public Boolean call() {
				return RetrofitDownManager.apkDownFlag;
			}
		});
		logo.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("Cancel Download!", ShadowToast.getTextOfLatestToast());
		Thread.sleep(500);
		Drive.until("nothing to install", new Callable<Boolean>() {
			public Boolean call() {
				return !RetrofitDownManager.apkDownFlag;
			}
		});
		assertNull(shadowOf(logo).getNextStartedActivity());
	}

	@Test
	public void theFilesLandWhereTheAppReadsThem() throws Exception {
		version("1\nNothing new");
		final byte[] firmware = serve("BlueTooth/module.bin", 3000);
		final byte[] parameters = serve("Parameters/copter.param", 500);
		launch();
		final File root = new File(Environment.getExternalStorageDirectory(), "gcs");
		Drive.until("files fetched", new Callable<Boolean>() {
			public Boolean call() {
				// Lengths are compared rather than existence, since a file can exist before all
				// its bytes are written.
				return new File(root, "BlueTooth/module.bin").length() == firmware.length
						&& new File(root, "Parameters/copter.param").length() == parameters.length;
			}
		});
		assertArrayEquals(firmware, Files.readAllBytes(new File(root, "BlueTooth/module.bin").toPath()));
		assertTrue(new File(root, "Parameters/copter.param").isFile());
	}
}

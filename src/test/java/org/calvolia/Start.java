/*
 * Prepares everything the app reaches out to: mounted external storage, a drone over Wi-Fi, an
 * update server serving a version file from target/update-server, a camera port, a Wi-Fi module
 * and the first-run flag. It then follows the activities the app starts. Each screen gets five
 * seconds of looper time and is saved as a PNG, after which the next started intent, if any, is
 * built and set up. The walk stops after eight screens or at the first screen that starts nothing.
 */
package org.calvolia;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app under Robolectric, its host here. Starts the stand-ins, launches the
 * launcher (or the activity that -Dstart.activity names), lets the app go its own way, launching each
 * activity that it starts, and writes a PNG of every screen to target/screens/.
 * Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	/**
	 * The launcher class used when the start.activity property is not set.
	 */
	static final String LAUNCHER = "org.calvolia.activitys.LogoActivity";

	@Test
	public void start() throws Exception {
		File screens = new File("target/screens");
		screens.mkdirs();
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		Drive.standInDroneOnWifi();
		File updates = new File("target/update-server");
		updates.mkdirs();
		java.nio.file.Files.write(new File(updates, "version").toPath(), "1\nThis version".getBytes("UTF-8"));
		// The update server address and the camera address and port are stored where the app reads
		// them, so it reaches the servers started here.
		android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString(RetrofitDownManager.PREF_SERVER, new standin.StandInUpdateServer(updates).getAddress())
				.putString(org.calvolia.video.EncodeDisplay.PREF_ADDRESS, "127.0.0.1")
				.putString(org.calvolia.video.EncodeDisplay.PREF_PORT, String.valueOf(new standin.StandInCamera().getPort()))
				.commit();
		Drive.wifiModule();
		// With firstFlag stored, the launcher skips its first-run install note.
		RuntimeEnvironment.getApplication().getSharedPreferences("backup_cfg0", 0).edit().putBoolean("firstFlag", true)
				.commit();
		Class<? extends Activity> first = Class.forName(System.getProperty("start.activity", LAUNCHER))
				.asSubclass(Activity.class);
		List<ActivityController<? extends Activity>> running = new ArrayList<ActivityController<? extends Activity>>();
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(first).setup();
		running.add(controller);
		for (int screen = 1; screen <= 8 && controller != null; screen++) {
			Activity activity = controller.get();
			// Twenty steps of 250 ms advance five seconds of looper time, so delayed work such as
			// the launcher's search runs before the picture is taken.
			for (int i = 0; i < 20; i++) {
				shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(250));
			}
			save(activity, new File(screens, screen + "-" + activity.getClass().getSimpleName() + ".png"));
			// Intents started through the application are checked first, and then those started by
			// the activity itself.
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next == null) {
				next = shadowOf(activity).getNextStartedActivity();
			}
			controller = null;
			if (next != null && next.getComponent() != null) {
				controller = Robolectric.buildActivity(
						Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
				// The controllers are kept in running and never paused or destroyed, so earlier
				// activities stay alive for the rest of the run.
				running.add(controller);
			}
		}
	}

	static void save(Activity activity, File file) throws Exception {
		View root = activity.getWindow().getDecorView();
		// A view that has not been laid out reports 0, and createBitmap rejects a zero size, so
		// each side is at least 1 pixel.
		int width = Math.max(root.getWidth(), 1), height = Math.max(root.getHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(file);
		// PNG is lossless, so the quality argument of 100 has no effect on the output.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screen: " + file);
	}
}

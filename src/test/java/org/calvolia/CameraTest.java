/*
 * Checks the flight screen's video path against a StandInCamera that sends frames over a local
 * port. Each test starts the app fresh, switches the WiFi video on and waits until one frame has
 * been decoded. Then it checks what the frames, the record button and touches on the video surface
 * do. The camera's address and port are stored in the default preferences before the flight screen
 * opens, so they are in place when video is switched on. Teardown hides the camera first and then
 * closes the link, the drone and the camera.
 */
package org.calvolia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.calvolia.activitys.FlightActivity;
import org.calvolia.file.DirectoryPath;
import org.calvolia.fragments.ConfigurationFragment;
import org.calvolia.video.EncodeDisplay;
import org.calvolia.video.VideoSurfaceView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import standin.StandInCamera;
import standin.StandInDrone;

@RunWith(RobolectricTestRunner.class)
public class CameraTest {
	private StandInDrone standIn;
	private StandInCamera camera;
	private FlightActivity flight;
	/**
	 * Event clock for the made-up touches, in milliseconds. JUnit builds a new instance per test,
	 * so it starts at zero each time, and every touch adds 20, which keeps DOWN, MOVE and UP in
	 * order.
	 */
	private long time;

	@Before
	public void open() throws Exception {
		// each test is a new run of the app, with the camera off
		ConfigurationFragment.cameraFlag = false;
		// The recording test reads files back from DirectoryPath.getVideoPath(), so external
		// storage is reported mounted before the app starts.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		camera = new StandInCamera();
		// StandInCamera chooses its own port, so it is read from the instance and stored as a
		// string. commit() writes synchronously, so the value is there before the flight screen is
		// built.
		PreferenceManager.getDefaultSharedPreferences(GcsApp.context).edit()
				.putString(EncodeDisplay.PREF_ADDRESS, "127.0.0.1")
				.putString(EncodeDisplay.PREF_PORT, String.valueOf(camera.getPort())).commit();
		standIn = Drive.standInDroneOnWifi();
		flight = Drive.flightScreen();
		// One click switches video on. The wait needs both fflag and a non-null bmp1, so every
		// test begins with at least one decoded frame.
		flight.findViewById(R.id.wifi_video_on).performClick();
		Drive.until("frames shown", new Callable<Boolean>() {
			public Boolean call() {
				return EncodeDisplay.fflag && EncodeDisplay.bmp1 != null;
			}
		});
	}

	@After
	public void close() throws Exception {
		flight.cameraHiden();
		GcsApp.drone.MavClient.close();
		standIn.close();
		camera.close();
	}

	private void touch(int action, float x, float y) {
		time += 20;
		// Down time is always 0 and the event time comes from the running clock. x and y are pixel
		// positions on the surface.
		VideoSurfaceView.videoSurfaceView.dispatchTouchEvent(MotionEvent.obtain(0, time, action, x, y, 0));
	}

	@Test
	public void theCameraShowsItsFramesAndTurningItOffHidesThem() {
		// The decoded bitmap must have the width the camera sends, StandInCamera.WIDTH.
		assertEquals(StandInCamera.WIDTH, EncodeDisplay.bmp1.getWidth());
		assertEquals(View.VISIBLE, FlightActivity.layout_video.getVisibility());
		assertEquals(View.VISIBLE, FlightActivity.layout_camera_control.getVisibility());
		// A second click on the same button is the off switch, and both layouts must become GONE,
		// not just INVISIBLE.
		flight.findViewById(R.id.wifi_video_on).performClick();
		assertEquals(View.GONE, FlightActivity.layout_video.getVisibility());
		assertEquals(View.GONE, FlightActivity.layout_camera_control.getVisibility());
	}

	@Test
	public void aRecordingHoldsTheFramesReceivedUntilItIsStopped() throws Exception {
		// Before recording, updateFlag0 must be set and vrecordFlag clear. The video directory
		// must be empty or absent, because listFiles returns null when the directory does not
		// exist.
		assertTrue(EncodeDisplay.updateFlag0);
		assertFalse(FlightActivity.vrecordFlag);
		File[] none = new File(DirectoryPath.getVideoPath()).listFiles();
		assertTrue(none == null || none.length == 0);
		flight.findViewById(R.id.gs_video_camera).performClick();
		// The button's icon shows the recording state: camera1 while recording and camera0 after
		// stopping.
		assertEquals(R.drawable.camera1, shadowOf(FlightActivity.gs_video_camera.getDrawable()).getCreatedFromResId());
		// camera.sent counts the frames sent so far. Waiting until three more have gone out after
		// the click gives the recorder something to write.
		final int from = camera.sent;
		Drive.until("frames recorded", new Callable<Boolean>() {
			public Boolean call() {
				return camera.sent >= from + 3;
			}
		});
		flight.findViewById(R.id.gs_video_camera).performClick();
		assertFalse(FlightActivity.vrecordFlag);
		assertEquals(R.drawable.camera0, shadowOf(FlightActivity.gs_video_camera.getDrawable()).getCreatedFromResId());
		// Stopping must leave exactly one file, read here as records, each a 4-byte big-endian
		// length followed by that many bytes. For example, lengths 1200 and 1180 make a file of 8
		// + 2380 bytes that counts as 2 frames.
		File[] recordings = new File(DirectoryPath.getVideoPath()).listFiles();
		assertEquals(1, recordings.length);
		DataInputStream in = new DataInputStream(new FileInputStream(recordings[0]));
		int frames = 0;
		while (in.available() > 0) {
			in.readFully(new byte[in.readInt()]);
			frames++;
		}
		in.close();
		assertTrue(frames >= 2);
	}

	@Test
	public void aLongPressTogglesTheNarrowView() {
		// The test does not assume a starting state: it saves narrowFlag and expects it flipped.
		// Between DOWN and UP the looper clock moves one second, past the platform's default 500
		// ms long-press timeout, so anything posted for a long press has run before the UP.
		boolean narrow = VideoSurfaceView.narrowFlag;
		touch(MotionEvent.ACTION_DOWN, 300, 200);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		touch(MotionEvent.ACTION_UP, 300, 200);
		assertEquals(!narrow, VideoSurfaceView.narrowFlag);
	}

	@Test
	public void aSwipeFromTheLeftEdgeHidesAndShowsTheCameraControls() {
		// Each swipe starts one pixel from the left edge. The first move goes just past the touch
		// slop so it counts as a drag; with a slop of 8, that move lands at x = 10. Four steps of
		// show_wh follow. The return swipe mirrors this back to the edge and must show the
		// controls again.
		float edge = 1, slop = ViewConfiguration.get(flight).getScaledTouchSlop();
		touch(MotionEvent.ACTION_DOWN, edge, 200);
		touch(MotionEvent.ACTION_MOVE, edge + slop + 1, 200);
		for (int step = 1; step <= 4; step++)
			touch(MotionEvent.ACTION_MOVE, edge + step * VideoSurfaceView.show_wh, 200);
		touch(MotionEvent.ACTION_UP, edge + 4 * VideoSurfaceView.show_wh, 200);
		assertEquals(View.GONE, FlightActivity.layout_camera_control.getVisibility());
		touch(MotionEvent.ACTION_DOWN, edge + 4 * VideoSurfaceView.show_wh, 200);
		touch(MotionEvent.ACTION_MOVE, edge + 4 * VideoSurfaceView.show_wh - slop - 1, 200);
		for (int step = 3; step >= 0; step--)
			touch(MotionEvent.ACTION_MOVE, edge + step * VideoSurfaceView.show_wh, 200);
		touch(MotionEvent.ACTION_UP, edge, 200);
		assertEquals(View.VISIBLE, FlightActivity.layout_camera_control.getVisibility());
	}
}

/*
 * Tests the joystick overlay of FlightActivity by checking the RC override values the StandInDrone
 * receives: the on-screen sticks, the tilt control, the camera arrows, the gimbal sliders and the
 * aux buttons. open() resets static flags to how a fresh app starts, adds an accelerometer,
 * connects over Wi-Fi and opens the joystick view. Touches go to the window's decor view with a
 * clock that advances 20 ms per event, and touch positions come from static layout fields of
 * RunSurfaceView and CameraSurfaceView. awaitChannel polls with Drive.until because the override
 * messages arrive on another thread.
 */
package org.calvolia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import io.dronefleet.mavlink.common.ParamSet;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.calvolia.activitys.FlightActivity;
import org.calvolia.fragments.ConfigurationFragment;
import org.calvolia.fragments.FlightOperationFragment;
import org.calvolia.games.set.CameraSurfaceView;
import org.calvolia.games.set.GSensor;
import org.calvolia.games.set.RunSurfaceView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import standin.StandInDrone;

@RunWith(RobolectricTestRunner.class)
public class SticksTest {
	private StandInDrone standIn;
	private FlightActivity flight;
	private SensorManager sensors;
	/**
	 * The event clock in milliseconds. It grows by 20 on every touch and is never reset within a
	 * test, so events stay in order.
	 */
	private long time;

	@Before
	public void open() throws Exception {
		// each test is a new run of the app, whose overlay starts folded with the aux switches off
		CameraSurfaceView.showFlag = false;
		CameraSurfaceView.aux1Flag = CameraSurfaceView.aux2Flag = false;
		// Both aux channel quantities start at 1600 in every test.
		CameraSurfaceView.aux1CQty = CameraSurfaceView.aux2CQty = 1600;
		ConfigurationFragment.cradle_onv = false;
		// and its sticks in mode 1 with the tilt control on, not yet shown
		RunSurfaceView.mode = 1;
		RunSurfaceView.leftOn = false;
		RunSurfaceView.sensorOn = true;
		GSensor.onOff = false;
		FlightActivity.item_no = 0;
		sensors = (SensorManager) GcsApp.context.getSystemService(Context.SENSOR_SERVICE);
		// Without a registered accelerometer, getDefaultSensor in tilt() would find no sensor to
		// build events for.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		standIn = Drive.standInDroneOnWifi();
		flight = Drive.flightScreen();
		flight.findViewById(R.id.joystick_op).performClick();
	}

	@After
	public void close() throws Exception {
		GcsApp.drone.MavClient.close();
		standIn.close();
	}

	/** A touch at a point of the screen, sent to the window as a finger sends it. */
	private void touch(int action, float x, float y) {
		time += 20;
		flight.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, time, action, x, y, 0));
	}

	/** A stick pressed, held still for a second, then dragged. */
	private void drag(float fromX, float fromY, float toX, float toY) {
		touch(MotionEvent.ACTION_DOWN, fromX, fromY);
		// The one-second hold comes between the press and the first move, and the aux tests make
		// their taps without any hold.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		touch(MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2);
		touch(MotionEvent.ACTION_MOVE, toX, toY);
	}

	private void release(float x, float y) {
		touch(MotionEvent.ACTION_UP, x, y);
	}

	private void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	/** A tap on the middle of a view. */
	private void tap(View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		tap(at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void tilt(float x, float y, float z) {
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] { x, y, z }).build());
	}

	private void awaitChannel(final int channel, final int pwm) throws Exception {
		Drive.until("channel " + channel + " at " + pwm, new Callable<Boolean>() {
			public Boolean call() {
				// Channels are counted from 1 and rcOverride from 0, so channel 4 is read at index
				// 3. The array is null until the first override arrives.
				return standIn.rcOverride != null && standIn.rcOverride[channel - 1] == pwm;
			}
		});
	}

	/** Chooses the stick mode and the tilt control on the configuration panel. */
	private void stickMode(int mode, boolean tilt) {
		View panel = FlightActivity.configurationFragment.getView();
		// Modes 1 to 4 pick their buttons from the array at mode - 1. gs_gravity toggles the tilt
		// control, so it is pressed only when the current state differs from the one wanted.
		panel.findViewById(new int[] { R.id.mode1_set, R.id.mode2_set, R.id.mode3_set, R.id.mode4_set }[mode - 1])
				.performClick();
		if (RunSurfaceView.sensorOn != tilt)
			panel.findViewById(R.id.gs_gravity).performClick();
		assertEquals(mode, RunSurfaceView.mode);
	}

	@Test
	public void dragsOnTheSticksReachTheDroneAsArduCopterReadsThemInTwoModes() throws Exception {
		stickMode(1, false);
		// Each stick is dragged from x = xl or xr on the row y, by wr sideways or by hr upwards.
		float left = RunSurfaceView.xl, right = RunSurfaceView.xr, y = RunSurfaceView.yl + RunSurfaceView.vel;
		// yaw left and pitch forward on the left stick, roll right on the right stick
		drag(left, y, left - RunSurfaceView.wr, y);
		// In mode 1, left on the left stick gives channel 4 at 1000 and up on it gives channel 2
		// at 1000. Right on the right stick gives channel 1 at 2000, and up on it gives channel 3
		// at 2000.
		awaitChannel(4, 1000);
		release(left - RunSurfaceView.wr, y);
		drag(left, y, left, y - RunSurfaceView.hr);
		awaitChannel(2, 1000);
		release(left, y - RunSurfaceView.hr);
		drag(right, y, right + RunSurfaceView.wr, y);
		awaitChannel(1, 2000);
		release(right + RunSurfaceView.wr, y);
		drag(right, y, right, y - RunSurfaceView.hr);
		awaitChannel(3, 2000);
		release(right, y - RunSurfaceView.hr);
		// After release, channel 4 returns to 1500 while channel 3, at index 2, stays at 2000.
		awaitChannel(4, 1500);
		assertEquals(2000, standIn.rcOverride[2]);
		stickMode(2, false);
		drag(right, y, right + RunSurfaceView.wr, y);
		// In mode 2 the same right-stick drag moves channel 4 instead of channel 1, so the mode
		// changes which stick drives which channel.
		awaitChannel(4, 2000);
	}

	@Test
	public void tiltDrivesPitchAndRollFromTheStartAndMovesTheSensorStick() throws Exception {
		// mode 1 with the tilt control on is how the app starts
		tilt(-9.8f, 0, 9.8f);
		// A full tilt of -9.8 on x drives channel 2, and on y drives channel 1. In int arithmetic
		// 1333 * 500 / 1600 is 666500 / 1600 = 416, so the expected value is 1500 - 416 = 1084.
		awaitChannel(2, 1500 - 1333 * 500 / 1600);
		tilt(0, -9.8f, 9.8f);
		awaitChannel(1, 1500 - 1333 * 500 / 1600);
		stickMode(2, true);
		float before = RunSurfaceView.lefty;
		tilt(-9.8f, 0, 9.8f);
		// In mode 2 with the tilt control on, tilting also moves the drawn sensor stick through
		// lefty.
		assertTrue(RunSurfaceView.lefty != before);
	}

	@Test
	public void theArrowsAndGimbalSlidersOverTheControlBarMoveTheCameraChannels() throws Exception {
		int mapType = FlightOperationFragment.map_modes;
		// The tap goes through the window, so a change of map_modes shows the touch passed the
		// overlay to the control bar.
		tap(flight.findViewById(R.id.map_types_op));
		assertTrue(FlightOperationFragment.map_modes != mapType);
		// A tap just inside the right tab unfolds the overlay and sets showFlag.
		tap(CameraSurfaceView.sliding_right_left + 5, CameraSurfaceView.sliding_right_hh + 5);
		assertTrue(CameraSurfaceView.showFlag);
		// each arrow where it is drawn, over the control bar
		int y = CameraSurfaceView.cu0 + CameraSurfaceView.camera_h / 2, w = CameraSurfaceView.camera_w;
		tap(5 + w / 2, y);
		// Each arrow tap moves its channel by 4: the first arrow takes channel 9 from 1500 to 1504
		// and the one at down_l brings it back. The arrows at left_l and at screenWidth - w - 10
		// do the same for channel 10.
		awaitChannel(9, 1504);
		tap(CameraSurfaceView.down_l + w / 2, y);
		awaitChannel(9, 1500);
		tap(CameraSurfaceView.left_l + w / 2, y);
		awaitChannel(10, 1504);
		tap(CameraSurfaceView.screenWidth - w - 10 + w / 2, y);
		awaitChannel(10, 1500);
		assertFalse(flight.isFinishing());
		// where the overlay draws no control, the control bar still takes the touch
		mapType = FlightOperationFragment.map_modes;
		tap(flight.findViewById(R.id.map_types_op));
		assertTrue(FlightOperationFragment.map_modes != mapType);
		// cradle_on shows the gimbal sliders. Dragging from cr leftwards by the full ww1 on the
		// row yr0, in two moves, takes channel 10 to 2000.
		flight.findViewById(R.id.cradle_on).performClick();
		touch(MotionEvent.ACTION_DOWN, CameraSurfaceView.cr, CameraSurfaceView.yr0);
		touch(MotionEvent.ACTION_MOVE, CameraSurfaceView.cr - CameraSurfaceView.ww1 / 2, CameraSurfaceView.yr0);
		touch(MotionEvent.ACTION_MOVE, CameraSurfaceView.cr - CameraSurfaceView.ww1, CameraSurfaceView.yr0);
		awaitChannel(10, 2000);
	}

	@Test
	public void auxButtonsChangeTheirChannelAndAux2OffTurnsTheFenceOff() throws Exception {
		tap(CameraSurfaceView.sliding_right_left + 5, CameraSurfaceView.sliding_right_hh + 5);
		float y = CameraSurfaceView.aux_h + CameraSurfaceView.h2 / 2;
		// The first tap on aux1 sets channel 5 to 1000.
		tap(CameraSurfaceView.aux1_left + 5, y);
		awaitChannel(5, 1000);
		// The first aux2 tap opens a dialog, which is dismissed. The second tap switches aux2 off,
		// and the wait then looks for a ParamSet with FENCE_ENABLE at 0 among the messages the
		// drone received.
		tap(CameraSurfaceView.aux2_left + 5, y);
		ShadowDialog.getLatestDialog().dismiss();
		tap(CameraSurfaceView.aux2_left + 5, y);
		Drive.until("fence off", new Callable<Boolean>() {
			public Boolean call() {
				for (ParamSet set : standIn.received(ParamSet.class))
					if (set.paramId().equals("FENCE_ENABLE") && set.paramValue() == 0)
						return true;
				return false;
			}
		});
	}

	@Test
	public void aLongPressTogglesTheSticksAndTheTabsFoldTheOverlay() throws Exception {
		// Holding a point for a second and lifting toggles the sticks, hiding layout_runSurface as
		// INVISIBLE.
		touch(MotionEvent.ACTION_DOWN, 300, 100);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		touch(MotionEvent.ACTION_UP, 300, 100);
		assertEquals(View.INVISIBLE, FlightActivity.layout_runSurface.getVisibility());
		tap(CameraSurfaceView.sliding_right_left + 5, CameraSurfaceView.sliding_right_hh + 5);
		assertEquals(View.GONE, FlightActivity.show_image_info.getVisibility());
		// The right tab hides show_image_info, and a tap just inside the left tab at x 5 shows it
		// again.
		tap(5, CameraSurfaceView.sliding_hh + 5);
		assertEquals(View.VISIBLE, FlightActivity.show_image_info.getVisibility());
	}
}

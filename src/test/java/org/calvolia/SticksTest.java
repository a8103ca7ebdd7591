package org.calvolia;

import static org.junit.Assert.assertEquals;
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
import org.calvolia.games.set.CameraSurfaceView;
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
	private long time;

	@Before
	public void open() throws Exception {
		// each test is a new run of the app, whose overlay starts folded with the aux switches off
		CameraSurfaceView.showFlag = false;
		CameraSurfaceView.aux1Flag = CameraSurfaceView.aux2Flag = false;
		CameraSurfaceView.aux1CQty = CameraSurfaceView.aux2CQty = 1600;
		ConfigurationFragment.cradle_onv = false;
		sensors = (SensorManager) GcsApp.context.getSystemService(Context.SENSOR_SERVICE);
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

	/** A touch at a point of the screen. */
	private void touch(View view, int action, float x, float y) {
		time += 20;
		view.dispatchTouchEvent(MotionEvent.obtain(0, time, action, x, y, 0));
	}

	private void drag(float fromX, float fromY, float toX, float toY) {
		View sticks = flight.findViewById(R.id.myRunSurfaceView);
		touch(sticks, MotionEvent.ACTION_DOWN, fromX, fromY);
		touch(sticks, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2);
		touch(sticks, MotionEvent.ACTION_MOVE, toX, toY);
	}

	private void release(float x, float y) {
		touch(flight.findViewById(R.id.myRunSurfaceView), MotionEvent.ACTION_UP, x, y);
	}

	private void tapOverlay(float x, float y) {
		View overlay = flight.findViewById(R.id.myCameraSurfaceView);
		touch(overlay, MotionEvent.ACTION_DOWN, x, y);
		touch(overlay, MotionEvent.ACTION_UP, x, y);
	}

	private void awaitChannel(final int channel, final int pwm) throws Exception {
		Drive.until("channel " + channel + " at " + pwm, new Callable<Boolean>() {
			public Boolean call() {
				return standIn.rcOverride != null && standIn.rcOverride[channel - 1] == pwm;
			}
		});
	}

	/** Chooses the stick mode and the tilt control on the configuration panel. */
	private void stickMode(int mode, boolean tilt) {
		View panel = FlightActivity.configurationFragment.getView();
		panel.findViewById(new int[] { R.id.mode1_set, R.id.mode2_set, R.id.mode3_set, R.id.mode4_set }[mode - 1])
				.performClick();
		if (RunSurfaceView.sensorOn != tilt)
			panel.findViewById(R.id.gs_gravity).performClick();
		assertEquals(mode, RunSurfaceView.mode);
	}

	@Test
	public void dragsOnTheSticksReachTheDroneInTwoModes() throws Exception {
		stickMode(1, false);
		float left = RunSurfaceView.xl, right = RunSurfaceView.xr, y = RunSurfaceView.yl + RunSurfaceView.vel;
		drag(left, y, left - RunSurfaceView.wr, y);
		awaitChannel(4, 2000);
		release(left - RunSurfaceView.wr, y);
		drag(right, y, right, y - RunSurfaceView.hr);
		awaitChannel(3, 2000);
		release(right, y - RunSurfaceView.hr);
		awaitChannel(4, 1500);
		assertEquals(2000, standIn.rcOverride[2]);
		stickMode(2, false);
		drag(right, y, right + RunSurfaceView.wr, y);
		awaitChannel(4, 1000);
	}

	@Test
	public void tiltMovesTheSensorStickAndReachesTheDrone() throws Exception {
		stickMode(2, true);
		float before = RunSurfaceView.lefty;
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] { -9.8f, 0, 9.8f })
				.build());
		awaitChannel(2, 1500 + 1333 * 500 / 1600);
		assertTrue(RunSurfaceView.lefty != before);
	}

	@Test
	public void theGimbalSliderAndArrowsMoveTheCameraChannels() throws Exception {
		tapOverlay(CameraSurfaceView.sliding_right_left + 5, CameraSurfaceView.sliding_right_hh + 5);
		assertTrue(CameraSurfaceView.showFlag);
		tapOverlay(5 + CameraSurfaceView.camera_w / 2, CameraSurfaceView.cu0 + CameraSurfaceView.camera_h / 2);
		awaitChannel(9, 1504);
		flight.findViewById(R.id.cradle_on).performClick();
		View overlay = flight.findViewById(R.id.myCameraSurfaceView);
		touch(overlay, MotionEvent.ACTION_DOWN, CameraSurfaceView.cr, CameraSurfaceView.yr0);
		touch(overlay, MotionEvent.ACTION_MOVE, CameraSurfaceView.cr - CameraSurfaceView.ww1 / 2, CameraSurfaceView.yr0);
		touch(overlay, MotionEvent.ACTION_MOVE, CameraSurfaceView.cr - CameraSurfaceView.ww1, CameraSurfaceView.yr0);
		awaitChannel(10, 2000);
	}

	@Test
	public void auxButtonsChangeTheirChannelAndAux2OffTurnsTheFenceOff() throws Exception {
		tapOverlay(CameraSurfaceView.sliding_right_left + 5, CameraSurfaceView.sliding_right_hh + 5);
		float y = CameraSurfaceView.aux_h + CameraSurfaceView.h2 / 2;
		tapOverlay(CameraSurfaceView.aux1_left + 5, y);
		awaitChannel(5, 1000);
		tapOverlay(CameraSurfaceView.aux2_left + 5, y);
		ShadowDialog.getLatestDialog().dismiss();
		tapOverlay(CameraSurfaceView.aux2_left + 5, y);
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
		View overlay = flight.findViewById(R.id.myCameraSurfaceView);
		touch(overlay, MotionEvent.ACTION_DOWN, 300, 100);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		touch(overlay, MotionEvent.ACTION_UP, 300, 100);
		assertEquals(View.INVISIBLE, FlightActivity.layout_runSurface.getVisibility());
		tapOverlay(CameraSurfaceView.sliding_right_left + 5, CameraSurfaceView.sliding_right_hh + 5);
		assertEquals(View.GONE, FlightActivity.show_image_info.getVisibility());
		tapOverlay(5, CameraSurfaceView.sliding_hh + 5);
		assertEquals(View.VISIBLE, FlightActivity.show_image_info.getVisibility());
	}
}

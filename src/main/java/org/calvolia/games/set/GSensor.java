/*
 * Reads the accelerometer, turns two tilt angles into stick values from -1600 to 1600, and stores
 * them in static fields. When RunSurfaceView.mode is 4 or 2, it also moves the right or left
 * on-screen stick to match and asks for a redraw. It then calls FlightActivity.getValue unless a
 * transfer is under way. The constructor must run first to set up the static manager, sensor and
 * listener. GSensorRegister and GSensorUnRegister attach and detach the listener, and the listener
 * does nothing while onOff is false.
 */
package org.calvolia.games.set;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import org.calvolia.activitys.FlightActivity;

public class GSensor {

	   /**
	    * When true, the next event in stick mode recomputes radiusSquared.
	    */
	   public static boolean sensorFlag = true;
	   public static final float PI = 3.1415927F;
	   public static final short BASEMAX = 1600;
	   public static final short BASEVALUE = 0;
	   static SensorEventListener sensorListener;
	   static SensorManager sensorManager;
	   static Sensor asensor;
	   static boolean available = false;
	   static float[] accelValues = new float[3];
	   /**
	    * Latest stick values after the optional axis swap.
	    */
	   public static short elevQty0,aileQty0;
	   public static boolean onOff = false;
	   public static boolean reverseFlag = false;


	public GSensor(Context context){

			sensorManager = (SensorManager)
					context.getSystemService(Context.SENSOR_SERVICE);
			asensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			available = false;
			if (asensor != null) {
				available = true;
			}
				sensorListener = new SensorEventListener() {
					@Override
					public void onSensorChanged(SensorEvent event) {
						if (!onOff){
							return;
						}

						System.arraycopy(event.values, 0, accelValues, 0, 3);

						// Tilt in degrees from the x and z readings. Equal x and z give 45.
						float a = (float) Math.atan2(accelValues[0], (accelValues[2]))
								* 180 / PI;
						float b = (float) Math.atan2(accelValues[1], (accelValues[2]))
								* 180 / PI;
						short elevQty = 0, aileQty = 0;
						// Tilt within ±5 degrees is a dead zone. Between 5 and 60 degrees the
						// value is -1600*a/54, clamped, so a = 27 gives -800 and a = 60 gives
						// -1777, clamped to -1600.
						if (a > 5.0F && a <= 60.0F
								|| a >= -60.0F
								&& a < -5.0F) {
							elevQty = (short) (BASEVALUE - BASEMAX * a
									/ 54.0F);
							elevQty = elevQty > BASEMAX ? BASEMAX
									: elevQty;
							elevQty = elevQty < -BASEMAX ? -BASEMAX
									: elevQty;
						} else if (a < -60.0F) {
							elevQty = BASEMAX;
						} else if (a > 60.0F) {
							elevQty = -BASEMAX;
						} else if (a <= 5.0F && a >= -5.0F) {
							elevQty = BASEVALUE;
						}
						if (b > 5.0F && b <= 60.0F
								|| b >= -60.0F
								&& b < -5.0F) {
							aileQty = (short) (BASEVALUE - BASEMAX * b
									/ 54.0F);
							aileQty = aileQty > BASEMAX ? BASEMAX
									: aileQty;
							aileQty = aileQty < -BASEMAX ? -BASEMAX
									: aileQty;
						} else if (b < -60.0F) {
							aileQty = BASEMAX;
						} else if (b > 60.0F) {
							aileQty = -BASEMAX;
						} else if (b <= 5.0F && b >= -5.0F) {
							aileQty = BASEVALUE;
						}
						// Swapping the axes also negates elevation. For example, elev 800 and aile
						// -400 become elevQty0 -400 and aileQty0 -800.
						if (!reverseFlag) {
							elevQty0 = elevQty;
							aileQty0 = aileQty;
						}else{
							elevQty0 = aileQty;
							aileQty0 = (short) (BASEVALUE - elevQty);
						}

						if (RunSurfaceView.mode == 4
								|| RunSurfaceView.mode == 2) {
							// Computed once per registration, because GSensorRegister resets
							// sensorFlag.
							if (sensorFlag) {
								sensorFlag = false;
								radiusSquared = (RunSurfaceView.r0 - RunSurfaceView.r1)
										* (RunSurfaceView.r0 - RunSurfaceView.r1);
							}
							if (RunSurfaceView.mode == 4) {
								// Full scale puts the knob r0 from the centre, on the opposite
								// side. For example, aileQty -800 gives rightx = xr + r0/2.
								RunSurfaceView.rightx = RunSurfaceView.xr
										- RunSurfaceView.r0 * aileQty
										/ BASEMAX;
								RunSurfaceView.righty = RunSurfaceView.yr
										- RunSurfaceView.r0 * elevQty
										/ BASEMAX;

								// distance2center

								dx = (int) (RunSurfaceView.rightx - RunSurfaceView.xr);
								dy = (int) (RunSurfaceView.righty - RunSurfaceView.yr);
								// Comparing squared distances avoids a square root; the flag is
								// set once the knob reaches radius r0 - r1.
								if ((dx * dx + dy * dy) >= radiusSquared) {
									RunSurfaceView.ballrCFlag = true;
								} else {
									RunSurfaceView.ballrCFlag = false;
								}

								RunSurfaceView.ballrDFlag = true;
								RunSurfaceView.ballrUFlag = false;
								RunSurfaceView.rightflag = false;
								RunSurfaceView.runSurfaceView.invalidate();
							} else if (RunSurfaceView.mode == 2) {
								RunSurfaceView.leftx = RunSurfaceView.xl
										- RunSurfaceView.r0 * aileQty
										/ BASEMAX;
								RunSurfaceView.lefty = RunSurfaceView.yl
										- RunSurfaceView.r0 * elevQty
										/ BASEMAX;

								// distance2center

								dx = (int) (RunSurfaceView.leftx - RunSurfaceView.xl);
								dy = (int) (RunSurfaceView.lefty - RunSurfaceView.yl);
								if ((dx * dx + dy * dy) >= radiusSquared) {
									RunSurfaceView.balllCFlag = true;
								} else {
									RunSurfaceView.balllCFlag = false;
								}

								RunSurfaceView.balllDFlag = true;
								RunSurfaceView.balllUFlag = false;
								RunSurfaceView.leftflag = false;
								RunSurfaceView.runSurfaceView.invalidate();
							}
						}
						// During a transfer the stick values still update but are not passed on.
						if (FlightActivity.transferring){
							return;
						}
						FlightActivity.getValue();
					}

					@Override
					public void onAccuracyChanged(
							Sensor sensor,
							int accuracy) {

					}
				};

		}

	/**
	 * Registration happens only when an accelerometer exists. Resetting sensorFlag forces
	 * radiusSquared to be recomputed.
	 */
	public void GSensorRegister() {
		if (available) {
			sensorManager.registerListener(sensorListener, asensor,
					SensorManager.SENSOR_DELAY_GAME);
		}
		sensorFlag = true;
	}

	public void GSensorUnRegister() {
		if (available) {
			sensorManager.unregisterListener(sensorListener, asensor);
		}
	}


	/**
	 * Used by the listener. Because the static listener is built in the constructor, it uses the
	 * fields of the most recently constructed instance.
	 */
	int dx,dy,radiusSquared;

}

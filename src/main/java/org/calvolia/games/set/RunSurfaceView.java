/*
 * Draws two on-screen joysticks and turns multi-touch gestures on them into four stick values,
 * elevQty, aileQty, throQty and ruddQty, which the touch code keeps within -1600..1600. init()
 * sizes both pads from the screen and must run after a view has been constructed, because it calls
 * the gesture detector that the constructor creates. The GestureListener callbacks onDown,
 * onScroll and onUp shift each touch into the pad frame, pick the axes a pad drives from mode,
 * leftOn and sensorOn, then write the values and the knob flags and invalidate. onDraw reads those
 * flags to place each knob. All state is static, so every instance and every outside caller shares
 * one set of sticks.
 */
package org.calvolia.games.set;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import org.calvolia.R;
import org.calvolia.activitys.FlightActivity;
import org.calvolia.drone.variables.State;
import org.calvolia.fragments.ConfigurationFragment;
import org.calvolia.games.MultiTouchGestureDetector;
import org.calvolia.games.MultiTouchGestureDetector.EventInfo;
import org.calvolia.games.MultiTouchGestureDetector.MultiMotionEvent;
import org.calvolia.games.MultiTouchGestureDetector.MultiTouchGestureListener;

/**
 * Static fields hold all stick state, so the gesture listener, the drawing code and callers
 * elsewhere read and write the same values.
 */
public class RunSurfaceView extends SurfaceView implements
		SurfaceHolder.Callback, View.OnTouchListener {

	public static Context context;
	/**
	 * Last constructed view. The listener invalidates through it, so a view must exist before any
	 * gesture arrives.
	 */
	public static RunSurfaceView runSurfaceView;
	public static Point xy;
	/**
	 * Knob state per pad. A DFlag means a finger holds the knob and it is drawn at the touch
	 * point, and a UFlag means it is drawn at its rest place. A CFlag means the touch lies outside
	 * the inner square, so the knob is pinned to the rim. leftflag and rightflag mean the throttle
	 * knob was released but keeps its last drawn height.
	 */
	public static boolean leftflag = false, rightflag = false,
			balllCFlag = false, ballrCFlag = false,
			balllDFlag = false, ballrDFlag = false, balllUFlag = true,
			ballrUFlag = true;
	/**
	 * Stick outputs. Throttle and the aux values start at the minimum, the other axes at centre.
	 * The touch mapping gives negative values right of centre and below centre.
	 */
	public static short elevQty = 0, aileQty = 0, throQty = -1600,
			ruddQty = 0, aux1IDec = -1600, aux2IDec = -1600;
	public static SurfaceHolder holder;
	/**
	 * Touch targets are in the shifted pad frame. circlexl/circleyl and circlexr/circleyr keep
	 * each knob's last drawn centre, so a released throttle knob can stay at its height.
	 * circlex/circley receive the output of getXY.
	 */
	public static float leftx, lefty, circlex, circley, circlexl, circleyl,
			circlexr, circleyr, rightx, righty;
	public static Paint paint, p ,p1;
	public static Bitmap ballbackbmp, ballbmp;
	public static int screenHeight, screenWidth;
	/**
	 * Pad geometry set by init(). xl,yl and xr,yr are the pad centres and hh is the scaled pad
	 * height. ww0/hh0 is the half-size of the square that accepts touches, wr/hr is the knob
	 * travel from centre, and vel is subtracted from every touch y.
	 */
	public static int make, xhalf, yhalf, xl, yl, xr, yr, vel0, vel, ww0, hh0, hh,
			hr, wr, bmpWidth, bmpHeight;
	public static float scale;
	/**
	 * r0 and r are the pad radius and r1 the knob radius. h1 is the distance onScroll's re-arm
	 * test compares against.
	 */
	public static int r0, r, r1, w1, h1, w2, h2;
	/**
	 * Stick layout 1 to 4. Modes 1 and 2 put throttle on the right pad, modes 3 and 4 on the left
	 * (leftOn true).
	 */
	public static int mode = 1;
	/**
	 * True when the next onScroll should record a new drag start point. onUp sets it back to true.
	 */
	public static boolean scrollFlag = true;
	public static Matrix matrix = new Matrix();
	/**
	 * Dead-zone half-width in pixels around each centre. A touch within it leaves that axis value
	 * as it was.
	 */
	public static int interval = 0;
	/**
	 * When true, the next leftN/rightN call rebuilds its label paths from the current centres, and
	 * the flag is then cleared.
	 */
	public static boolean leftUL=true,rightUR=true;
	/**
	 * True while a drag owns the left or right pad, so the entry steps in onScroll run only once
	 * per drag.
	 */
	public static boolean lefth=false,righth=false;
	/**
	 * True when throttle is on the left pad (modes 3 and 4). update() and leftRFunc() recompute it
	 * from mode.
	 */
	public static boolean leftOn=false;
	/**
	 * Sensor mode, switched through setSensorOn. While it is true, touch code skips the elevator
	 * and aileron axes and does not move a knob whose two axes are both skipped.
	 */
	public static boolean sensorOn = true;

	public static boolean stabilizeFlag = false;

	/**
	 * Label paths. The vertical lines rise from each centre and carry the vertical-axis name. The
	 * horizontal lines run from the left rim to the centre and carry the horizontal-axis name.
	 */
	public static Path leftU, leftL, rightU, rightR;
	static GestureListener mListener;
	static MultiTouchGestureDetector mGesture;
	public float x, y, scr_x0, scr_y0;

	/**
	 * Returns the bitmap scaled by the same filtered factor on both axes and records the source
	 * size in bmpWidth/bmpHeight. For example, a 400 px wide image at scale 1.62 comes back about
	 * 648 px wide.
	 */
	public static Bitmap ToFit(Bitmap bitmap, float scale) {
		bmpWidth = bitmap.getWidth();
		bmpHeight = bitmap.getHeight();
		matrix.reset();
		matrix.setScale(scale, scale);
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, bmpWidth, bmpHeight, matrix,
				true);
		return bitmap;
	}

	/**
	 * Needs FlightActivity's screen size and resources, and a constructed view for mGesture. It
	 * loads both bitmaps, then derives every pad size from the scaled pad image.
	 */
	public static void init() {
		screenWidth = FlightActivity.screenWidth;
		screenHeight = FlightActivity.screenHeight;

		ballbackbmp = BitmapFactory.decodeResource(FlightActivity.resources,
				R.drawable.globe);

		ballbmp = BitmapFactory.decodeResource(FlightActivity.resources,
				R.drawable.stick);

		xhalf = screenWidth / 2;
		yhalf = screenHeight / 2;
		// First guess makes the pad radius 30% of screen height. For example, 1080 px gives xl =
		// 324, so the pad is 648 px across.
		xl = (int) (screenHeight * 3.0f / 10.0f);
		yl = screenHeight - xl;
		xr = screenWidth - xl;
		yr = yl;
		// scale fits the pad bitmap to 2*xl wide. The same factor sizes the label text and make.
		scale = xl * 2.0f / ballbackbmp.getWidth();
		ballbackbmp = ToFit(ballbackbmp, scale);
		// Centres are recomputed from the real scaled width plus a 5 px margin, so both pads sit
		// at the top corners with centre y equal to the radius. For example, 648 px gives xl = yl
		// = 329, and xr = 1920 - 329 - 5 = 1586 on a 1920 px wide screen.
		xl = ballbackbmp.getWidth() / 2 + 5;
		hh= ballbackbmp.getHeight();
		yl = xl;
		xr = screenWidth - xl - 5;
		yr = yl;
		r0 = ballbackbmp.getWidth() / 2;
		// The knob bitmap is not scaled, so r1 comes from its own width. interval is a quarter of
		// the knob radius; for example, r1 = 50 gives interval = 12.
		r1 = ballbmp.getWidth() / 2;
		r = r0;
		interval = r1 / 4;
		make = (int) (5 * scale);
		// vel is the height left below two pad diameters, for example 1080 - 658 = 422. The touch
		// handlers subtract it from every y before comparing with the centres.
		vel = screenHeight - xl * 2;
		vel0 = xl * 2;

		// A touch counts for a pad within ww0/hh0 of its centre, a little less than the pad
		// radius. wr/hr is how far the knob centre may travel, for example 324 - 50 = 274, and it
		// is also the full-scale distance of the axis mapping.
		ww0 = r - make;
		hh0 = r - make;
		wr = r0 - r1;
		hr = r0 - r1;

		// mGesture is created only in the constructors, so init() cannot come first.
		mGesture.init(context);

		paint = new Paint();
		paint.setColor(Color.GRAY);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setFakeBoldText(true);
		paint.setTextSize(10 * scale);

		// p is the label style that leftN and rightN draw with.
		p = new Paint();
		p.setColor(0xffff8c00 );
		p.setAntiAlias(true);
		p.setStyle(Style.FILL);
		p.setFakeBoldText(true);
		p.setTextSize(10*scale);
		
		p1 = new Paint();
		p1.setColor(0xffff8c00 );
		p1.setAntiAlias(true);
		p1.setStyle(Style.FILL);
		p1.setFakeBoldText(true);
		p1.setTextSize(10*scale);

		leftU = new Path();
		leftL = new Path();
		rightU = new Path();
		rightR = new Path();
	}

	/**
	 * Sums each character's width rounded up, so the result can exceed the plain measured width.
	 * Null or empty text gives 0. For example, widths 5.2 and 6.0 give 6 + 6 = 12.
	 */
	public static int getTextWidth(Paint paint, String str) {
		int iRet = 0;
		if (str != null && str.length() > 0) {
			int len = str.length();
			float[] widths = new float[len];
			paint.getTextWidths(str, widths);
			for (int j = 0; j < len; j++) {
				iRet += (int) Math.ceil(widths[j]);
			}
		}
		return iRet;
	}

	/**
	 * Recomputes leftOn from mode and clamps elevator, rudder and aileron to ±1600. Throttle is
	 * left as it is.
	 */
	public void update() {
		if (mode==1||mode==2){
			leftOn=false;
		}
		else{
			leftOn=true;
		}
		if (elevQty >= 1600)
			elevQty = 1600;
		if (elevQty <= -1600)
			elevQty = -1600;
		if (ruddQty >= 1600)
			ruddQty = 1600;
		if (ruddQty <= -1600)
			ruddQty = -1600;
		if (aileQty >= 1600)
			aileQty = 1600;
		if (aileQty <= -1600)
			aileQty = -1600;
	}
	
	// Swaps the state of the left and right sticks.
	public void locations()
	{
		// Positions and all four flag pairs move together, so a held throttle height and the
		// knob's drawing state follow the stick role to the other pad. Touch targets and axis
		// values stay put.
		float tempx = circlexl;
		float tempy = circleyl;
		circlexl = circlexr;
		circleyl = circleyr;
		circlexr = tempx;
		circleyr = tempy;
		boolean temp = balllCFlag;
		balllCFlag = ballrCFlag;
		ballrCFlag = temp;
		temp = balllDFlag;
		balllDFlag = ballrDFlag;
		ballrDFlag = temp;
		temp = balllUFlag;
		balllUFlag = ballrUFlag;
		ballrUFlag = temp;
		temp = leftflag;
		leftflag = rightflag;
		rightflag = temp;
	}

	/**
	 * Stores the view and its context in the statics, creates the listener and detector, and
	 * routes touches through onTouch. init() must still run before the first draw.
	 */
	public RunSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		RunSurfaceView.context = context;
		holder = getHolder();
		holder.addCallback(this);
		mListener = new GestureListener();
		mGesture = new MultiTouchGestureDetector(context, mListener);

		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		setOnTouchListener(this);
		setLongClickable(true);
		setBackgroundColor(android.R.color.holo_green_light);
		runSurfaceView = this;
		// Forces software rendering for this view.
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);

	}

	public RunSurfaceView(Context context) {
		super(context);
		RunSurfaceView.context = context;
		holder = getHolder();
		holder.addCallback(this);
		mListener = new GestureListener();
		mGesture = new MultiTouchGestureDetector(context, mListener);
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		setOnTouchListener(this);
		setLongClickable(true);
		setBackgroundColor(android.R.color.holo_green_light);
		runSurfaceView = this;
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	/**
	 * Receives per-pointer events from MultiTouchGestureDetector. Each pointer id has an EventInfo
	 * whose down event records whether that finger owns the left or right pad.
	 */
	public class GestureListener implements MultiTouchGestureListener {

		@Override
		public boolean onDown(MultiMotionEvent e) {
			if (!FlightActivity.flytoFlag) {
				// y is shifted by vel into the pad frame. x1/y1 and x2/y2 are offsets from the
				// left and right centres, positive to the right and downward.
				y = e.getY() - vel;
				x = e.getX();
				float x1 = x - xl;
				float y1 = y - yl;
				float x2 = x - xr;
				float y2 = y - yr;

				// A touch inside the left square claims this pointer for the left pad. The knob
				// target moves unless sensor mode is on in mode 2, where both of its axes are
				// skipped.
				if (x >= xl - ww0 && x <= xl + ww0 && y >= yl - hh0
						&& y <= yl + hh0) {
						
                    EventInfo info =mGesture.sEventInfos.get(e.getId());
            		info.mCurrentDownEvent.left = true;
					leftflag = false;
					balllDFlag = true;
					balllUFlag = false;
					if (!sensorOn) {
						leftx = x;
						lefty = y;
					}
					else{ if(mode!=2)
						 {leftx = x;
						lefty = y;}
						}
					float depth;
					// Inside the inner square the knob follows the finger. Outside it, balllCFlag
					// makes onDraw pin the knob to the rim at the same angle.
					if ((Math.abs(x - xl) < wr)
							&& (Math.abs(y - yl) < hr)) {

						balllCFlag = false;
					} else {

						balllCFlag = true;
					}
					// Throttle on the left. Mode 3 pairs it with aileron, which is skipped in
					// sensor mode, and mode 4 pairs it with rudder.
					if (leftOn)
					{
						if (mode == 3) {

							if (!sensorOn) {
								if (Math.abs(x - xl) > interval) {
									// Value = (interval - offset) * 1600 / (wr - interval), so
									// offsets to the right or below give negative values. For
									// example, with interval 12 and wr 274, offset 143 gives -131
									// * 1600 / 262 = -800, and offset 274 gives -1600.
									if (x1 >= interval)
										aileQty = (short) ((-x1 + interval) * 1600.0f / (wr - interval));
									else if (x1 <= -interval)
										aileQty = (short) ((-x1 - interval)
												* 1600.0f / (wr - interval));

									// Offsets beyond wr, up to the square edge ww0, would pass
									// full scale, so the result is capped at ±1600.
									if (aileQty >= 1600)
										aileQty = 1600;
									if ( aileQty <= -1600)
										aileQty = -1600;
								}
							}
							depth = Math.abs(y - yl);
							if (depth > interval) {
								if (y1 >= interval)
									throQty = (short) ((-y1 + interval) * 1600.0f / (hr - interval));
								else if (y1 <= -interval)
									throQty = (short) ((-y1 - interval) * 1600.0f / (hr - interval));

								if (throQty >= 1600)
									throQty = 1600;
								if (throQty <= -1600)
									throQty = -1600;
							}
						}
						 
						else  if (mode == 4) {

							depth = Math.abs(x - xl);
							if (depth > interval) {
								if (x1 >= interval)
									ruddQty = (short) ((-x1 + interval) * 1600.0f / (wr - interval));
								else if (x1 <= -interval)
									ruddQty = (short) ((-x1 - interval) * 1600.0f / (wr - interval));							

								if (ruddQty >= 1600)
									ruddQty = 1600;
								if (ruddQty <= -1600)
									ruddQty = -1600;
							}
							depth = Math.abs(y - yl);
							if (depth > interval) {
								if (y1 >= interval)
									throQty = (short) ((-y1 + interval) * 1600.0f / (hr - interval));
								else if (y1 <= -interval)
									throQty = (short) ((-y1 - interval) * 1600.0f / (hr - interval));
								if (throQty >= 1600)
									throQty = 1600;
								if (throQty <= -1600)
									throQty = -1600;
							}
						}
						
					} 
						else {							
						// Throttle on the right, so the left pad carries elevator, paired with
						// rudder in mode 1 or aileron in mode 2. Elevator and aileron are skipped
						// in sensor mode.
						if (mode == 1) {

							depth = Math.abs(x - xl);
							if (depth > interval) {
								if (x1 >= interval)
									ruddQty = (short) ((-x1 + interval) * 1600.0f / (wr - interval));
								else if (x1 <= -interval)
									ruddQty = (short) ((-x1 - interval) * 1600.0f / (wr - interval));							
								
								if (ruddQty >= 1600)
									ruddQty = 1600;
								if (ruddQty <= -1600)
									ruddQty = -1600;
							}
							if (!sensorOn) {
								depth = Math.abs(y - yl);
								if (depth > interval) {
									if (y1 >= interval)
										elevQty = (short) ((-y1 + interval) * 1600.0f / (hr - interval));
									else if (y1 <= -interval)
										elevQty = (short) ((-y1 - interval) * 1600.0f / (hr - interval));
									if (elevQty >= 1600)
										elevQty = 1600;
									if (elevQty <= -1600)
										elevQty = -1600;
								}
							}
						} else if (mode == 2) {
							if (!sensorOn) {
								depth = Math.abs(x - xl);
								if (depth > interval) {
									if (x1 >= interval)
										aileQty = (short) ((-x1 + interval) * 1600.0f / (wr - interval));
									else if (x1 <= -interval)
										aileQty = (short) ((-x1 - interval) * 1600.0f / (wr - interval));

									if (aileQty >= 1600)
										aileQty = 1600;
									if (aileQty <= -1600)
										aileQty = -1600;
								}
								depth = Math.abs(y - yl);
								if (depth > interval) {
									if (y1 >= interval)
										elevQty = (short) ((-y1 + interval) * 1600.0f / (hr - interval));
									else if (y1 <= -interval)
										elevQty = (short) ((-y1 - interval) * 1600.0f / (hr - interval));
									if (elevQty >= 1600)
										elevQty = 1600;
									if (elevQty <= -1600)
										elevQty = -1600;
								}
							}
						}
					}
				}
					// A separate test, not an else. In sensor mode with mode 4 the right knob
					// target stays put, because both of its axes are skipped.
					if (x >= xr - ww0 && x <= xr + ww0 && y >= yr - hh0
							&& y <= yr + hh0)

					{

	                   	EventInfo info =mGesture.sEventInfos.get(e.getId());

						info.mCurrentDownEvent.right=true;
						rightflag = false;
						ballrDFlag = true;
						ballrUFlag = false;
						if (!sensorOn) {
							rightx = x;
							righty = y;
						}
						else{       if(mode!=4)
						{rightx = x;
							righty = y;}}
	
						float depth;
						if ((Math.abs(x - xr) < wr)
								&& (Math.abs(y - yr) < hr)) {
							
							ballrCFlag = false;
						} else {
							
							ballrCFlag = true;
						}
						
						
						// Throttle on the left, so the right pad drives rudder and elevator in
						// mode 3, or aileron and elevator in mode 4. Mode 4 changes no value in
						// sensor mode.
						if (leftOn)
						{
							if (mode == 3) {

								depth = Math.abs(x - xr);
								if (depth > interval) {
									if (x2 >= interval)
										ruddQty = (short) ((-x2 + interval) * 1600.0f / (wr - interval));
									else if (x2 <= -interval)
										ruddQty = (short) ((-x2 - interval)
												* 1600.0f / (wr - interval));
									if (ruddQty >= 1600)
										ruddQty = 1600;
									if (ruddQty <= -1600)
										ruddQty = -1600;
								}
								if (!sensorOn) {
									depth = Math.abs(y - yr);
									if (depth > interval) {
										if (y2 >= interval)
											elevQty = (short) ((-y2 + interval) * 1600.0f / (hr - interval));
										else if (y2 <= -interval)
											elevQty = (short) ((-y2 - interval)
													* 1600.0f / (hr - interval));
										if (elevQty >= 1600)
											elevQty = 1600;
										if (elevQty <= -1600)
											elevQty = -1600;
									}
								}
							} 
							else  if (mode == 4 && !sensorOn) {

									depth = Math.abs(x - xr);
									if (depth > interval) {
										if (x2 >= interval) {
											aileQty = (short) ((-x2 + interval) * 1600.0f / (wr - interval));

										} else if (x2 <= -interval){
											aileQty = (short) ((-x2 - interval)
													* 1600.0f / (wr - interval));

										}

										if (aileQty >= 1600)
											aileQty = 1600;
										if (aileQty <= -1600)
											aileQty = -1600;
									}
									depth = Math.abs(y - yr);
									if (depth > interval) {
										if (y2 >= interval)
											elevQty = (short) ((-y2 + interval) * 1600.0f / (hr - interval));
										else if (y2 <= -interval)
											elevQty= (short) ((-y2 - interval)
													* 1600.0f / (hr - interval));
										if (elevQty >= 1600)
											elevQty = 1600;
										if (elevQty <= -1600)
											elevQty = -1600;
									}
							}
							
							
						} 
						else {
							
							
							// Throttle on the right pad. Mode 1 pairs it with aileron, which is
							// skipped in sensor mode, and mode 2 pairs it with rudder.
							if (mode == 1) {
								if (!sensorOn) {
									depth = Math.abs(x - xr);
									if (depth > interval) {
										if (x2 >= interval)
											aileQty = (short) ((-x2 + interval) * 1600.0f / (wr - interval));
										else if (x2 <= -interval)
											aileQty = (short) ((-x2 - interval)
													* 1600.0f / (wr - interval));
										if (aileQty >= 1600)
											aileQty = 1600;
										if (aileQty <= -1600)
											aileQty = -1600;
									}
								}
								depth = Math.abs(y - yr);
								if (depth > interval) {
									if (y2 >= interval)
										throQty = (short) ((-y2 + interval) * 1600.0f / (hr - interval));
									else if (y2 <= -interval)
										throQty = (short) ((-y2 - interval)
												* 1600.0f / (hr - interval));

									if (throQty >= 1600)
										throQty = 1600;
									if (throQty <= -1600)
										throQty = -1600;
								}
							} else if (mode == 2) {

								depth = Math.abs(x - xr);
								if (depth > interval) {
									if (x2 >= interval)
										ruddQty = (short) ((-x2 + interval) * 1600.0f / (wr - interval));
									else if (x2 <= -interval)
										ruddQty = (short) ((-x2 - interval)
												* 1600.0f / (wr - interval));
									if (ruddQty >= 1600)
										ruddQty = 1600;
									if (ruddQty <= -1600)
										ruddQty = -1600;
								}
								depth = Math.abs(y - yr);
								if (depth > interval) {
									if (y2 >= interval)
										throQty = (short) ((-y2 + interval) * 1600.0f / (hr - interval));
									else if (y2 <= -interval)
										throQty = (short) ((-y2 - interval)
												* 1600.0f / (hr - interval));

									if (throQty >= 1600)
										throQty = 1600;
									if (throQty <= -1600)
										throQty = -1600;
								}
							}
						}
					}
				
				// Redraws, and when vibration is enabled in the configuration, vibrates for 100 ms
				// as touch feedback.
				runSurfaceView.invalidate();
				if (ConfigurationFragment.vibratorFlag)ConfigurationFragment.vibrator.vibrate(100);
			}
			return true;
		}

		@Override
		public boolean onShowPress(MultiMotionEvent e) {
			return true;
		}

		@Override
		public boolean onSingleTapUp(MultiMotionEvent e) {
			return true;
		}

		@Override
		public boolean onUp(MultiMotionEvent e) {
			x = e.getX();
			y = e.getY() - vel;
			scrollFlag = true;
         	// When no EventInfo exists for this id, neither pad is released.
         	EventInfo info =mGesture.sEventInfos.get(e.getId());
            if (info!=null){
                if (info.mCurrentDownEvent.left){
                	info.mCurrentDownEvent.left = false;
                	lefth=false;
                	  // On the throttle pad, only the horizontal axis is zeroed, and leftflag
                	  // makes onDraw put the knob on the centre line at its last height. A pad
                	  // without throttle returns its knob to the rest place.
                	  if (leftOn) {
                          if (mode == 3) {
 							if (!sensorOn) {
 								aileQty = 0;
 							}
 						} else if (mode == 4) {
 							ruddQty = 0;
 						}      	
                          leftflag= true;
                	  }
                	  else {
        					if (mode == 1)
        					{
        						if (!sensorOn) {
        							elevQty = 0;
        						}
        						ruddQty = 0;
        					} 
        					else if (mode == 2) {
        						if (!sensorOn) {
        							elevQty = 0;
        							aileQty = 0;
        						}
        						
        						
        					} 
     							
                		  balllDFlag = false;
                		  balllUFlag = true;
                	  }
                }
                
                if (info.mCurrentDownEvent.right){
                	info.mCurrentDownEvent.right = false;
                	righth=false;
                	 // On the right, a pad without throttle returns to rest. In modes 1 and 2,
                	 // where it carries throttle, rightflag keeps its height as on the left.
                	 if (leftOn) {
         				if (mode == 3) {
         					if (!sensorOn) {
         						elevQty = 0;
         					}
         					ruddQty = 0;
         				} else if (mode == 4) 
         				{	if (!sensorOn) {
 						elevQty = 0;
 						aileQty = 0;
 					} }

                 		ballrDFlag = false;
                 		ballrUFlag = true;
                	 }
                	 else {
     					if (mode == 1) {

     						if (!sensorOn) {
     							aileQty = 0;
     						}

     					}
     					else if (mode == 2) {

     						ruddQty = 0;

     					} 
     							rightflag = true;
                		
                	}	 
                }
            }

			// On item_no 2 while State.isFlying, every release sets throttle to 0, mid-scale. It
			// also pins the throttle knob at centre height, since yr - wr*0/1600 = yr. Only modes
			// 1 and 4 reposition a knob here.
			if (FlightActivity.item_no == 2 && State.isFlying) {
				
					throQty = 0;

					if (mode == 1)
					{	rightx = xr;
						righty = yr-wr*throQty/1600;
			     		ballrCFlag = false;
				 		ballrDFlag = true;
				 		ballrUFlag = false;
						rightflag = false;
					}
					
					else if (mode == 4)
					{
						leftx = xl;
						lefty = yl-wr*throQty/1600;
						
						balllCFlag = false;
						balllDFlag = true;
						balllUFlag = false;
						leftflag=false;
					}
									
			}
			runSurfaceView.invalidate();
			if (ConfigurationFragment.vibratorFlag)ConfigurationFragment.vibrator.vibrate(100);
			return true;
		}

		@Override
		public boolean onLongPress(MultiMotionEvent e) {
			if (FlightActivity.flytoFlag) 
			{
			}
			return true;

		}

		@Override
		public boolean onFling(MultiMotionEvent e1, MultiMotionEvent e2,
				float velocityX, float velocityY) {
			return true;
		}

		@Override
		public boolean onScroll(MultiMotionEvent e1, MultiMotionEvent e2,
				float distanceX, float distanceY) {
			if (!FlightActivity.flytoFlag) {
				x = e2.getX();
				y = e2.getY() - vel;
				float x1 = x - xl;
				float y1 = y - yl;
				float x2 = x - xr;
				float y2 = y - yr;

				// The first move of a drag records the start point. The flag re-arms when the drag
				// rises by h1 from a start in the top third, or falls by h1 from a start within
				// 2*h1 of the top.
				if (scrollFlag) {
					scr_x0 = x;
					scr_y0 = y;
					scrollFlag = false;
				}
				else if (scr_y0 - y >= h1 && scr_y0 <= screenHeight / 3) {
					scrollFlag = true;
				} else if (y - scr_y0 >= h1 && scr_y0 <= h1 * 2) {
					scrollFlag = true;
				}
				float depth;
				EventInfo info;

				// Uses strict bounds, unlike onDown. e1 is the gesture's down event, so its
				// pointer id names the owning finger, and ownership is taken only on the first
				// entry.
				if (x > xl - ww0 && x < xl + ww0 && y > yl - hh0 && y < yl + hh0)

				{
					if (!lefth){
						info =mGesture.sEventInfos.get(e1.getId());
                		info.mCurrentDownEvent.left = true;
                		leftflag=false;
                		lefth=true;
					}
					balllDFlag = true;
					balllUFlag = false;
					if (!sensorOn) {
						leftx = x;
						lefty = y;
					}
					else if(mode!=2){
						leftx = x;
						lefty = y;}

					
						// In sensor mode with mode 2 the knob does not follow the finger, so
						// balllCFlag keeps its previous value.
						if (mode != 2) {
							if ((Math.abs(x - xl) < wr)
									&& (Math.abs(y - yl) < hr)) {
								balllCFlag = false;
							} else {
								balllCFlag = true;
							}
						} else {
							if (!sensorOn) {
								if ((Math.abs(x - xl) < wr)
										&& (Math.abs(y - yl) < hr)) {
									balllCFlag = false;
								} else {
									balllCFlag = true;
								}
							}
						}
					
					if (leftOn)
					{
						if (mode == 3) {

							if (!sensorOn) {
								if (Math.abs(x - xl) > interval) {
									if (x1 >= interval)
										aileQty = (short) (1600.0f * (-x1 + interval) / (wr - interval));
									else if (x1 <= -interval)
										aileQty = (short) (1600.0f * (-x1 - interval)
												/ (wr - interval));

									if (aileQty >= 1600)
										aileQty = 1600;
									if ( aileQty <= -1600)
										aileQty = -1600;
								}
							}
							depth = Math.abs(y - yl);
							if (depth > interval) {
								if (y1 >= interval)
									throQty = (short) (1600.0f * (-y1 + interval) / (hr - interval));
								else if (y1 <= -interval)
									throQty = (short) (1600.0f * (-y1 - interval) / (hr - interval));

								if (throQty >= 1600)
									throQty = 1600;
								if (throQty <= -1600)
									throQty = -1600;
							}
						}
						 
						else  if (mode == 4) {

							depth = Math.abs(x - xl);
							if (depth > interval) {
								if (x1 >= interval)
									ruddQty = (short) (1600.0f * (-x1 + interval) / (wr - interval));
								else if (x1 <= -interval)
									ruddQty = (short) (1600.0f * (-x1 - interval) / (wr - interval));							

								if (ruddQty >= 1600)
									ruddQty = 1600;
								if (ruddQty <= -1600)
									ruddQty = -1600;
							}
							depth = Math.abs(y - yl);
							if (depth > interval) {
								if (y1 >= interval)
									throQty = (short) (1600.0f * (-y1 + interval) / (hr - interval));
								else if (y1 <= -interval)
									throQty = (short) (1600.0f * (-y1 - interval) / (hr - interval));
								if (throQty >= 1600)
									throQty = 1600;
								if (throQty <= -1600)
									throQty = -1600;
							}
						}
						
					} 
						else {							
						if (mode == 1) {

							depth = Math.abs(x - xl);
							if (depth > interval) {
								if (x1 >= interval)
									ruddQty = (short) (1600.0f * (-x1 + interval) / (wr - interval));
								else if (x1 <= -interval)
									ruddQty = (short) (1600.0f * (-x1 - interval) / (wr - interval));							
								
								if (ruddQty >= 1600)
									ruddQty = 1600;
								if (ruddQty <= -1600)
									ruddQty = -1600;
							}
							if (!sensorOn) {
								depth = Math.abs(y - yl);
								if (depth > interval) {
									if (y1 >= interval)
										elevQty = (short) (1600.0f * (-y1 + interval) / (hr - interval));
									else if (y1 <= -interval)
										elevQty = (short) (1600.0f * (-y1 - interval) / (hr - interval));
									if (elevQty >= 1600)
										elevQty = 1600;
									if (elevQty <= -1600)
										elevQty = -1600;
								}
							}
						} else if (mode == 2) {
							if (!sensorOn) {
								depth = Math.abs(x - xl);
								if (depth > interval) {
									if (x1 >= interval)
										aileQty = (short) (1600.0f * (-x1 + interval) / (wr - interval));
									else if (x1 <= -interval)
										aileQty = (short) (1600.0f * (-x1 - interval) / (wr - interval));

									if (aileQty >= 1600)
										aileQty = 1600;
									if (aileQty <= -1600)
										aileQty = -1600;
								}
								depth = Math.abs(y - yl);
								if (depth > interval) {
									if (y1 >= interval)
										elevQty = (short) (1600.0f * (-y1 + interval) / (hr - interval));
									else if (y1 <= -interval)
										elevQty = (short) (1600.0f * (-y1 - interval) / (hr - interval));
									if (elevQty >= 1600)
										elevQty = 1600;
									if (elevQty <= -1600)
										elevQty = -1600;
								}
							}
						}
					}
								}
					else if (lefth) {
					   info = mGesture.sEventInfos.get(e1.getId());
					
					if (x < xhalf+r1/2)
					{if (info.mCurrentDownEvent.left){
						if (!sensorOn ) {
						leftx = x;
						lefty = y;
						balllCFlag = true;}
						else if(mode!=2 ){
						leftx = x;
						lefty = y;
						balllCFlag = true;
				}
						else{
						    info.mCurrentDownEvent.left = false;
	                		lefth=false;
						}}
				}
					else if (info.mCurrentDownEvent.left){
					if (leftOn) {
						leftx = xl;
						lefty = y;
						balllCFlag = true;

						if (mode == 3) {

							if (!sensorOn) {
								aileQty = 0;
							}
							
						} 
						else  if (mode == 4) {

							ruddQty = 0;
						}
						leftflag=true;
					} 
						else {							
						if (mode == 1) {
							if (!sensorOn) {
								elevQty = 0;
							}
							ruddQty = 0;
							
						} else if (mode == 2) {

							if (!sensorOn) {
								elevQty = 0;
								aileQty = 0;
							}
							
							
						} 
						
   						 balllDFlag = false;
   						 balllUFlag = true;
					}
					
                   info.mCurrentDownEvent.left = false;
                   lefth=false;}
					
					}
			
				
				// Mirrors the left pad. In sensor mode with mode 4 the knob target and ballrCFlag
				// are left unchanged.
				if (x >= xr - ww0 && x <= xr + ww0 && y >= yr - hh0
						&& y <= yr + hh0)

				{if (!righth){
					info = mGesture.sEventInfos.get(e1.getId());
               	info.mCurrentDownEvent.right = true;
					rightflag = false;
					righth=true;}
					ballrDFlag = true;
					ballrUFlag = false;

					if (!sensorOn) {
						rightx = x;
						righty = y;
					}
					else if(mode!=4)
					{rightx = x;
						righty = y;}

		
					
					if (mode != 4) {
						if ((Math.abs(x - xr) < wr)
								&& (Math.abs(y - yr) < hr)) {
							ballrCFlag = false;
						} else {
							ballrCFlag = true;
						}
					} else {
						if (!sensorOn) {
							if ((Math.abs(x - xr) < wr)
									&& (Math.abs(y - yr) < hr)) {
								ballrCFlag = false;
							} else {
								ballrCFlag = true;
							}
						}
					}
					
					if (leftOn)
					{
						if (mode == 3) {

							depth = Math.abs(x - xr);
							if (depth > interval) {
								if (x2 >= interval)
									ruddQty = (short) (1600.0f * (-x2 + interval) / (wr - interval));
								else if (x2 <= -interval)
									ruddQty = (short) (1600.0f * (-x2 - interval)
											/ (wr - interval));
								if (ruddQty >= 1600)
									ruddQty = 1600;
								if (ruddQty <= -1600)
									ruddQty = -1600;
							}
							if (!sensorOn) {
								depth = Math.abs(y - yr);
								if (depth > interval) {
									if (y2 >= interval)
										elevQty = (short) (1600.0f * (-y2 + interval) / (hr - interval));
									else if (y2 <= -interval)
										elevQty = (short) (1600.0f * (-y2 - interval)
												/ (hr - interval));
									if (elevQty >= 1600)
										elevQty = 1600;
									if (elevQty <= -1600)
										elevQty = -1600;
								}
							}
						} 
						else  if (mode == 4) {

							if (!sensorOn) {
								depth = Math.abs(x - xr);
								if (depth > interval) {
									if (x2 >= interval)
										aileQty = (short) (1600.0f * (-x2 + interval) / (wr - interval));
									else if (x2 <= -interval) {
										aileQty = (short) (1600.0f * (-x2 - interval)
												/ (wr - interval));
										
									}

									if (aileQty >= 1600)
										aileQty = 1600;
									if (aileQty <= -1600)
										aileQty = -1600;
								}
							
							depth = Math.abs(y - yr);
							if (depth > interval) {
								if (y2 >= interval)
									elevQty = (short) (1600.0f * (-y2 + interval) / (hr - interval));
								else if (y2 <= -interval)
									elevQty= (short) (1600.0f * (-y2 - interval)/ (hr - interval));
								if (elevQty >= 1600)
									elevQty = 1600;
								if (elevQty <= -1600)
									elevQty = -1600;
							}
							}
						}
						
						
					} 
					else {
						if (mode == 1) {

							if (!sensorOn) {
								depth = Math.abs(x - xr);
								if (depth > interval) {
									if (x2 >= interval)
										aileQty = (short) (1600.0f * (-x2 + interval) / (wr - interval));
									else if (x2 <= -interval)
										aileQty = (short) (1600.0f * (-x2 - interval)
												/ (wr - interval));
									if (aileQty >= 1600)
										aileQty = 1600;
									if (aileQty <= -1600)
										aileQty = -1600;
								}
							}
							depth = Math.abs(y - yr);
							if (depth > interval) {
								if (y2 >= interval)
									throQty = (short) (1600.0f * (-y2 + interval) / (hr - interval));
								else if (y2 <= -interval)
									throQty = (short) (1600.0f * (-y2 - interval)
											/ (hr - interval));

								if (throQty >= 1600)
									throQty = 1600;
								if (throQty <= -1600)
									throQty = -1600;
							}
						} else if (mode == 2) {

							depth = Math.abs(x - xr);
							if (depth > interval) {
								if (x2 >= interval)
									ruddQty = (short) (1600.0f * (-x2 + interval) / (wr - interval));
								else if (x2 <= -interval)
									ruddQty = (short) (1600.0f * (-x2 - interval)
											/ (wr - interval));
								if (ruddQty >= 1600)
									ruddQty = 1600;
								if (ruddQty <= -1600)
									ruddQty = -1600;
							}
							depth = Math.abs(y - yr);
							if (depth > interval) {
								if (y2 >= interval)
									throQty = (short) (1600.0f * (-y2 + interval) / (hr - interval));
								else if (y2 <= -interval)
									throQty = (short) (1600.0f * (-y2 - interval)
											/ (hr - interval));

								if (throQty >= 1600)
									throQty = 1600;
								if (throQty <= -1600)
									throQty = -1600;
							}
						}
					}
				
				
				}
				
				else if (righth) {
					info = mGesture.sEventInfos.get(e1.getId());
					if (x > xhalf - r1/2)
					{if (info.mCurrentDownEvent.right){
					if (!sensorOn ) {
					rightx = x;
					righty = y;
					ballrCFlag = true;}
					else if(mode!=4){
						rightx = x;
						righty = y;
						ballrCFlag = true;
					}
					else{
	                   	info.mCurrentDownEvent.right = false;
	                   	righth=false;}}
				}
					else if (info.mCurrentDownEvent.right){
					if (leftOn) {

						if (mode == 3) {
							if (!sensorOn) {
								elevQty = 0;
								
							}
							ruddQty = 0;
						} else if (mode == 4) {
							if (!sensorOn) {
								elevQty = 0;
								aileQty = 0;
							}
							
						} 
						ballrDFlag = false;
				 		ballrUFlag = true;
						}
					
					else {
						rightx = xr;
						righty = y;
						ballrCFlag = true;

						if (mode == 1) {

							if (!sensorOn) {
								aileQty = 0;
							}

						}
						else if (mode == 2) {

							ruddQty = 0;

						} 
						 rightflag = true;

					}
					info.mCurrentDownEvent.right = false;
					righth=false;
					}
					
				}
				// Runs on every scroll event, so vibration repeats throughout a drag when it is
				// enabled.
				runSurfaceView.invalidate();
				if (ConfigurationFragment.vibratorFlag)ConfigurationFragment.vibrator.vibrate(100);
			}
			return true;
		}

	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {

	}

	/**
	 * Frees both bitmaps and drops paint. The null check makes a second call do nothing, and
	 * init() must run again before the next draw.
	 */
	public static void picRecycle() {
		if (ballbackbmp != null) {
			ballbackbmp.recycle();
			ballbmp.recycle();
			ballbackbmp = null;
			ballbmp = null;
			RunSurfaceView.paint=null;
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int j, int k) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceholder) {

	}

	/**
	 * Angle of (px2,py2) about (px1,py1) in screen coordinates, meant for getXY. acos gives 0..π,
	 * and points above the centre are negated. For example, around (329,329) the point (329,29)
	 * gives acos(0) = π/2, negated to -π/2. Coinciding points divide 0 by 0 and give NaN.
	 */
	public float getRad0(float px1, float py1, float px2, float py2) {
		float x = px2 - px1;
		float y = py1 - py2;
		float xie = (float) Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
		float cosAngle = x / xie;
		float rad = (float) Math.acos(cosAngle);
		if (py2 < py1) {
			rad = -rad;
		}
		return rad;
	}
	
	
	
	/**
	 * Same angle with the sign flipped, so points below the centre are negative. A point straight
	 * above gives +π/2.
	 */
	public float getRad(float px1, float py1, float px2, float py2) {
		float x = px2 - px1;
		float y = py1 - py2;
		float xie = (float) Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
		float cosAngle = x / xie;
		float rad = (float) Math.acos(cosAngle);
		if (py2 > py1) {
			rad = -rad;
		}
		return rad;
	}

	/**
	 * Sets circlex/circley at distance R along rad, with y growing downward. For example, -π/2 and
	 * R = 274 around (329,329) give (329,55), the top of the knob travel.
	 */
	public void getXY(float centerx, float centery, float R, double rad) {
		circlex = centerx + (float) (R * Math.cos(rad));
		circley = centery + (float) (R * Math.sin(rad));
		
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!FlightActivity.flytoFlag) {
			canvas.drawBitmap(ballbackbmp, 5, 10, paint);
			canvas.drawBitmap(ballbackbmp, screenWidth- hh-10, 10,paint);
		}
		if (!FlightActivity.flytoFlag)
			ControlRunning(canvas);
	}

	/**
	 * Places each knob from its flags. A held knob goes to the touch point, or to the rim when
	 * CFlag is set, or to the centre line at its saved height when leftflag/rightflag is set. A
	 * released knob goes to rest. Each block clears the other block's flag, so at most one draws
	 * per side.
	 */
	public void ControlRunning(Canvas canvas) {
		int xx,yy;
		if (balllDFlag) {
			balllUFlag = false;
			leftN(canvas);
			if (!leftflag) {

			if (balllCFlag) {
				double tempRad = getRad0(xl, yl, leftx, lefty);
				// Radius r0 - r1 keeps the whole knob inside the pad, for example 324 - 50 = 274.
				getXY(xl, yl, r0-r1, tempRad);
				xx = (int) circlex;
				yy = (int) circley;
			}
			else
			{
				xx = (int) leftx;
				yy = (int) lefty;
			}
			// Saved so that a later release with leftflag can keep this height.
			circlexl=xx;
			circleyl=yy;
			}
			else
			{
				xx = xl;
				yy = (int) circleyl;
				balllCFlag=false;
			}
			// The bitmap is placed by its top-left corner, hence the -r1 offsets.
			canvas.drawBitmap(ballbmp, xx - r1, yy - r1, paint);
		}
		 
		if (ballrDFlag) {
			ballrUFlag = false;
			rightN(canvas);
			
			
			if (!rightflag) {

			if (ballrCFlag) {
				double tempRad = getRad0(xr, yr, rightx, righty);
				getXY(xr, yr, r0-r1, tempRad);
				xx = (int) circlex;
				yy = (int) circley;
			}
			else
			{
				xx = (int) rightx;
				yy = (int) righty;
			}
			circlexr=xx;
			circleyr=yy;	
			}
			else
			{
				xx = xr;
				yy = (int) circleyr;
				ballrCFlag=false;
			}
			canvas.drawBitmap(ballbmp, xx - r1, yy - r1, paint);
		}
		
		
		
		if (balllUFlag ) {
			balllDFlag = false;
			balllCFlag = false;
			leftN(canvas);
			// The rest place is centred on a pad without throttle. On the throttle pad the knob's
			// bottom meets the pad's bottom, the minimum position, so its top-left y is yl + r -
			// 2*r1.
			if (!leftOn)
				canvas.drawBitmap(ballbmp, xl - r1, yl - r1, paint);
			else
				canvas.drawBitmap(ballbmp, xl - r1, yl + r - r1*2, paint);
		}
		if (ballrUFlag) {
			ballrDFlag = false;
			ballrCFlag = false;
			rightN(canvas);
			if (!leftOn)
				canvas.drawBitmap(ballbmp, xr - r1, yr + r - r1*2, paint);
			else
				canvas.drawBitmap(ballbmp, xr - r1, yr - r1, paint);
			
		}
		
			

	}

	/**
	 * Labels the left pad's vertical axis along leftU and its horizontal axis along leftL for the
	 * current mode. The paths are built only while leftUL is set.
	 */
	public void leftN(Canvas canvas) {
		int r0;
		if (leftUL)
		{
			leftUL=false;
			r0=r;
	        leftU.reset();
	        leftU.moveTo(xl, yl-r0);
	        leftU.lineTo(xl, yl);
	        leftL.reset();
			leftL.moveTo(xl-r, yl);
			leftL.lineTo(xl, yl);			
		}
		if (leftOn) {
			if (mode == 3) {
				canvas.drawTextOnPath("THRO", leftU, 0, 0, p);
				canvas.drawTextOnPath("AILE", leftL, 0, 0, p);
			} 
			else if (mode == 4) {
				canvas.drawTextOnPath("THRO", leftU, 0, 0, p);
				canvas.drawTextOnPath("RUDD", leftL, 0, 0, p);
			}
		} else {
			if (mode == 1) {
				canvas.drawTextOnPath("ELEV", leftU, 0, 0, p);
				canvas.drawTextOnPath("RUDD", leftL, 0, 0, p);
			} else if (mode == 2) {
				canvas.drawTextOnPath("ELEV", leftU, 0, 0, p);
				canvas.drawTextOnPath("AILE", leftL, 0, 0, p);
			}
		}
	}

	/**
	 * Mirror of leftN for the right pad. In each mode its labels match the axes the touch code
	 * assigns to that pad.
	 */
	public void rightN(Canvas canvas) {
		int r0;
		if (rightUR)
		{
			rightUR=false;
			r0=r;
	        rightU.reset();
	        rightU.moveTo(xr, yr-r0);
	        rightU.lineTo(xr, yr);
	        rightR.reset();
			rightR.moveTo(xr-r, yr);
			rightR.lineTo(xr, yr);
			
		}
		if (leftOn) {
			if (mode == 3) {
				canvas.drawTextOnPath("ELEV", rightU, 0, 0, p);
				canvas.drawTextOnPath("RUDD", rightR, 0, 0, p);
			} else if (mode == 4) {
				canvas.drawTextOnPath("ELEV", rightU, 0, 0, p);
				canvas.drawTextOnPath("AILE", rightR, 0, 0, p);
			}
		} else {
			if (mode == 1) {

				canvas.drawTextOnPath("THRO", rightU, 0, 0, p);
				canvas.drawTextOnPath("AILE", rightR, 0, 0, p);
			} else if (mode == 2) {
				canvas.drawTextOnPath("THRO", rightU, 0, 0, p);
				canvas.drawTextOnPath("RUDD", rightR, 0, 0, p);
			}

		}
	}
	
	/**
	 * Call after changing mode. It recomputes leftOn, and when the throttle side changed (for
	 * example mode 2 to 3) it swaps the two sticks' state so the held throttle position moves too.
	 * On item_no 2 it also calls the activity's setPosition0.
	 */
	public void leftRFunc()
	{
		boolean flags=leftOn;
		if (mode==1||mode==2){
			leftOn=false;
		}
		else{
			leftOn=true;
		}
		if (flags!=leftOn) locations();
	      runSurfaceView.invalidate();
	      if(FlightActivity.item_no==2) FlightActivity.flightActivity.setPosition0();
	}

	@Override
	    public boolean onTouch(View v, MotionEvent event) {
			int size = mGesture.sEventInfos.size();
			{	
				int mIndex = (event.getAction() & MotionEvent.ACTION_POINTER_ID_MASK)>>MotionEvent.ACTION_POINTER_ID_SHIFT;
				int id = event.getPointerId(mIndex);
				return ((id > size) ? true : mGesture.onTouchEvent(event));
			}				
	    }

	/**
	 * Puts both knobs at rest, throttle at -1600 and the other axes at 0. Mode, sensor mode and
	 * the label paths are not touched.
	 */
	public void initState() {
		lefth=false;
		righth=false;
		leftflag = false;
		rightflag = false;
		balllDFlag = false;
		ballrDFlag = false;
		balllUFlag = true;
		ballrUFlag = true;
		throQty = -1600;
		ruddQty = 0;
		elevQty = 0;
		aileQty = 0;

	}

	/**
	 * Copies sensorOn into GSensor's flags. Turning it on zeros elevator. Turning it off zeros
	 * elevator and aileron and returns to rest the pad whose two axes were both skipped: the right
	 * pad in mode 4, the left pad in mode 2.
	 */
	public static void setSensorOn() {
		if (sensorOn) {

			GSensor.onOff = true;
			GSensor.sensorFlag = true;
			elevQty = 0;
		} else {
			GSensor.onOff = false;
			elevQty = 0;
			aileQty = 0;
			if (mode == 4) {
				ballrDFlag = false;
				ballrUFlag = true;
			} else if (mode == 2) {
				balllDFlag = false;
				balllUFlag = true;
			}
		}
	}

}

/*
 * Draws a transparent overlay with two horizontal slider bars, arrow buttons, percentage labels,
 * two toggle icons and a slide tab, and turns touches on it into the shared values cameraUDQty and
 * cameraLRQty, each held between -250 and 250. Touches go from onTouch to a
 * MultiTouchGestureDetector0, which calls back into the inner GestureListener0; the listener
 * updates static fields and calls invalidate, and onDraw then paints from those same fields. A
 * long press on an arrow starts a CameraLUpdate or CameraRUpdate thread, which steps a value until
 * onUp clears its volatile run flag. Nearly all state is static and shared by every instance, so
 * the constructor must run before init(), which loads the bitmaps and layout numbers that onDraw
 * needs. picRecycle() frees those bitmaps again.
 */
package org.calvolia.games.set;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import org.calvolia.GcsApp;
import org.calvolia.R;
import org.calvolia.activitys.FlightActivity;
import org.calvolia.drone.variables.State;
import org.calvolia.fragments.ConfigurationFragment;
import org.calvolia.games.MultiTouchGestureDetector0;
import org.calvolia.games.MultiTouchGestureDetector0.EventInfo;
import org.calvolia.games.MultiTouchGestureDetector0.MultiMotionEvent;
import org.calvolia.parameters.Parameter;
import org.calvolia.service.MAVLinkClient;

public class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback,View.OnTouchListener
{
	/**
	 * Coordinates of the most recent touch, rewritten at the start of each gesture callback before
	 * any hit testing.
	 */
	public float x,y;
	/**
	 * scr_x1/scr_y1 and scr_x2/scr_y2 are the anchor points for the vertical and horizontal swipe
	 * checks in onScroll; scr_x0 and scr_y0 are not assigned here.
	 */
	public float scr_x0,scr_x1,scr_x2;
	public float scr_y0,scr_y1,scr_y2;
	public static int screenWidth,screenHeight;
	public static Context context;
	public static SurfaceHolder holder = null;
	public static GestureListener0 mListener0;
	public static MultiTouchGestureDetector0 mGesture0 = null;
	/**
	 * Set to the most recently constructed view; the listener and the stepping threads invalidate
	 * this one, not necessarily the view that got the touch.
	 */
	public static CameraSurfaceView cameraSurfaceView = null;
	public static Bitmap ballbackbmp=null;
	public static int bmpHeight = 0,bmpWidth = 0;	
	public static Matrix matrix = new Matrix();
	public static Paint paint = null;
	public static Paint p = null;
	public static Paint p1 = null;
	public static Bitmap sliding_left = null;
	public static Bitmap sliding_right = null;
	public static Bitmap camera_up = null;
	public static Bitmap camera_down = null;
	public static Bitmap camera_left = null;
	public static Bitmap camera_right = null;
	public static Bitmap camera_circle = null;
	public static Bitmap camera_color = null;
	public static Bitmap camera_color_left = null;
	public static Bitmap camera_color_right = null;
	public static Bitmap aux10 = null;
	public static Bitmap aux20 = null;
	public static Bitmap aux1 = null;
	public static Bitmap aux2 = null;
	
	/**
	 * Layout offsets in pixels, worked out in init() from bitmap sizes and screen width; they stay
	 * 0 until init() runs.
	 */
	public static int cu0 = 0,cl = 0,cr = 0,down_l = 0,left_l = 0,left_camera_start = 0;
	public static int camera_w = 0,camera_cw = 0,camera_h = 0,camera_ch = 0,camera_clr_w = 0,camera_clr_h = 0;
	public static int sliding_ht = 0,sliding_wd = 0;
	public static int show_wh = 0,show_hh = 0,show_hh0 = 0;
	public static int long_hit = 0;
	public static int cu1 = 0;
	public static int cr_r = 0,crr0 = 0;
	/**
	 * Where the slider knob was last touched, stored by onDown and onScroll; leftx and rightx are
	 * pinned to a bar end once the touch passes half the bar width.
	 */
	public static float circlex=0,circley=0,circlexl=0,circleyl=0,circlexr=0,circleyr=0,leftx=0,lefty=0,rightx=0,righty=0;
	/**
	 * xl0/yl0 and xr0/yr0 are the centres of the left and right bars; ww0, hh0 and ww1 set the hit
	 * box and the scale used to turn a touch offset into a value.
	 */
	public static int xl0=0,yl0=0,xl=0,xr0=0,yr0=0,ww0=0,hh0=0,ww1=0;
	public static int w1=0,h1=0,w2=0,h2 = 0,aux1_left = 0,aux2_left = 0;
	public static int aux_h = 0;
	public static int sliding_hh = 0;
	public static int sliding_right_left = 0;
	public static int sliding_right_hh = 0;
	public static Point xy;
	
	/**
	 * Set by onDown when the touch starts on the slide tab (returnFlag in expanded mode,
	 * returnFlag0 in collapsed mode); onUp acts on them and clears both.
	 */
	public static boolean returnFlag0 = false,returnFlag = false;
	
	/**
	 * Volatile because the stepping threads loop on these flags while the UI thread clears them in
	 * onUp.
	 */
	public static volatile boolean cameraLRunFlag = false,cameraRRunFlag = false;
	public static boolean cameraLFlag = false,cameraRFlag = false;
	public static boolean leftflag = false,rightflag = false;
	public static boolean lefth = false,righth = false;
	public static boolean balllCFlag = false,ballrCFlag = false,balllDFlag = false,ballrDFlag = false;
	public static boolean balllUFlag = true,ballrUFlag = true;
	/**
	 * cameraUDQty is shown on the left bar and cameraLRQty on the right bar; every write path
	 * clamps them to cameraQtyMin..cameraQtyMax, and 0 is the centre.
	 */
	public static short cameraQtyMax = 250;
	public static short cameraQtyMin = -250;
	public static short cameraLRQty = 0;
	public static short cameraUDQty = 0;
	/**
	 * Switched between 1600 and -1600 when the matching aux icon is toggled in onSingleTapUp.
	 */
	public static short aux1CQty = 1600;
	public static short aux2CQty = 1600;
	public static int fenceFlag = 0;
	public static boolean aux1Flag = false;
	public static boolean aux2Flag = false;
	/**
	 * menuFlag0 and menuFlag1 are true when the next scroll event should take a new swipe anchor;
	 * onUp sets them back to true so each gesture anchors afresh.
	 */
	public static boolean menuFlag = true,menuFlag0 = true,menuFlag1 = true;
	/**
	 * true shows the full control set; false shows only the sliding_right tab and turns scrolls
	 * into panel swipes.
	 */
	public static boolean showFlag = false;
	
	/**
	 * Both constructors do the same work and overwrite the static holder, listener, detector and
	 * cameraSurfaceView, so the last view built owns them; the software layer draws the view
	 * without hardware acceleration.
	 */
	public CameraSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		holder = getHolder();
		holder.addCallback(this);
		mListener0 = new GestureListener0();
		mGesture0 = new MultiTouchGestureDetector0(context, mListener0);
		// Worked here because it needs context: at density 2.0, 100 dp gives show_hh = 200 and
		// show_hh0 = 133, the swipe distance threshold used in onScroll.
		show_hh = scaleDpToPixels(100);
		show_hh0 = show_hh*2/3;
		
		setFocusable(true);
		setFocusableInTouchMode(true);
	    setOnTouchListener(this);
	    setLongClickable(true);
	    setBackgroundColor(Color.TRANSPARENT);
	    cameraSurfaceView = this;
	    
	    this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}
	
	public CameraSurfaceView(Context context) {
		super(context);
		this.context = context;
		holder = getHolder();
		holder.addCallback(this);
		mListener0 = new GestureListener0();
		mGesture0 = new MultiTouchGestureDetector0(context, mListener0);
		show_hh = scaleDpToPixels(100);
		show_hh0 = show_hh*2/3;
		
		setFocusable(true);
		setFocusableInTouchMode(true);
	    setOnTouchListener(this);
	    setLongClickable(true);
	    setBackgroundColor(Color.TRANSPARENT);
	    cameraSurfaceView = this;
	    
	    this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}
	
	/**
	 * Multiplies by the display density and rounds, e.g. 100 dp at density 1.5 gives 150 px.
	 */
	public int scaleDpToPixels(double scale)
	{
	    float density = context.getResources().getDisplayMetrics().density;
		return (int) Math.round(density * scale);
	}
	
	
	/**
	 * Scales the whole bitmap uniformly through the shared static matrix and leaves the source
	 * size in bmpWidth/bmpHeight as a side effect; a scale of 0.5 on a 512×512 image gives
	 * 256×256.
	 */
	public static Bitmap ToFit(Bitmap temp,float scale) 
	{
  	  	bmpWidth  = temp.getWidth();
  	  	bmpHeight = temp.getHeight();
  	  	matrix.reset();
        matrix.setScale(scale, scale);
        return Bitmap.createBitmap(temp, 0, 0, bmpWidth, bmpHeight, matrix, true);
  	}
	
	/**
	 * Must run after a constructor, because it uses context and mGesture0, and after
	 * FlightActivity has filled in screen sizes, resources and cameraSurface_height. Every
	 * position used by onDraw and the hit tests comes from here.
	 */
	public static void init()
	{
		 screenWidth = FlightActivity.screenWidth;
		 screenHeight = FlightActivity.screenHeight;
		 
		 ballbackbmp = BitmapFactory.decodeResource(FlightActivity.resources, R.drawable.globe);
		 sliding_left = BitmapFactory.decodeResource(FlightActivity.resources, R.drawable.sliding_left);
		 sliding_right = BitmapFactory.decodeResource(FlightActivity.resources, R.drawable.sliding_right);
		 camera_circle = BitmapFactory.decodeResource(FlightActivity.resources, R.drawable.circle32);
		 camera_up = BitmapFactory.decodeResource(FlightActivity.resources, R.drawable.arrow_up);
		 camera_down = BitmapFactory.decodeResource(FlightActivity.resources, R.drawable.arrow_down);
		 camera_left = BitmapFactory.decodeResource(FlightActivity.resources, R.drawable.arrow_left);
		 camera_right = BitmapFactory.decodeResource(FlightActivity.resources, R.drawable.arrow_right);
		 camera_color = BitmapFactory.decodeResource(FlightActivity.resources, R.drawable.seekbar_second);
		 camera_color_left = BitmapFactory.decodeResource(FlightActivity.resources, R.drawable.seekbar_fill);
		 camera_color_right = BitmapFactory.decodeResource(FlightActivity.resources, R.drawable.seekbar_fill0);
		 aux20 = BitmapFactory.decodeResource(FlightActivity.resources, R.drawable.aux20);
		 aux10 = BitmapFactory.decodeResource(FlightActivity.resources, R.drawable.aux10);
		 aux1 = BitmapFactory.decodeResource(FlightActivity.resources, R.drawable.aux1);
		 aux2 = BitmapFactory.decodeResource(FlightActivity.resources, R.drawable.aux2);
		 
		 sliding_wd = sliding_left.getWidth();
		 sliding_ht = sliding_left.getHeight();
		 
		 camera_w = camera_up.getWidth();
		 camera_h = camera_up.getHeight();
		 camera_cw = camera_color.getWidth();
		 camera_ch = camera_color.getHeight();
		 camera_clr_w = camera_color_left.getWidth();
		 camera_clr_h = camera_color_left.getHeight();
		 
		 // cu0 is the top y of the arrow and bar row; long_hit makes the long-press band half an
		 // arrow height taller than the arrows.
		 cu0 = 6;
		 cu1 = camera_ch;
		 long_hit = cu0+camera_h*3/2;
		 
		 cr_r = camera_circle.getWidth();
		 // Furthest the knob can shift from the bar centre: with a 200 px bar and a 32 px circle,
		 // crr0 = 84.
		 crr0 = (camera_cw - cr_r)/2;
		 // cl is the centre of the left bar, which starts at camera_w+15; cr mirrors it from the
		 // right edge of the screen.
		 cl = camera_w+15+camera_cw/2;
		 cr = screenWidth-cl-10;
		 show_wh = camera_w*3/2;
		 
		 // The detector is built in the constructor but needs this call before touches are sent to
		 // it.
		 mGesture0.init(context);
		 
		 // down_l puts the second arrow 10 px after the left bar; left_l and left_camera_start
		 // place the right-hand arrow, bar and arrow group against the right screen edge.
		 down_l = camera_w+15+camera_cw+10;
		 left_l = screenWidth-camera_w*2-30-camera_cw;
		 left_camera_start = screenWidth-camera_w-20-camera_cw;
		 
		 // Sizes the globe so its width is 60% of screen height: with screenHeight 1080, xl = 324,
		 // the target width is 648, and a 512 px source gives scale 1.265625.
		 xl = (int)(screenHeight*3.0f/10.0f);
		 
		 float scale = xl*2.0f/ballbackbmp.getWidth();
		 
		 ballbackbmp = ToFit(ballbackbmp, scale);
		 
		 // xl is reused after scaling as half the new globe width plus 5, e.g. 648/2+5 = 329.
		 xl=ballbackbmp.getWidth()/2+5;
		 
		 w2 = aux20.getWidth();
		 h2 = aux20.getHeight();
		 // The two aux icons sit side by side at the right edge, below the arrow row; the
		 // collapsed tab sits h2+5 above the bottom of the camera surface.
		 aux1_left = screenWidth-w2*2-15;
		 aux2_left = screenWidth-w2-5;
		 
		 aux_h = cu0+camera_h+20;
		 sliding_hh = aux_h+15;
		 sliding_right_left = screenWidth-sliding_wd;
		 sliding_right_hh = FlightActivity.cameraSurface_height-h2-5;
		 
		 // The hit box for each bar spans 10 px past half its width horizontally, and from y = 0
		 // to 2*yl0 vertically, because hh0 equals yl0.
		 xl0 = cl;
		 yl0 = cu0 + camera_ch/2;
		 xr0 = cr;
		 yr0 = yl0;
		 ww1 = camera_cw/2;
		 ww0 = camera_cw/2+10;
		 hh0 = yl0;
		 paint = new Paint();
		 paint.setColor(Color.GRAY);
		 paint.setAntiAlias(true);// 消除锯齿
	     paint.setStyle(Paint.Style.FILL_AND_STROKE);
		 paint.setFakeBoldText(true);
		 // Text size follows the globe scale factor, so labels grow with screen height: scale 1.27
		 // gives about 12.7 px text.
		 paint.setTextSize(10*scale);
		 
		 p = new Paint();
	  	 p.setColor(0xFFFF8C00);
		 p.setAntiAlias(true);// 消除锯齿
	     p.setStyle(Paint.Style.FILL);
		 p.setFakeBoldText(true);
		 p.setTextSize(10*scale);
		 
		 p1 = new Paint();
		 p1.setColor(0xFFFF8C00);
		 p1.setAntiAlias(true);// 消除锯齿
	     p1.setStyle(Paint.Style.FILL);
		 p1.setFakeBoldText(true);
		 p1.setTextSize(10*scale);
		 // Moves the label baseline below the bar: cu1 becomes the bar height plus one full font
		 // height (bottom minus top).
		 Paint.FontMetrics fontMetrics = p1.getFontMetrics();
		 float fontTotalHeight = fontMetrics.bottom - fontMetrics.top;
		 
		 cu1 = (int) (cu1 + fontTotalHeight);
	}
	
	/**
	 * Guarded by ballbackbmp, so a second call does nothing; after it the bitmaps are null until
	 * init() runs again.
	 */
	public static void picRecycle()
	{
		if(ballbackbmp!=null)
		{
			ballbackbmp.recycle();
			ballbackbmp = null;
			paint = null;
			sliding_left.recycle();
			sliding_left = null;
			sliding_right.recycle();
			sliding_right = null;;
			camera_circle.recycle();
			camera_circle = null;
			camera_up.recycle();
			camera_up = null;
			camera_down.recycle();
			camera_down = null;
			camera_left.recycle();
			camera_left = null;
			camera_right.recycle();
			camera_right = null;
			camera_color.recycle();
			camera_color = null;
			camera_color_left.recycle();
			camera_color_left = null;
			camera_color_right.recycle();
			camera_color_right = null;
			aux10.recycle();
			aux10=null;
			aux20.recycle();
			aux20=null;
			aux1.recycle();
			aux1=null;
			aux2.recycle();
			aux2=null;
		}
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		 
	}
 
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		 
	}
 
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		 
	}
	
	/**
	 * Adds up the rounded-up width of each character; for example widths 6.2, 6.2 and 9.1 give
	 * 7+7+10 = 24. A null or empty string gives 0. Callers halve the result to centre a label on a
	 * bar.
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
    
 @Override
 protected void onDraw(Canvas canvas) { 
   super.onDraw(canvas);
   // Expanded mode draws the arrows, both bars, the knobs, labels, aux icons and the left slide
   // tab; collapsed mode draws only the sliding_right tab. Every bitmap comes from init().
   if(showFlag)
   {
	  canvas.drawBitmap(camera_up,5, cu0, paint);
	  canvas.drawBitmap(camera_down,down_l, cu0, paint);
	  canvas.drawBitmap(camera_left,left_l, cu0,  paint);
	  canvas.drawBitmap(camera_right,screenWidth-camera_w-10, cu0,  paint);
	  canvas.drawBitmap(camera_color,camera_w+15,cu0, paint);
	  int c_width;
	  // The four cases cover the whole -250..250 range: centre, the two ends pinned to the bar
	  // edges (cl-camera_cw/2 is the bar's left edge), and in between a scaled offset. The label
	  // shows the size of the value, so -250 and 250 both read 100%.
	  if(cameraUDQty==0)
 	  {
 		  canvas.drawBitmap(camera_circle,cl-camera_w/2,cu0, paint);
 		  c_width = getTextWidth(p1, "0%")/2;
 	 	  canvas.drawText("0%", cl-c_width, cu1, p1);
 	  }
 	  else if(cameraUDQty==250)
 	  {
 		  canvas.drawBitmap(camera_circle,cl-camera_cw/2,cu0, paint);
 		  c_width = getTextWidth(p1, "100%")/2;
 	 	  canvas.drawText("100%", cl-c_width, cu1, p1);
 	  } 
 	  else if(cameraUDQty==-250)
 	  {
 		  canvas.drawBitmap(camera_circle,cl+camera_cw/2-camera_circle.getWidth(),cu0, paint);
 		  c_width = getTextWidth(p1, "100%")/2;
 	 	  canvas.drawText("100%", cl-c_width, cu1, p1);
 	  } 
 	  else if(cameraUDQty>-250 && cameraUDQty<250)
 	  {
 		  // With crr0 = 84 and cameraUDQty = 125: aa = 42 and abc = 50, so the knob moves 42 px
 		  // left of its base and the label reads "50%"; negative values move it right.
 		  int aa = (int)(Math.abs(cameraUDQty)/250.0f*crr0);
 		  int abc = (int)(Math.abs(cameraUDQty)*100/250.0f);
 		  if(cameraUDQty<0)
 		  {
 	 		  canvas.drawBitmap(camera_circle,cl-camera_w/2+aa,cu0,paint);
 	 	  }
 	 	  else
 	 	  {
 	 		  canvas.drawBitmap(camera_circle,cl-camera_w/2-aa,cu0,paint);
 	 	  }
 	 	  c_width = getTextWidth(p1, Integer.toString(abc)+"%")/2;
	 	  canvas.drawText(Integer.toString(abc)+"%", cl-c_width, cu1, p1);
 	  }
 	  // The right bar repeats the left bar's logic around cr using cameraLRQty.
 	  canvas.drawBitmap(camera_color,left_camera_start,cu0,  paint); 
 	  if(cameraLRQty==0)
 	  {
 		  canvas.drawBitmap(camera_circle,cr-camera_w/2,cu0, paint);
 		  c_width = getTextWidth(p1, "0%")/2;
 	 	  canvas.drawText("0%", cr-c_width, cu1,  p1);
 	  } 
 	  else if(cameraLRQty==250)
 	  {
 		  canvas.drawBitmap(camera_circle,cr-camera_cw/2, cu0, paint);
 		  c_width = getTextWidth(p1, "100%")/2;
 	 	  canvas.drawText("100%", cr-c_width, cu1,  p1);
 	  } 
 	  else if(cameraLRQty==-250)
 	  {
 		  canvas.drawBitmap(camera_circle,cr+camera_cw/2-camera_circle.getWidth(), cu0, paint);
 		  c_width = getTextWidth(p1, "100%")/2;
 	 	  canvas.drawText("100%", cr-c_width, cu1,  p1);
 	  } 
 	  else if(cameraLRQty>-250 && cameraLRQty<250)
 	  {
 		  int aa = (int)(Math.abs(cameraLRQty)/250.0f*crr0);
 		  int abc = (int)(Math.abs(cameraLRQty)*100/250.0f);
 		  if(cameraLRQty<0)
 		  {
 	 		  canvas.drawBitmap(camera_circle,cr-camera_w/2+aa,cu0,paint);
 	 	  }
 	 	  else
 	 	  {
 	 		  canvas.drawBitmap(camera_circle,cr-camera_w/2-aa,cu0,paint);
 	 	  }
 	 	  c_width = getTextWidth(p1, Integer.toString(abc)+"%")/2;
	 	  canvas.drawText(Integer.toString(abc)+"%", cr-c_width, cu1, p1);
 	  }
 	  // aux1 shows aux10 when its flag is set and aux1 otherwise; aux2 shows aux20 when its flag
 	  // is clear and aux2 otherwise.
 	  if(aux1Flag)
 	  {
 		  canvas.drawBitmap(aux10, aux1_left, aux_h, paint);
 	  }
 	  else
 		  canvas.drawBitmap(aux1, aux1_left, aux_h,  paint);
 	 if(!aux2Flag)
 		canvas.drawBitmap(aux20, aux2_left, aux_h, paint);
 	 else
 	 {
 		canvas.drawBitmap(aux2, aux2_left, aux_h, paint);
 	 }
 	 canvas.drawBitmap(sliding_left,0,sliding_hh, paint);  
   }
   else
   {
 	  canvas.drawBitmap(sliding_right,sliding_right_left,sliding_right_hh, paint);  
   }
 }
 
 	/**
 	 * Draws only the two bars with their knobs and labels on a canvas supplied by the caller, with
 	 * the same placement rules as onDraw; the UD knob offset is kept as a float here instead of
 	 * being truncated.
 	 */
 	public void ControlRunning(Canvas canvas)
 	{  
 	  canvas.drawBitmap(camera_color,camera_w+15,cu0, paint);
 	  canvas.drawBitmap(camera_color,left_camera_start,cu0, paint);
  	  int c_width;
  	  if(cameraUDQty==0)
  	  {
  		  canvas.drawBitmap(camera_circle,cl-camera_w/2,cu0, paint);
  		  c_width = getTextWidth(p1, "0%")/2;
  		  canvas.drawText("0%", cl-c_width, cu1, p1);
  	  }
  	  else if(cameraUDQty==250)
  	  {
  		  canvas.drawBitmap(camera_circle,cl-camera_cw/2, cu0, paint);
  		  c_width = getTextWidth(p1, "100%")/2;
  		  canvas.drawText("100%", cl-c_width, cu1,  p1);
  	  } 
  	  else if(cameraUDQty==-250)
  	  {
  		  canvas.drawBitmap(camera_circle,cl+camera_cw/2-camera_circle.getWidth(), cu0, paint);
  		  c_width = getTextWidth(p1, "100%")/2;
  		  canvas.drawText("100%", cl-c_width, cu1,  p1);
  	  } 
  	  else if(cameraUDQty>-250 && cameraUDQty<250)
  	  {
  		  float aa = Math.abs(cameraUDQty)/250.0f*crr0;
  		  int abc = (int)(Math.abs(cameraUDQty)*100/250.0f);
  		  if(cameraUDQty<0)
  		  {
  	 		  canvas.drawBitmap(camera_circle,cl-camera_w/2+aa, cu0, paint);
  	 	  }
  	 	  else
  	 	  {
  	 		  canvas.drawBitmap(camera_circle,cl-camera_w/2-aa, cu0, paint);
  	 	  }
  	 	  c_width = getTextWidth(p1, Integer.toString(abc)+"%")/2;
 	 	  canvas.drawText(Integer.toString(abc)+"%", cl-c_width, cu1,  p1);
  	  }
  	  if(cameraLRQty==0)
  	  {
  		  canvas.drawBitmap(camera_circle,cr-camera_w/2, cu0, paint);
  		  c_width = getTextWidth(p1, "0%")/2;
  	 	  canvas.drawText("0%", cr-c_width, cu1,  p1);
  	  } 
  	  else if(cameraLRQty==250)
  	  {
  		  canvas.drawBitmap(camera_circle,cr-camera_cw/2, cu0,  paint);
  		  c_width = getTextWidth(p1, "100%")/2;
  	 	  canvas.drawText("100%", cr-c_width, cu1,  p1);
  	  } 
  	  else if(cameraLRQty==-250)
  	  {
  		  canvas.drawBitmap(camera_circle,cr+camera_cw/2-camera_circle.getWidth(), cu0, paint);
  		  c_width = getTextWidth(p1, "100%")/2;
  	 	  canvas.drawText("100%", cr-c_width, cu1,  p1);
  	  } 
  	  else if(cameraLRQty>-250 && cameraLRQty<250)
  	  {
  		  int aa = (int)(Math.abs(cameraLRQty)/250.0f*crr0);
  		  int abc = (int)(Math.abs(cameraLRQty)*100/250.0f);
  		  if(cameraLRQty<0)
  		  {
  	 		  canvas.drawBitmap(camera_circle,cr-camera_w/2+aa, cu0, paint);
  	 	  }
  	 	  else
  	 	  {
  	 		  canvas.drawBitmap(camera_circle,cr-camera_w/2-aa, cu0, paint);
  	 	  }
  	 	  c_width = getTextWidth(p1, Integer.toString(abc)+"%")/2;
	 	  canvas.drawText(Integer.toString(abc)+"%", cr-c_width, cu1, p1);
  	  }
 	}
	
   @Override
	public boolean onTouch(View v, MotionEvent event) {
	    int size = MultiTouchGestureDetector0.sEventInfos.size();
	    // Gets the pointer index that the action word carries and maps it to a pointer id; ids are
	    // compared with the size of the detector's per-pointer table.
	    int mIndex=(event.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
    	int id = event.getPointerId(mIndex);
    	// pointers beyond the detector's tracked slots are swallowed
    	if(id>size)
    		return true;
    	else
    		return mGesture0.onTouchEvent(event);
	}
   
   /**
    * Receives every gesture from mGesture0 and keeps each pointer's claims (slider, long-press
    * arrow) in that pointer's EventInfo, so the matching onUp undoes exactly what this pointer
    * started.
    */
   public class GestureListener0 implements MultiTouchGestureDetector0.MultiTouchGestureListener
	{
		 @Override
		 public boolean onDown(MultiMotionEvent e)
		 {
			x = e.getX();
		    y = e.getY();
		    if(showFlag)
		    {
		    	// Arms the collapse action when the touch starts on the sliding_left tab,
		    	// including 10 px slack above and below; it only takes effect in onUp.
		    	if(y<=(sliding_hh+h2+10)&&y>=(sliding_hh-10)&&x<=(w2*2)&&x>=0)
		  		{
		 	 		returnFlag = true;
		 	 	}
		    	// Slider dragging is active only while ConfigurationFragment.cradle_onv is set;
		    	// otherwise touches on the bars do nothing here.
		    	if(ConfigurationFragment.cradle_onv)
		    	{
					float x1=x-xl0;
					float x2=x-xr0;
					if(x>=(xl0-ww0)&&x<=(xl0+ww0)&&y>=(yl0-hh0)&&y<=(yl0+hh0))
					{
						// Tags this pointer as holding the left slider, so its onUp springs
						// cameraUDQty back to 0.
						EventInfo info = MultiTouchGestureDetector0.sEventInfos.get(e.getId());
						info.mCurrentDownEvent.left = true;
						
						leftflag = false;
						balllDFlag = true;
						balllUFlag = false;
						leftx = x;
						lefty = y;
						// Beyond half the bar width the stored knob x is pinned to the nearer bar
						// end.
						if(Math.abs(x-xl0)>=ww1)
						{
							if(x<xl0)
								leftx = cl-camera_cw/2;
							else 
								leftx = cl+camera_cw/2-cr_r;
							balllCFlag = true;
						}
						else
						{
							balllCFlag = false;
						}
						// The value is proportional to how far left of centre the touch is: with
						// ww1 = 100, a touch 40 px left gives 250*40/100 = 100, and 40 px right
						// gives -100. At most 110 px off centre gives 275, which fits a short and
						// is clamped to 250.
						short tmp = (short)(cameraQtyMax*(0-x1)/ww1);
						if(tmp>=cameraQtyMax)
							cameraUDQty=cameraQtyMax;
						else if(tmp<=cameraQtyMin)
							cameraUDQty=cameraQtyMin;
						else
							cameraUDQty=tmp;
						Log.w("CameraSurfaceView", "----------------onDown cameraUDQty = "+cameraUDQty+"-----------");
					}
					// Same handling for the right bar, writing cameraLRQty and tagging the pointer
					// as holding the right slider.
					if(x>=(xr0-ww0)&&x<=(xr0+ww0)&&y>=(yr0-hh0)&&y<=(yr0+hh0))
					{
						EventInfo info = MultiTouchGestureDetector0.sEventInfos.get(e.getId());
						info.mCurrentDownEvent.right = true;
						
						rightflag = false;
						ballrDFlag = true;
						ballrUFlag = false;
						rightx = x;
						righty = y;
						if(Math.abs(x-xr0)>=ww1)
						{
							if(x<xr0)
								rightx = cr-camera_cw/2;
							else 
								rightx = cr+camera_cw/2-cr_r;
							ballrCFlag = true;
						}
						else
						{
							ballrCFlag = false;
						}
						short tmp = (short)(cameraQtyMax*(0-x2)/ww1);
						if(tmp>=cameraQtyMax)
							cameraLRQty=cameraQtyMax;
						else if(tmp<=cameraQtyMin)
							cameraLRQty=cameraQtyMin;
						else
							cameraLRQty=tmp;
						Log.w("CameraSurfaceView", "----------------onDown cameraLRQty = "+cameraLRQty+"-----------");
					}
					cameraSurfaceView.invalidate();
		    	}
		    }
		    else
		    {
		    	// In collapsed mode, arms the expand action when the touch starts on the
		    	// sliding_right tab area, with 10 px slack above and 15 px to the left.
		    	if(y<=FlightActivity.cameraSurface_height&&y>=(sliding_right_hh-10)&&x<=screenWidth&&x>=(sliding_right_left-15))
		  		{
		 	 		returnFlag0 = true;
		 	 	}
		    }
		    return true;
		 }
		 @Override
		 public boolean onUp(MultiMotionEvent e)
		 {
			x = e.getX();
		    y = e.getY();
		    
			// Both swipe anchors are reset so the next scroll gesture starts measuring from its
			// own first point.
			menuFlag = true;
			menuFlag0 = true;
			menuFlag1 = true;
			
			EventInfo info = MultiTouchGestureDetector0.sEventInfos.get(e.getId());
		    if(showFlag)
		    {
		    	// Releasing a slider pointer springs its value back to 0; only the pointer tagged
		    	// in onDown or onScroll does this.
		    	if(info.mCurrentDownEvent.left)
				{
					info.mCurrentDownEvent.left = false;
					lefth = false;
					cameraUDQty = 0;
					leftflag = false;
					balllDFlag = false;
					balllUFlag = true;
				}
				if(info.mCurrentDownEvent.right)
				{
					info.mCurrentDownEvent.right = false;
					righth = false;
					cameraLRQty = 0;
					rightflag = false;
					ballrDFlag = false;
					ballrUFlag = true;
				}
				
				// Ending a long press stops its stepping thread by clearing the run flag. The
				// else-if chain means an arrow tap step below happens only when this pointer had
				// no long press running, so releasing a held arrow adds no extra step.
				if(info.mCurrentDownEvent.camerall||info.mCurrentDownEvent.cameralr)
		  		{
		  			info.mCurrentDownEvent.camerall = false;
		  			info.mCurrentDownEvent.cameralr = false;
		  			cameraLRunFlag = false;
		  		}
		  		else if(info.mCurrentDownEvent.cameraru||info.mCurrentDownEvent.camerard)
		  		{
		  			info.mCurrentDownEvent.cameraru = false;
		  			info.mCurrentDownEvent.camerard = false;
		  			cameraRRunFlag = false;
		  		}
		  		else if(y<=(cu0+camera_h)&&y>=0)
		  		{
		  			if(x<=(camera_w)&&x>=0)
		  			{
		  				cameraUDQty+=2;
		  				if(cameraUDQty>=250)
		  					cameraUDQty = 250;
		  			}
		  			else if(x<=(down_l+camera_w)&&x>=(down_l))
		  			{
		  				cameraUDQty-=2;
		  				if(cameraUDQty<=-250)
		  					cameraUDQty = -250;
		  			}
		  			else if(x<=(left_l+camera_w)&&x>=left_l)
		  			{
		  				cameraLRQty+=2;
		  				if(cameraLRQty>=250)
		  					cameraLRQty = 250;
		  			}
		  			else if(x<=screenWidth&&x>=(screenWidth-camera_w))
		  			{
		  				cameraLRQty-=2;
		  				if(cameraLRQty<=-250)
		  					cameraLRQty = -250;
		  			}
		  		}
				
				// Collapses the controls and shows the info panel for the current
				// FlightActivity.show_no (2 for show_image_info, 1 for info_layout0), together
				// with mDrawer.
				if(returnFlag)
				{
			 		  menuFlag = true;
			 		  showFlag = false;
			 		  
			 		  if(FlightActivity.show_no==2)
		  			  {
		 		  		if(FlightActivity.show_image_info!=null)
		 		  		{
		 		  			FlightActivity.show_image_info.setVisibility(View.VISIBLE);
		 		  			FlightActivity.mDrawer.setVisibility(View.VISIBLE);
		 		  		}
		  			  }
		 		  	  else if(FlightActivity.show_no==1)
		 		  	  {
		 		  		if(FlightActivity.info_layout0!=null)
		 		  		{
		 		  			FlightActivity.info_layout0.setVisibility(View.VISIBLE);
		 		  			FlightActivity.mDrawer.setVisibility(View.VISIBLE);
		 		  		}
		 		  	  }
			    }
				
			}
			else
			{
				// Expands the controls and hides the same panel and mDrawer.
				if(returnFlag0)
		 		{
		 			
		 			menuFlag = true;
		 			
		 			showFlag = true;
		 			if(FlightActivity.show_no==2)
		 			{
		 				if(FlightActivity.show_image_info!=null)
		 				{
		 					FlightActivity.show_image_info.setVisibility(View.GONE);
		 					FlightActivity.mDrawer.setVisibility(View.GONE);
		 				}
		 			}
		 			else if(FlightActivity.show_no==1)
		 			{
		 				if(FlightActivity.info_layout0!=null)
		 				{
		 					FlightActivity.info_layout0.setVisibility(View.GONE);
		 					FlightActivity.mDrawer.setVisibility(View.GONE);
		 				}
		 			}
		 		}
			}
		 	// Both armed flags are cleared on every release, so a tab action fires only when a
		 	// down and its up both happen in this gesture.
		 	returnFlag = false;
		 	returnFlag0 = false;
		 	cameraSurfaceView.invalidate();
		 	// Gives a 100 ms vibration on every release while vibration is turned on in
		 	// ConfigurationFragment.
		 	if(ConfigurationFragment.vibratorFlag)
  	  		{
  	  			ConfigurationFragment.vibrator.vibrate(100);
  	  		}
			return true;
		 }
		 
		 @Override
		 public boolean onShowPress(MultiMotionEvent e)
		 {
			 return true;
		 }
		 
		 @Override
		 public boolean onSingleTapUp(MultiMotionEvent e)
		 {
			x = e.getX();
		    y = e.getY();
		    if(showFlag)
		    {
		    	// Taps in the aux icon row switch aux1 or aux2; aux1 does nothing while
		    	// State.rtlFlag is set.
		    	if(y<=(aux_h+h2)&&y>=(aux_h))
		  		{
		  			if(x<=(aux1_left+w2)&&x>=(aux1_left))
		  			{
		  				if(!State.rtlFlag)
		  				   {
		  					   	// The new aux1 state is copied into FlightActivity.stroeFlag, and
		  					   	// aux1CQty becomes -1600 when on and 1600 when off.
		  					   	aux1Flag = !aux1Flag;
		  						FlightActivity.stroeFlag = aux1Flag;
		  						if(!aux1Flag)
		  						{
		  							aux1CQty = 1600;
		  						}
		  						else
		  						{
		  							aux1CQty = -1600;
		  						}
		  				   }
		  			}
		  			else if(x<=(aux2_left+w2)&&x>=(aux2_left))
		  			{
		  				// Turning aux2 off sends FENCE_ENABLE = 0 and clears the map circles, but
		  				// only while a MAVLink link is up.
		  				aux2Flag = !aux2Flag;
		  				if(!aux2Flag)
		  				{
		  					aux2CQty = 1600;
		  					if(MAVLinkClient.isConnected())
			 				  {
			 					Parameter param = new Parameter("FENCE_ENABLE", 0.0, 2);
			 					GcsApp.drone.parameters.sendParameter(param);
			 					FlightActivity.flightActivity.clearCircleOptions();
			 				  }
		  				}
		  				else
		  				{
		  					aux2CQty = -1600;
		  					// Turning aux2 on needs a link: with one, the home dialog opens;
		  					// without one, the flag and value are put back to off straight away.
		  					if(MAVLinkClient.isConnected())
		  					{
		  						FlightActivity.flightActivity.SetHomeDialog();
		  					}
		  					else
		  					{
		  						aux2CQty = 1600;
		  						aux2Flag = false;
		  					}
		  				}
		  			}
		  		}
		  		else if(y<=(sliding_hh+h2+10)&&y>=(sliding_hh-10)&&x<=(w2*2)&&x>=0)
		  		{
		  			// A tap on the sliding_left tab collapses the controls the same way a release
		  			// with returnFlag does in onUp.
		  			menuFlag = true;
			 		  showFlag = false;
			 		  
			 		  if(FlightActivity.show_no==2)
		  			  {
		 		  		if(FlightActivity.show_image_info!=null)
		 		  		{
		 		  			FlightActivity.show_image_info.setVisibility(View.VISIBLE);
		 		  			FlightActivity.mDrawer.setVisibility(View.VISIBLE);
		 		  		}
		  			  }
		 		  	  else if(FlightActivity.show_no==1)
		 		  	  {
		 		  		if(FlightActivity.info_layout0!=null)
		 		  		{
		 		  			FlightActivity.info_layout0.setVisibility(View.VISIBLE);
		 		  			FlightActivity.mDrawer.setVisibility(View.VISIBLE);
		 		  		}
		 		  	  }
		  		}
		    }
		    else
		    {
		    	// A tap on the collapsed tab expands the controls and hides the active info panel.
		    	if(y<=FlightActivity.cameraSurface_height&&y>=(sliding_right_hh-10)&&x<=screenWidth&&x>=(sliding_right_left-15))
		  		{
		 	 		  menuFlag = true;
			 		  showFlag = true;
			 		  if(FlightActivity.show_no==2)
			 		  {
			 			  if(FlightActivity.show_image_info!=null)
			 			  {
			 				  FlightActivity.show_image_info.setVisibility(View.GONE);
			 				  FlightActivity.mDrawer.setVisibility(View.GONE);
			 			  }
			 		  }
			 		  else if(FlightActivity.show_no==1)
			 		  {
			 			  if(FlightActivity.info_layout0!=null)
			 			  {
			 				  FlightActivity.info_layout0.setVisibility(View.GONE);
			 				  FlightActivity.mDrawer.setVisibility(View.GONE);
			 			  }
			 		  }
		  		}
		    }
		    return true;
		 }
		 
		 @Override
		 public boolean onLongPress(MultiMotionEvent e)
		 {
			x = e.getX();
		    y = e.getY();
		    if(showFlag)
		    {
		    	EventInfo info = MultiTouchGestureDetector0.sEventInfos.get(e.getId());
		    	// In expanded mode long presses count only in the top band down to long_hit, and
		    	// the arrow zones are 10 px wider than the tap zones used in onUp.
		    	if(y<=long_hit&&y>=0)
			  	{
			  		if(x<=(camera_w+10)&&x>=0)
					{
						// The run flag is cleared and set again before a new stepping thread
						// starts; the pointer is tagged so its onUp stops the thread. cameraRFlag
						// picks the direction: true raises cameraUDQty, false lowers it.
						cameraRRunFlag = false;
						info.mCurrentDownEvent.cameraru = true;
						cameraRFlag = true;
						cameraRRunFlag = true;
						new CameraRUpdate().start();
					}
					else if(x<=(down_l+camera_w+10)&&x>=(down_l-10))
					{
						cameraRRunFlag = false;
						info.mCurrentDownEvent.camerard = true;
						cameraRFlag = false;
						cameraRRunFlag = true;
						new CameraRUpdate().start();
					}
					else if(x<=(left_l+camera_w+10)&&x>=(left_l-10))
					{
						// The right-hand arrows drive cameraLRQty through CameraLUpdate;
						// cameraLFlag true raises the value and false lowers it.
						cameraLRunFlag = false;
						info.mCurrentDownEvent.camerall = true;
						cameraLFlag = true;
						cameraLRunFlag = true;
						new CameraLUpdate().start();
					}
					else if(x<=screenWidth&&x>=(screenWidth-camera_w-10))
					{
						cameraLRunFlag = false;
						info.mCurrentDownEvent.cameralr = true;
						cameraLFlag = false;
						cameraLRunFlag = true;
						new CameraLUpdate().start();
					}
					else if(!info.mCurrentDownEvent.left&&!info.mCurrentDownEvent.right)
					{
					  	// A long press elsewhere in the band, while this pointer holds neither
					  	// slider, shows or hides FlightActivity.layout_runSurface.
					  	if(!FlightActivity.layout_runSurface.isShown())
					  	{
					  		FlightActivity.layout_runSurface.setVisibility(View.VISIBLE);
					  		cameraSurfaceView.invalidate();
					  	}
					  	else
					  	{
					  		FlightActivity.layout_runSurface.setVisibility(View.INVISIBLE);
					  	}
					  	Log.w("CameraSurfaceView", "----------------layout_runSurface-----------");
					}
		  		   
			  	    cameraSurfaceView.invalidate();
			  	    if(ConfigurationFragment.vibratorFlag)
			  	  	{
			  	  		ConfigurationFragment.vibrator.vibrate(100);
			  	  	}
			  	}
		    }
		    else
		    {
		    	// In collapsed mode a long press anywhere shows or hides layout_runSurface, and
		    	// redraws RunSurfaceView.runSurfaceView when it is shown.
		    	if(!FlightActivity.layout_runSurface.isShown())
			  	{
			  		FlightActivity.layout_runSurface.setVisibility(View.VISIBLE);
			  		RunSurfaceView.runSurfaceView.invalidate();
			  		cameraSurfaceView.invalidate();
			  	}
			    else
			    {
			  		FlightActivity.layout_runSurface.setVisibility(View.INVISIBLE);
			  	}
		    }
			return true;
		 }
		 
		 @Override
		 public boolean onFling(MultiMotionEvent e1, MultiMotionEvent e2,
					float velocityX, float velocityY)
		 {
			 return true;
		 }
		 
		 @Override
		 public boolean onScroll(MultiMotionEvent e1, MultiMotionEvent e2,
                    float distanceX, float distanceY)
		 {
			x = e2.getX();
			y = e2.getY();
		  	// In collapsed mode scrolls are swipe gestures: each check keeps an anchor from the
		  	// first scroll event and fires once the finger has moved far enough from it.
		  	if(!showFlag)
		  	{
		  		// The vertical check: once the finger is show_hh0 px above or below the anchor
		  		// (e.g. from y = 300 to y = 440 with show_hh0 = 133), it toggles the current info
		  		// panel and takes a new anchor.
		  		if(menuFlag0)
		  		{
		  			scr_x1 = x;
		  			scr_y1 = y;
		  			menuFlag0 = false;
		  		}
		  		else if(Math.abs(y-scr_y1)>=show_hh0)
		  		{
		  			menuFlag0 = true;
		  			if(FlightActivity.show_no==2)
		  			{
		  				if(FlightActivity.show_image_info!=null)
		  				{
		  					if(FlightActivity.show_image_info.isShown())
		  					{
		  						FlightActivity.show_image_info.setVisibility(View.GONE);
		  						FlightActivity.mDrawer.setVisibility(View.GONE);
		  					}
		  					else
		  					{
		  						// When the panel is shown by this path, showFlag is still false,
		  						// so the overlay stays collapsed.
		  						showFlag = false;
		  						FlightActivity.show_image_info.setVisibility(View.VISIBLE);
		  						FlightActivity.mDrawer.setVisibility(View.VISIBLE);
		  					}
		  				}
		  			}
		  			else if(FlightActivity.show_no==1)
		  			{
		  				if(FlightActivity.info_layout0!=null)
		  				{
		  					if(FlightActivity.info_layout0.isShown())
		  					{
		  				       FlightActivity.info_layout0.setVisibility(View.GONE);
		  				       FlightActivity.mDrawer.setVisibility(View.GONE);
		  					}
		  					else
		  					{
		  						showFlag = false;
		  						FlightActivity.info_layout0.setVisibility(View.VISIBLE);
		  						FlightActivity.mDrawer.setVisibility(View.VISIBLE);
		  					}
		  				}
		  			}
		  		}
		  		// The horizontal check: both the anchor and the current point must lie within
		  		// show_hh of the top, and a move of show_hh0 px swaps show_no between 1 and 2,
		  		// changing which panel is visible.
		  		if(menuFlag1)
		  		{
		  			scr_x2 = x;
		  			scr_y2 = y;
		  			menuFlag1 = false;
		  		}
		  		else if(scr_y2<show_hh)
		  		{
		  			if(y<show_hh)
		  			{
		  				if(Math.abs(scr_x2-x)>=show_hh0)
		  				{
		  					menuFlag1 = true;
		  					if(FlightActivity.show_no==1)
		  					{
		  						FlightActivity.show_no=2;
		  		 		  		FlightActivity.show_image_info.setVisibility(View.VISIBLE);
		  		 		  		FlightActivity.info_layout0.setVisibility(View.GONE);
		  					}
		  					else if(FlightActivity.show_no==2)
		  					{
		  						FlightActivity.show_no=1;
		  		 		  		FlightActivity.show_image_info.setVisibility(View.GONE);
		  		 		  		FlightActivity.info_layout0.setVisibility(View.VISIBLE);
		  					}
		  					showFlag = false;
		  				}
		  			}
		  		}
		  	}
		  	else
		  	{
		  		// In expanded mode scrolling drags the sliders with the same value formula as
		  		// onDown, using the id of the gesture's down event.
		  		if(ConfigurationFragment.cradle_onv)
		  		{
					float x1=x-xl0;
					float x2=x-xr0;
					// Bounds here are strict, unlike onDown, so a finger exactly on the box edge
					// counts as having left it.
					if(x>(xl0-ww0)&&x<(xl0+ww0)&&y>(yl0-hh0)&&y<(yl0+hh0))
					{
						// lefth marks that this drag has already claimed the left slider, so the
						// pointer is tagged only once per hold.
						if(!lefth)
						{
							EventInfo info = MultiTouchGestureDetector0.sEventInfos.get(e1.getId());
							info.mCurrentDownEvent.left = true;
							
							leftflag = false;
							lefth = true;
						}
						balllDFlag = true;
						balllUFlag = false;
						leftx = x;
						lefty = y;
						if(Math.abs(x-xl0)>=ww1)
						{
							if(x<xl0)
								leftx = cl-camera_cw/2;
							else 
								leftx = cl+camera_cw/2-cr_r;
							balllCFlag = true;
						}
						else
						{
							balllCFlag = false;
						}
						short tmp = (short)(cameraQtyMax*(0-x1)/ww1);
						if(tmp>=cameraQtyMax)
							cameraUDQty=cameraQtyMax;
						else if(tmp<=cameraQtyMin)
							cameraUDQty=cameraQtyMin;
						else
							cameraUDQty=tmp;
						Log.w("CameraSurfaceView", "----------------onScroll cameraUDQty = "+cameraUDQty+"-----------");
					}
					else
					{
						// Dragging out of the left box while holding it releases the slider and
						// springs cameraUDQty back to 0, as a release would.
						if(lefth)
						{
							EventInfo info = MultiTouchGestureDetector0.sEventInfos.get(e1.getId());
							if(info.mCurrentDownEvent.left)
							{
								balllDFlag = false;
								balllUFlag = true;
								cameraUDQty = 0;
								info.mCurrentDownEvent.left = false;
								lefth = false;
								Log.w("CameraSurfaceView", "----------------onScroll release cameraUDQty = "+cameraUDQty+"-----------");
							}
						}
					}
					// The right bar mirrors this: its value is claimed while inside the box and
					// reset to 0 when dragged out.
					if(x>=(xr0-ww0)&&x<=(xr0+ww0)&&y>=(yr0-hh0)&&y<=(yr0+hh0))
					{
						if(!righth)
						{
							EventInfo info = MultiTouchGestureDetector0.sEventInfos.get(e1.getId());
							info.mCurrentDownEvent.right = true;
							
							rightflag = false;
							righth = true;
						}
						ballrDFlag = true;
						ballrUFlag = false;
						rightx = x;
						righty = y;
						if(Math.abs(x-xr0)>=ww1)
						{
							if(x<xr0)
								rightx = cr-camera_cw/2;
							else 
								rightx = cr+camera_cw/2-cr_r;
							ballrCFlag = true;
						}
						else
						{
							ballrCFlag = false;
						}
						short tmp = (short)(cameraQtyMax*(0-x2)/ww1);
						if(tmp>=cameraQtyMax)
							cameraLRQty=cameraQtyMax;
						else if(tmp<=cameraQtyMin)
							cameraLRQty=cameraQtyMin;
						else
							cameraLRQty=tmp;
						Log.w("CameraSurfaceView", "----------------onScroll cameraLRQty = "+cameraLRQty+"-----------");
					}
					else
					{
						if(righth)
						{
							EventInfo info = MultiTouchGestureDetector0.sEventInfos.get(e1.getId());
							if(info.mCurrentDownEvent.right)
							{
								ballrDFlag = false;
								ballrUFlag = true;
								cameraLRQty = 0;
								info.mCurrentDownEvent.right = false;
								righth = false;
								Log.w("CameraSurfaceView", "----------------onScroll release cameraLRQty = "+cameraLRQty+"-----------");
							}
						}
					}
		    	}
		  	}
		  	cameraSurfaceView.invalidate();
		  	// Vibrates on each scroll callback while vibration is turned on, not only once per
		  	// gesture.
		  	if(ConfigurationFragment.vibratorFlag)
		  	{
		  		ConfigurationFragment.vibrator.vibrate(100);
		  	}
			return true;
		 }
		 
	}
   
   /**
    * Steps cameraLRQty by 2 every 60 ms in the direction cameraLFlag gives, clamped to ±250; going
    * from 0 to 250 takes 125 steps, about 7.5 s.
    */
   public class CameraLUpdate extends Thread
   {
	  @Override
	  public void run()
	  {
		 // Rechecks the volatile flag before each step, so clearing it in onUp ends the loop
		 // within one sleep.
		 while(cameraLRunFlag)
		 {
			try
			{
				if(cameraLFlag)
				{
					cameraLRQty+=2;
					if(cameraLRQty>=250)
						cameraLRQty = 250;
				}
				else
				{
					cameraLRQty-=2;
					if(cameraLRQty<=-250)
						cameraLRQty = -250;
				}
				// postInvalidate is used because this runs off the UI thread; any exception is
				// printed and the loop carries on.
				Thread.sleep(60);
				cameraSurfaceView.postInvalidate();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		 }
	  }
   }
   
   /**
    * The same stepping loop for cameraUDQty, with cameraRFlag and cameraRRunFlag taking the place
    * of the L flags.
    */
   public class CameraRUpdate extends Thread
   {
	  @Override
	  public void run() 
	  {
		 while(cameraRRunFlag)
		 {
			try
			{
				if(cameraRFlag)
				{
					cameraUDQty+=2;
					if(cameraUDQty>=250)
						cameraUDQty = 250;
				}
				else
				{
					cameraUDQty-=2;
					if(cameraUDQty<=-250)
						cameraUDQty = -250;
				}
				Thread.sleep(60);
				cameraSurfaceView.postInvalidate();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		 }
	}		  
}
}

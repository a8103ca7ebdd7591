/*
 * Draws the current frame held in EncodeDisplay.bmp1 onto a transparent surface and turns touch
 * input into gestures that change how that frame is shown. Touches pass from onTouch to a
 * MultiTouchGestureDetector2, which calls back into GestureListener0. The listener flips between
 * native and stretched sizing on a long press, and shows or hides the camera control layout with
 * horizontal swipes near the left edge. All state is static and shared by every instance, and the
 * newest constructed view becomes videoSurfaceView. init() must run after a constructor, since it
 * uses the context and gesture detector the constructor stores.
 */
package org.calvolia.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import org.calvolia.activitys.FlightActivity;
import org.calvolia.fragments.ConfigurationFragment;
import org.calvolia.games.MultiTouchGestureDetector0;
import org.calvolia.games.MultiTouchGestureDetector2;
import org.calvolia.games.MultiTouchGestureDetector2.MultiMotionEvent;
import org.calvolia.games.set.RunSurfaceView;

public class VideoSurfaceView extends SurfaceView implements SurfaceHolder.Callback, View.OnTouchListener {
    public static GestureListener0 mListener0;
    public static MultiTouchGestureDetector2 mGesture0;

    /**
     * True while no swipe is in progress; the next scroll event then records its position as the
     * swipe start, and onUp sets it back to true.
     */
    public static boolean menuFlag = true;
    public static VideoSurfaceView videoSurfaceView;

    public static SurfaceHolder holder;
    public static Context context;

    /**
     * Start point of the current swipe, written by the first scroll event after menuFlag becomes
     * true.
     */
    public static float scr_x0, scr_y0;

    public static Paint p;
    public static Paint paint;
    public static Paint p1;
    /**
     * When false, onDraw paints no frame, so the camera control panel can be shown by itself.
     */
    public static boolean showFlag = true;
    /**
     * False draws the frame at native or EncodeDisplay.scales size; true stretches it to the whole
     * screen; a long press toggles it.
     */
    public static boolean narrowFlag = false;

    public static int screenWidth;
    public static int screenHeight;

    /**
     * Sizes in pixels derived from 100dp; on a density of 2.0 show_hh is 200, show_hh0 is 133 and
     * show_wh is 66, which is both the swipe distance and the width of the left edge band.
     */
    public static int show_hh;
    public static int show_hh0;
    public static int show_wh;


    public static Bitmap ballbmp, mbmp;
    public static Bitmap ballbackbmp, ballbackbmp0;
    public static Bitmap camera_up, camera_circle;

    public static int bmpWidth, bmpHeight;
    public static int xl, h1, w1;
    public static Point xy;
    public static float x, y;

    /**
     * One matrix shared by every scaling helper; each helper resets it first so no earlier
     * transform carries over.
     */
    public static Matrix matrix = new Matrix();

    /**
     * Multiplies dp by the display density and rounds, so 100dp at density 1.5 gives 150 pixels;
     * it needs the static context to be set already.
     */
    public int scaleDpToPixels(double dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) Math.round(dp * scale);
    }


    /**
     * Registers this view as its own surface callback and touch listener, builds the gesture
     * detector and stores itself in the static videoSurfaceView.
     */
    public VideoSurfaceView(Context context) {
        super(context);
        VideoSurfaceView.context = context;
        holder = getHolder();
        holder.addCallback(this);
        mListener0 = new GestureListener0();
        mGesture0 = new MultiTouchGestureDetector2(context, mListener0);

        show_hh = scaleDpToPixels(100);
        show_hh0 = show_hh * 2 / 3;
        show_wh = show_hh / 3;

        setFocusable(true);
        setFocusableInTouchMode(true);
        setOnTouchListener(this);
        setLongClickable(true);
        setBackgroundColor(Color.TRANSPARENT);
        videoSurfaceView = this;
        narrowFlag = false;
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * Inflation constructor that does the same setup as the one-argument constructor.
     */
    public VideoSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        VideoSurfaceView.context = context;
        holder = getHolder();
        holder.addCallback(this);
        mListener0 = new GestureListener0();
        mGesture0 = new MultiTouchGestureDetector2(context, mListener0);

        show_hh = scaleDpToPixels(100);
        show_hh0 = show_hh * 2 / 3;
        show_wh = show_hh / 3;

        setFocusable(true);
        setFocusableInTouchMode(true);
        setOnTouchListener(this);

        setLongClickable(true);
        setBackgroundColor(Color.TRANSPARENT);
        videoSurfaceView = this;
        narrowFlag = false;
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * Copies the screen size from FlightActivity and builds the gray text paint whose size follows
     * RunSurfaceView.scale; onDraw uses this paint, and BitmapFit depends on the screen size set
     * here.
     */
    public static void init() {
        narrowFlag = false;
        screenWidth = FlightActivity.screenWidth;
        screenHeight = FlightActivity.screenHeight;
        mGesture0.init(context);
        paint = new Paint();
        paint.setColor(Color.GRAY);
        paint.setAntiAlias(true);
        paint.setStyle(Style.FILL_AND_STROKE);
        paint.setFakeBoldText(true);
        paint.setTextSize(10 * RunSurfaceView.scale);
    }

    /**
     * Rounds each character width up before adding, so widths of 5.2 and 6.0 give 12 rather than
     * 11; a null or empty string gives 0.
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
     * Scales each axis on its own to fill the screen, so the aspect ratio can change: 640x480 on
     * 1920x1080 scales by 3.0 and 2.25.
     */
    public static Bitmap BitmapFit(Bitmap bitmap) {
        int srcw = bitmap.getWidth();
        int srch = bitmap.getHeight();

        float scaleX = screenWidth * 1.0F / srcw;
        float scaleY = screenHeight * 1.0F / srch;

        matrix.reset();
        matrix.setScale(scaleX, scaleY);
        return Bitmap.createBitmap(bitmap, 0, 0, srcw, srch, matrix, true);
    }

    /**
     * Uses the smaller of the two axis factors for both axes, so the whole bitmap fits on screen
     * with its aspect kept; 640x480 on 1920x1080 takes 2.25 and becomes 1440x1080.
     */
    public static Bitmap BitmapFit0(Bitmap bitmap) {
        int srcw = bitmap.getWidth();
        int srch = bitmap.getHeight();

        float scaleX = screenWidth * 1.0F / srcw;
        float scaleY = screenHeight * 1.0F / srch;

        matrix.reset();
        if (scaleX - scaleY > 0)
            matrix.setScale(scaleY, scaleY);
        else
            matrix.setScale(scaleX, scaleX);
        return Bitmap.createBitmap(bitmap, 0, 0, srcw, srch, matrix, true);
    }

    /**
     * Returns a new bitmap scaled uniformly by the given factor; the source bitmap is left as it
     * was.
     */
    public static Bitmap ToFit(Bitmap bitmap, float scale) {
        int srcw = bitmap.getWidth();
        int srch = bitmap.getHeight();
        matrix.reset();
        matrix.setScale(scale, scale);
        return Bitmap.createBitmap(bitmap, 0, 0, srcw, srch, matrix, true);
    }

    /**
     * Returns a copy rotated by 180 degrees.
     */
    public static Bitmap Resveral(Bitmap bitmap) {
        Canvas c = new Canvas();
        matrix.reset();
        matrix.postRotate(-180);
        Bitmap s = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        c.drawBitmap(s, 0, 0, null);
        return s;
    }

    // 双手势监听器
    public class GestureListener0 implements MultiTouchGestureDetector2.MultiTouchGestureListener {

        @Override
        public boolean onDown(MultiMotionEvent ev0) {
            return true;
        }

        /**
         * Ending a touch sets menuFlag, so the next scroll records a fresh swipe start.
         */
        @Override
        public boolean onUp(MultiMotionEvent ev0) {
            menuFlag = true;
            return true;
        }

        @Override
        public boolean onShowPress(MultiMotionEvent ev0) {
            return true;
        }

        @Override
        public boolean onSingleTapUp(MultiMotionEvent ev0) {
            return true;
        }

        /**
         * Each long press toggles narrowFlag and sets the surface fixed size to match:
         * EncodeDisplay.width0 by height0 for the native view, or the screen size for the
         * stretched one.
         */
        @Override
        public boolean onLongPress(MultiMotionEvent e1) {
            narrowFlag = !narrowFlag;
            if (!narrowFlag) {
                FlightActivity.gs_video_image.getHolder().setFixedSize(EncodeDisplay.width0, EncodeDisplay.height0);
            } else {
                FlightActivity.gs_video_image.getHolder().setFixedSize(screenWidth, screenHeight);
            }
            videoSurfaceView.invalidate();
            return true;
        }

        @Override
        public boolean onFling(MultiMotionEvent e1, MultiMotionEvent e2, float velocityX, float velocityY) {
            return true;
        }

        /**
         * Swipes act only when ConfigurationFragment.cameraFlag is set, and they measure from the
         * start point captured on the first scroll event.
         */
        @Override
        public boolean onScroll(MultiMotionEvent e1, MultiMotionEvent e2, float distanceX, float distanceY) {
            x = e2.getX();
            y = e2.getY();
            if (ConfigurationFragment.cameraFlag) {
                if (menuFlag) {
                    scr_x0 = x;
                    scr_y0 = y;
                    menuFlag = false;
                } else if ((x - scr_x0) >= show_wh && scr_x0 <= show_wh) {
                    menuFlag = true;
                    showFlag = false;
                    FlightActivity.layout_camera_control.setVisibility(View.GONE);
                } else if ((scr_x0 - x) >= show_wh && x <= show_wh) {
                    menuFlag = true;
                    showFlag = true;
                    FlightActivity.layout_camera_control.setVisibility(View.VISIBLE);
                }
            }
            videoSurfaceView.invalidate();
            // Vibrates for 100 ms on each scroll callback while vibratorFlag is set, not just once
            // per swipe.
            if (ConfigurationFragment.vibratorFlag) ConfigurationFragment.vibrator.vibrate(100);
            return true;
        }
    }

    /**
     * Draws nothing until EncodeDisplay.fflag is set and bmp1 is non-null; in the non-narrow modes
     * scaleFlag1 chooses between scaling by EncodeDisplay.scales and drawing at native size.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showFlag) {
            if (EncodeDisplay.fflag) {
                if (!narrowFlag) {
                    if (EncodeDisplay.scaleFlag1) {
                        if (EncodeDisplay.bmp1 != null) {
                            canvas.drawBitmap(ToFit(EncodeDisplay.bmp1, EncodeDisplay.scales), 0, 0, paint);
                        }
                    } else {
                        if (EncodeDisplay.bmp1 != null) {
                            canvas.drawBitmap(EncodeDisplay.bmp1, 0, 0, paint);
                        }
                    }
                } else {
                    if (EncodeDisplay.bmp1 != null) {
                        canvas.drawBitmap(BitmapFit(EncodeDisplay.bmp1), 0, 0, paint);
                    }
                }
            }
        } else {
            canvas.drawColor(Color.TRANSPARENT);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    /**
     * Hands touches to the gesture detector, except when the acting pointer's id is greater than
     * the number of entries in MultiTouchGestureDetector0.sEventInfos; those events are consumed
     * without reaching it.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int ids = MultiTouchGestureDetector0.sEventInfos.size();
        // Gets the index of the pointer that caused this action from the action's pointer-index
        // bits, so secondary-finger down and up events point to the right pointer.
        int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        int pointerId = event.getPointerId(pointerIndex);
        if (pointerId > ids) {
            return true;
        }
        return mGesture0.onTouchEvent(event);
    }
}

/*
 * Draws an attitude indicator. The sky and ground are rotated by roll around the centre and
 * shifted by pitch, then the fixed reference line and the heading are drawn unrotated. setAttitude
 * stores degrees and asks for a redraw.
 */
package org.calvolia.widgets.newHUD;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Locale;

/** An attitude indicator: sky and ground split by the horizon, turned by roll and moved by pitch. */
public class newHUD0 extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float roll, pitch, yaw;

	public newHUD0(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** In degrees. */
	public void setAttitude(float roll, float pitch, float yaw) {
		this.roll = roll;
		this.pitch = pitch;
		this.yaw = yaw;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth(), h = getHeight();
		// save and restore limit the clip and rotation to the horizon. The reference line and text
		// are drawn in screen axes.
		canvas.save();
		canvas.clipRect(0, 0, w, h);
		canvas.rotate(-roll, w / 2, h / 2);
		// 90° of pitch moves the horizon one full view height. For example, 45° puts it at the
		// bottom edge.
		float horizon = h / 2 + pitch * h / 90;
		paint.setColor(0xFF3A7BD5);
		// The sky and ground are drawn three times the view's size, so they still cover the clip
		// at any roll.
		canvas.drawRect(-w, -h, 2 * w, horizon, paint);
		paint.setColor(0xFF8B5A2B);
		canvas.drawRect(-w, horizon, 2 * w, 2 * h, paint);
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(2);
		canvas.drawLine(-w, horizon, 2 * w, horizon, paint);
		canvas.restore();
		paint.setColor(Color.YELLOW);
		canvas.drawLine(w / 4, h / 2, w * 3 / 4, h / 2, paint);
		paint.setTextSize(h / 10);
		// Negative headings wrap to 0–360: −90 shows as 270°.
		canvas.drawText(String.format(Locale.US, "%.0f°", yaw < 0 ? yaw + 360 : yaw), w / 2 - h / 10, h / 8, paint);
	}
}

/*
 * Draws the throttle curve from the seven points ConfigurationFragment holds, low to high. Each
 * point is mapped to an output and the enabled ones are counted. GetThroCurveValue is sampled for
 * every input with the doubled throttle trim, and the result goes to the shared plot.
 */
package org.calvolia.games.set;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import org.calvolia.activitys.FlightActivity;
import org.calvolia.fragments.ConfigurationFragment;

/**
 * The configuration panel's throttle curve: CurveSurfaceView's curve through the points that
 * ConfigurationFragment enables, with the throttle trim, drawn to the size of this view.
 */
public class ThroCurveSurfaceView extends CurveSurfaceView {

	public ThroCurveSurfaceView(Context context, AttributeSet attr) {
		super(context, attr);
		setWillNotDraw(false);
	}

	@Override
	public void onDraw(Canvas canvas) {
		boolean[] enabled = { ConfigurationFragment.pointLFlag, ConfigurationFragment.point1Flag,
				ConfigurationFragment.point2Flag, ConfigurationFragment.pointMFlag, ConfigurationFragment.point3Flag,
				ConfigurationFragment.point4Flag, ConfigurationFragment.pointHFlag };
		float[] points = { ConfigurationFragment.pointLL, ConfigurationFragment.point11, ConfigurationFragment.point22,
				ConfigurationFragment.pointMM, ConfigurationFragment.point33, ConfigurationFragment.point44,
				ConfigurationFragment.pointHH };
		float[] outputs = new float[points.length];
		int interior = 0;
		for (int i = 0; i < points.length; i++) {
			// Re-centres each point around 50 and doubles it. A point of 75 gives 50, 50 gives 0
			// and 0 gives −100.
			outputs[i] = (points[i] - 50) * 2;
			// Only the five middle points count. The end points never make the curve exponential.
			if (i > 0 && i < points.length - 1 && enabled[i])
				interior++;
		}
		// The exponential shape is asked for only when the flag is set and at least one middle
		// point is enabled.
		boolean exp = interior > 0 && ConfigurationFragment.expFlag;
		int[] curve = new int[2 * VALID_MAX + 1];
		for (int x = -VALID_MAX; x <= VALID_MAX; x++)
			curve[x + VALID_MAX] = GetThroCurveValue(x, FlightActivity.throIDec * 2, enabled, outputs, exp);
		HelmCurveSurfaceView.plot(canvas, this, curve);
	}
}

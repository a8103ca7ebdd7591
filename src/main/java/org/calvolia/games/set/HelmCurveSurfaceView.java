/*
 * Draws the dual-rate and expo curve of the channel that ConfigurationFragment.helmFlag selects.
 * The row's values go into the inherited fields, CountExp is sampled once per integer input, and
 * plot draws the samples over axes scaled to the view. plot is also shared with
 * ThroCurveSurfaceView.
 */
package org.calvolia.games.set;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import org.calvolia.fragments.ConfigurationFragment;

/**
 * The configuration panel's dual-rate and expo curve: CurveSurfaceView's curve of the channel that
 * ConfigurationFragment shows, drawn to the size of this view.
 */
public class HelmCurveSurfaceView extends CurveSurfaceView {
	/**
	 * One Paint shared by every curve view. plot sets its colour before each use, and the stroke
	 * width of 2 stays on it after the first curve.
	 */
	private static final Paint PLOT = new Paint(Paint.ANTI_ALIAS_FLAG);

	public HelmCurveSurfaceView(Context context, AttributeSet attr) {
		super(context, attr);
		// Clears the will-not-draw flag so that onDraw runs for this view.
		setWillNotDraw(false);
	}

	@Override
	public void onDraw(Canvas canvas) {
		// Each row holds one channel's four values in a fixed order: max, min, then the two adjust
		// values. helmFlag must be 0 to 3, or the index throws.
		int[][] rates = { { ConfigurationFragment.BarHelmbe, ConfigurationFragment.BarHelmse,
				ConfigurationFragment.BarBEE, ConfigurationFragment.BarSEE },
				{ ConfigurationFragment.BarHelmba, ConfigurationFragment.BarHelmsa, ConfigurationFragment.BarBEA,
						ConfigurationFragment.BarSEA },
				{ ConfigurationFragment.BarHelmbr, ConfigurationFragment.BarHelmsr, ConfigurationFragment.BarBER,
						ConfigurationFragment.BarSER },
				{ ConfigurationFragment.BarHelmbt, ConfigurationFragment.BarHelmst, ConfigurationFragment.BarBET,
						ConfigurationFragment.BarSET } };
		int[] rate = rates[ConfigurationFragment.helmFlag];
		// The selected row is stored before the curve is sampled, so every CountExp call in the
		// loop below runs after these assignments.
		helm_max = rate[0];
		helm_min = rate[1];
		helm_adjustb = rate[2];
		helm_adjusts = rate[3];
		// Holds one sample per integer input from -VALID_MAX to VALID_MAX, and input x goes to
		// index x + VALID_MAX. For example, -VALID_MAX lands at 0 and 0 lands at the middle.
		int[] curve = new int[2 * VALID_MAX + 1];
		for (int x = -VALID_MAX; x <= VALID_MAX; x++)
			curve[x + VALID_MAX] = CountExp(x);
		plot(canvas, this, curve);
	}

	/** Draws axes and a curve of outputs for the inputs -1600..1600, scaled to the view. */
	static void plot(Canvas canvas, View view, int[] curve) {
		float w = view.getWidth(), h = view.getHeight();
		PLOT.setColor(Color.RED);
		canvas.drawLine(0, h / 2, w, h / 2, PLOT);
		canvas.drawLine(w / 2, 0, w / 2, h, PLOT);
		PLOT.setColor(Color.BLUE);
		PLOT.setStrokeWidth(2);
		// Sample i sits at x = w·i/(length−1), so the first sample touches the left edge and the
		// last touches the right. An output of 2·VALID_MAX reaches the top edge and one of
		// VALID_MAX sits a quarter of the height above the centre.
		for (int i = 1; i < curve.length; i++) {
			canvas.drawLine(w * (i - 1) / (curve.length - 1), h / 2 - h * curve[i - 1] / (4f * VALID_MAX),
					w * i / (curve.length - 1), h / 2 - h * curve[i] / (4f * VALID_MAX), PLOT);
		}
	}
}

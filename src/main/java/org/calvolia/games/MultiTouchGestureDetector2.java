/*
 * Gives MultiTouchGestureDetector this detector's own pointer event type through event(), so a
 * MultiTouchGestureListener receives this class's MultiMotionEvent. It does not override info().
 */
package org.calvolia.games;

import android.content.Context;

/**
 * The gesture detector of the video view: the per-pointer detector of
 * MultiTouchGestureDetector, with its own event types.
 */
public class MultiTouchGestureDetector2 extends MultiTouchGestureDetector {

	public interface MultiTouchGestureListener extends MultiTouchGestureDetector.Listener<MultiMotionEvent> {
	}

	public static class MultiMotionEvent extends MultiTouchGestureDetector.MultiMotionEvent {
		MultiMotionEvent(int id, float x, float y) {
			super(id, x, y);
		}
	}

	public MultiTouchGestureDetector2(Context context, MultiTouchGestureListener listener) {
		super(context, listener);
	}

	@Override
	protected MultiTouchGestureDetector.MultiMotionEvent event(int id, float x, float y) {
		// Builds a new event on every call and never reuses one.
		return new MultiMotionEvent(id, x, y);
	}
}

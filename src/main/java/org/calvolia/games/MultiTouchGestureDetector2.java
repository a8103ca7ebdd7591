package org.calvolia.games;

import android.content.Context;

/**
 * The gesture detector of the video view: the per-pointer detector of
 * MultiTouchGestureDetector, with its own event types.
 */
public class MultiTouchGestureDetector2 extends MultiTouchGestureDetector {

	public interface MultiTouchGestureListener {
		boolean onDown(MultiMotionEvent e);

		boolean onUp(MultiMotionEvent e);

		boolean onShowPress(MultiMotionEvent e);

		boolean onSingleTapUp(MultiMotionEvent e);

		boolean onLongPress(MultiMotionEvent e);

		boolean onFling(MultiMotionEvent e1, MultiMotionEvent e2, float velocityX, float velocityY);

		boolean onScroll(MultiMotionEvent e1, MultiMotionEvent e2, float distanceX, float distanceY);
	}

	public static class MultiMotionEvent extends MultiTouchGestureDetector.MultiMotionEvent {
		MultiMotionEvent(int id, float x, float y) {
			super(id, x, y);
		}
	}

	public MultiTouchGestureDetector2(Context context, final MultiTouchGestureListener listener) {
		super(context, new MultiTouchGestureDetector.MultiTouchGestureListener() {
			public boolean onDown(MultiTouchGestureDetector.MultiMotionEvent e) {
				return listener.onDown((MultiMotionEvent) e);
			}

			public boolean onUp(MultiTouchGestureDetector.MultiMotionEvent e) {
				return listener.onUp((MultiMotionEvent) e);
			}

			public boolean onShowPress(MultiTouchGestureDetector.MultiMotionEvent e) {
				return listener.onShowPress((MultiMotionEvent) e);
			}

			public boolean onSingleTapUp(MultiTouchGestureDetector.MultiMotionEvent e) {
				return listener.onSingleTapUp((MultiMotionEvent) e);
			}

			public boolean onLongPress(MultiTouchGestureDetector.MultiMotionEvent e) {
				return listener.onLongPress((MultiMotionEvent) e);
			}

			public boolean onFling(MultiTouchGestureDetector.MultiMotionEvent e1,
					MultiTouchGestureDetector.MultiMotionEvent e2, float velocityX, float velocityY) {
				return listener.onFling((MultiMotionEvent) e1, (MultiMotionEvent) e2, velocityX, velocityY);
			}

			public boolean onScroll(MultiTouchGestureDetector.MultiMotionEvent e1,
					MultiTouchGestureDetector.MultiMotionEvent e2, float distanceX, float distanceY) {
				return listener.onScroll((MultiMotionEvent) e1, (MultiMotionEvent) e2, distanceX, distanceY);
			}
		});
	}

	@Override
	protected MultiTouchGestureDetector.MultiMotionEvent event(int id, float x, float y) {
		return new MultiMotionEvent(id, x, y);
	}
}

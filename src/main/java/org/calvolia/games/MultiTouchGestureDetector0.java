package org.calvolia.games;

import android.content.Context;
import android.util.SparseArray;

/**
 * The gesture detector of the camera and aux overlay: the per-pointer detector of
 * MultiTouchGestureDetector, with its own slots and event types.
 */
public class MultiTouchGestureDetector0 extends MultiTouchGestureDetector {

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

	public static class EventInfo extends MultiTouchGestureDetector.EventInfo {
	}

	public static SparseArray<EventInfo> sEventInfos = new SparseArray<EventInfo>();

	public MultiTouchGestureDetector0(Context context, final MultiTouchGestureListener listener) {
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

	@Override
	protected MultiTouchGestureDetector.EventInfo info(int id) {
		EventInfo info = sEventInfos.get(id);
		if (info == null) {
			info = new EventInfo();
			sEventInfos.put(id, info);
		}
		return info;
	}
}

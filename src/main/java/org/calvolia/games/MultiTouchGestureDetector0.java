/*
 * Gives MultiTouchGestureDetector its own pointer event type and its own per-pointer records. The
 * base class gets each event from event() and each pointer's record from info(). The records sit
 * in one static map keyed by pointer id, so every instance shares them.
 */
package org.calvolia.games;

import android.content.Context;
import android.util.SparseArray;

/**
 * The gesture detector of the camera and aux overlay: the per-pointer detector of
 * MultiTouchGestureDetector, with its own slots and event types.
 */
public class MultiTouchGestureDetector0 extends MultiTouchGestureDetector {

	public interface MultiTouchGestureListener extends MultiTouchGestureDetector.Listener<MultiMotionEvent> {
	}

	public static class MultiMotionEvent extends MultiTouchGestureDetector.MultiMotionEvent {
		MultiMotionEvent(int id, float x, float y) {
			super(id, x, y);
		}
	}

	public static class EventInfo extends MultiTouchGestureDetector.EventInfo {
	}

	public static SparseArray<EventInfo> sEventInfos = new SparseArray<EventInfo>();

	public MultiTouchGestureDetector0(Context context, MultiTouchGestureListener listener) {
		super(context, listener);
	}

	@Override
	protected MultiTouchGestureDetector.MultiMotionEvent event(int id, float x, float y) {
		return new MultiMotionEvent(id, x, y);
	}

	@Override
	protected MultiTouchGestureDetector.EventInfo info(int id) {
		// The first call for an id creates and stores a record, and later calls return that same
		// object. For example, two calls with id 3 give one EventInfo. Records are never removed
		// here.
		EventInfo info = sEventInfos.get(id);
		if (info == null) {
			info = new EventInfo();
			sEventInfos.put(id, info);
		}
		return info;
	}
}

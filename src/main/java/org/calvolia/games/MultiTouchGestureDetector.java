/*
 * Turns raw MotionEvents into per-pointer gestures for a listener. onTouchEvent feeds a
 * VelocityTracker and sends each pointer's event to down, move or up. These keep per-id state in
 * an EventInfo and post delayed show-press and long-press callbacks on the main thread; moving
 * past the touch slop or lifting the pointer cancels those callbacks. Subclasses may override
 * event to hand their listener a richer event type.
 */
package org.calvolia.games;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

/**
 * A gesture detector that follows each pointer on its own: down, show press, single tap, long press,
 * scroll, fling and up are reported per pointer, with screen coordinates. Each pointer id has a slot in
 * sEventInfos, whose down event carries the flags that the views set on it.
 */
public class MultiTouchGestureDetector {
	/** The pointer ids that are followed. */
	private static final int POINTERS = 10;
	private static final int SHOW_PRESS = 100;
	/**
	 * Read once, when the class loads; SHOW_PRESS above is a fixed delay in milliseconds.
	 */
	private static final int LONG_PRESS = ViewConfiguration.getLongPressTimeout();

	/** The seven callbacks, for the event type of a detector. */
	public interface Listener<E extends MultiMotionEvent> {
		boolean onDown(E e);

		boolean onUp(E e);

		boolean onShowPress(E e);

		boolean onSingleTapUp(E e);

		boolean onLongPress(E e);

		boolean onFling(E e1, E e2, float velocityX, float velocityY);

		boolean onScroll(E e1, E e2, float distanceX, float distanceY);
	}

	public interface MultiTouchGestureListener extends Listener<MultiMotionEvent> {
	}

	/** Where one pointer is, in screen coordinates, and what the views marked it as holding. */
	public static class MultiMotionEvent {
		private final int id;
		private final float x, y;
		public boolean left, right, camerall, cameralr, cameraru, camerard;

		protected MultiMotionEvent(int id, float x, float y) {
			this.id = id;
			this.x = x;
			this.y = y;
		}

		public int getId() {
			return id;
		}

		public float getX() {
			return x;
		}

		public float getY() {
			return y;
		}
	}

	/** One pointer's gesture so far. */
	public static class EventInfo {
		public MultiMotionEvent mCurrentDownEvent;
		MultiMotionEvent mPreviousEvent;
		boolean mMoved, mLongPressed, mDown;
		Runnable mShowPress, mLongPress;
	}

	/**
	 * Static, so every detector shares the same slot for a given pointer id.
	 */
	public static SparseArray<EventInfo> sEventInfos = new SparseArray<EventInfo>();

	private final Listener<MultiMotionEvent> mListener;
	/**
	 * Tied to the main looper, so the press callbacks run on the UI thread whichever thread made
	 * the detector.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private VelocityTracker mVelocityTracker;
	private int mTouchSlop, mMinFlingVelocity;

	public MultiTouchGestureDetector(Context context, MultiTouchGestureListener listener) {
		this(context, (Listener<? extends MultiMotionEvent>) listener);
	}

	/** For a listener of the events that event() makes. */
	@SuppressWarnings("unchecked")
	protected MultiTouchGestureDetector(Context context, Listener<? extends MultiMotionEvent> listener) {
		// An unchecked cast: the listener must accept the type that event returns, which a
		// subclass keeps true by overriding event.
		mListener = (Listener<MultiMotionEvent>) listener;
		init(context);
	}

	public void init(Context context) {
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		// Slots for ids 0 to 9 are made up front; higher ids get one on first use.
		for (int id = 0; id < POINTERS; id++)
			info(id);
	}

	public boolean onTouchEvent(MotionEvent event) {
		// Made on the first touch and recycled when the last pointer lifts.
		if (mVelocityTracker == null)
			mVelocityTracker = VelocityTracker.obtain();
		mVelocityTracker.addMovement(event);
		int action = event.getActionMasked();
		int index = event.getActionIndex();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			return down(at(event, index));
		case MotionEvent.ACTION_MOVE:
			boolean handled = false;
			// A move event carries every pointer that is down, so each one is passed on and the
			// results are ORed together.
			for (int i = 0; i < event.getPointerCount(); i++)
				handled |= move(at(event, i));
			return handled;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			// Velocities are in pixels per second and are read for the lifted pointer's id.
			mVelocityTracker.computeCurrentVelocity(1000);
			MultiMotionEvent e = at(event, index);
			boolean up = up(e, mVelocityTracker.getXVelocity(e.getId()), mVelocityTracker.getYVelocity(e.getId()));
			if (action == MotionEvent.ACTION_UP) {
				mVelocityTracker.recycle();
				mVelocityTracker = null;
			}
			return up;
		case MotionEvent.ACTION_CANCEL:
			// Each pointer is ended with zero velocity, so a cancel never produces a fling.
			for (int i = 0; i < event.getPointerCount(); i++)
				up(at(event, i), 0, 0);
			return true;
		default:
			return false;
		}
	}

	private MultiMotionEvent at(MotionEvent event, int index) {
		return event(event.getPointerId(index), event.getRawX(index), event.getRawY(index));
	}

	/** A pointer's event, of the type that this detector's listener takes. */
	protected MultiMotionEvent event(int id, float x, float y) {
		return new MultiMotionEvent(id, x, y);
	}

	/** A pointer's slot in this detector's table, made when first needed. */
	protected EventInfo info(int id) {
		EventInfo info = sEventInfos.get(id);
		if (info == null) {
			info = new EventInfo();
			sEventInfos.put(id, info);
		}
		return info;
	}

	private boolean down(final MultiMotionEvent e) {
		final EventInfo info = info(e.getId());
		// Removes callbacks still pending from an earlier gesture with the same id before new ones
		// are posted.
		cancelPresses(info);
		info.mCurrentDownEvent = info.mPreviousEvent = e;
		info.mMoved = info.mLongPressed = false;
		info.mDown = true;
		info.mShowPress = new Runnable() {
			@Override
			public void run() {
				mListener.onShowPress(e);
			}
		};
		info.mLongPress = new Runnable() {
			@Override
			public void run() {
				info.mLongPressed = true;
				mListener.onLongPress(e);
			}
		};
		mHandler.postDelayed(info.mShowPress, SHOW_PRESS);
		mHandler.postDelayed(info.mLongPress, LONG_PRESS);
		return mListener.onDown(e);
	}

	private boolean move(MultiMotionEvent e) {
		EventInfo info = info(e.getId());
		if (!info.mDown)
			return false;
		MultiMotionEvent down = info.mCurrentDownEvent;
		if (!info.mMoved) {
			// Scrolling starts only once either axis passes the slop: with a slop of 16, a move of
			// 10 by 20 starts it.
			if (Math.abs(e.getX() - down.getX()) <= mTouchSlop && Math.abs(e.getY() - down.getY()) <= mTouchSlop)
				return false;
			info.mMoved = true;
			// Once the pointer is moving, the pending show press and long press are dropped.
			cancelPresses(info);
		}
		// Distances are previous minus current, so a finger moving 5 pixels to the right gives a
		// distanceX of -5.
		float distanceX = info.mPreviousEvent.getX() - e.getX();
		float distanceY = info.mPreviousEvent.getY() - e.getY();
		info.mPreviousEvent = e;
		return mListener.onScroll(down, e, distanceX, distanceY);
	}

	private boolean up(MultiMotionEvent e, float velocityX, float velocityY) {
		EventInfo info = info(e.getId());
		// An up without a matching down is ignored.
		if (!info.mDown)
			return false;
		info.mDown = false;
		cancelPresses(info);
		boolean handled = mListener.onUp(e);
		// A tap needs no movement and no long press. A fling needs movement and either speed above
		// the minimum: speeds of 30 and -80 against a minimum of 50 give a fling. A long press
		// without movement gets neither.
		if (!info.mMoved && !info.mLongPressed) {
			handled |= mListener.onSingleTapUp(e);
		} else if (info.mMoved && (Math.abs(velocityX) > mMinFlingVelocity || Math.abs(velocityY) > mMinFlingVelocity)) {
			handled |= mListener.onFling(info.mCurrentDownEvent, e, velocityX, velocityY);
		}
		return handled;
	}

	private void cancelPresses(EventInfo info) {
		mHandler.removeCallbacks(info.mShowPress);
		mHandler.removeCallbacks(info.mLongPress);
	}
}

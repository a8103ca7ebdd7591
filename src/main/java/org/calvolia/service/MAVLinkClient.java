/*
 * Owns the single link to the drone. The connection and bound flag are static, so every client
 * shares them. open() replaces any link with a new one from MAVLinkService. onConnect starts a
 * heartbeat that repeats each second while connected. Messages and disconnects arriving from the
 * link are posted to the main looper, so handlers and state changes run on the UI thread.
 */
package org.calvolia.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.MAVLink.Messages.MAVLinkPacket;

import org.calvolia.MAVLink.MavLinkHeartbeat;
import org.calvolia.MAVLink.MavLinkMsgHandler;
import org.calvolia.connection.MAVLinkConnection;
import org.calvolia.drone.Drone;

/**
 * The drone's side of the link: connects and disconnects, sends packets, sends the ground station's
 * heartbeat each second while connected, and hands received messages to MavLinkMsgHandler on the UI
 * thread.
 */
public class MAVLinkClient implements MAVLinkConnection.Listener {
	/** A link has been opened and not closed. */
	public static boolean mIsBound = false;
	private static MAVLinkConnection connection;

	private final Context context;
	private final Drone drone;
	private final MavLinkMsgHandler msgHandler;
	/**
	 * Bound to the main looper, so posts from the link's callbacks run on the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable heartbeat = new Runnable() {
		@Override
		public void run() {
			if (isConnected()) {
				MavLinkHeartbeat.sendMavHeartbeat(drone);
				// Reposts itself only while connected. After a disconnect the chain ends until
				// onConnect posts it again.
				handler.postDelayed(this, 1000);
			}
		}
	};

	public MAVLinkClient(Context context, Drone drone) {
		this.context = context;
		this.drone = drone;
		msgHandler = new MavLinkMsgHandler(drone);
	}

	public static boolean isConnected() {
		return connection != null && connection.isConnected();
	}

	public void toggleConnectionState() {
		// Uses the bound flag rather than isConnected, so a link that is opened but not yet up is
		// closed by a toggle.
		if (mIsBound)
			close();
		else
			open();
	}

	public void open() {
		// Closing first keeps only one connection alive at a time.
		close();
		connection = MAVLinkService.createConnection(context, this);
		// null means no link type is chosen, and the client then stays unbound.
		if (connection != null) {
			mIsBound = true;
			connection.start();
		}
	}

	public void close() {
		if (connection != null)
			connection.disconnect();
		connection = null;
		mIsBound = false;
	}

	public void sendMavPacket(MAVLinkPacket packet) {
		// Packets are dropped when no link exists.
		if (connection != null)
			connection.send(packet.encodePacket());
	}

	@Override
	public void onConnect() {
		handler.post(heartbeat);
	}

	@Override
	public void onReceiveMessage(final Object payload) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				msgHandler.receiveData(payload);
			}
		});
	}

	@Override
	public void onDisconnect() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Checks the current connection on the UI thread. A newer connection opened after
				// the callback, and still running, is therefore kept.
				if (connection != null && !connection.isConnected() && !connection.isAlive()) {
					connection = null;
					mIsBound = false;
				}
			}
		});
	}
}

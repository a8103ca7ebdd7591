/*
 * run opens the connection on this thread, marks it connected, tells the listener, then parses
 * messages from input() until the stream ends or connected is cleared. Outgoing frames queue on
 * one single-thread executor, so they are written in call order and never on the caller's thread.
 * disconnect is the one teardown path, reached from the end of run, from a failed write or from
 * outside.
 */
package org.calvolia.connection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import io.dronefleet.mavlink.MavlinkConnection;
import io.dronefleet.mavlink.MavlinkMessage;

/**
 * A link to the drone: opens its streams on its own thread, hands each received message to the
 * listener and writes frames on a sender thread, so no socket is touched on the UI thread.
 */
public abstract class MAVLinkConnection extends Thread {

	public interface Listener {
		void onConnect();

		void onReceiveMessage(Object payload);

		void onDisconnect();
	}

	protected InputStream in;
	protected OutputStream out;
	private final Listener listener;
	/**
	 * One thread, so frames are written one at a time in the order send was called; disconnect
	 * shuts it down.
	 */
	private final ExecutorService sender = Executors.newSingleThreadExecutor();
	/**
	 * Volatile, since run sets it and send and disconnect read it from other threads.
	 */
	private volatile boolean connected = false;

	protected MAVLinkConnection(Listener listener) {
		this.listener = listener;
	}

	/** Opens the link and sets in and out. */
	protected abstract void openConnection() throws IOException;

	protected abstract void closeConnection() throws IOException;

	/** The stream that MAVLink frames are parsed from. */
	protected InputStream input() {
		return in;
	}

	@Override
	public void run() {
		try {
			openConnection();
			connected = true;
			listener.onConnect();
			// No output stream: this parser only reads, and frames go out through send.
			MavlinkConnection mavlink = MavlinkConnection.create(input(), null);
			MavlinkMessage<?> message;
			while (connected && (message = mavlink.next()) != null) {
				listener.onReceiveMessage(message.getPayload());
			}
		} catch (IOException e) {
			// the link is gone
		} finally {
			disconnect();
		}
	}

	public boolean isConnected() {
		return connected;
	}

	public void send(final byte[] frame) {
		if (!connected)
			return;
		sender.execute(new Runnable() {
			@Override
			public void run() {
				try {
					out.write(frame);
					out.flush();
				} catch (IOException e) {
					// A failed write tears the whole link down, which also ends the read loop.
					disconnect();
				}
			}
		});
	}

	/** Closes the link; its listener hears of it once it was open, and when its open failed. */
	public synchronized void disconnect() {
		// Example: if openConnection throws, connected is false and in may be null, but run's
		// finally calls this on the link's own thread, so the listener still hears onDisconnect.
		boolean tellListener = connected || in != null || currentThread() == this;
		connected = false;
		try {
			closeConnection();
		} catch (IOException e) {
			// already closed
		}
		in = null;
		sender.shutdown();
		if (tellListener)
			listener.onDisconnect();
	}
}

/*
 * Receives camera frames on a background thread and publishes each decoded picture through static
 * fields. It asks VideoSurfaceView to redraw and copies the raw frame into a recording while one
 * is open. show() and the recording methods are synchronized on the instance, so a frame is never
 * written while the stream is being opened or closed. Begin and End start and stop receiving.
 * EncodeRecordStart and EncodeEnd open and close the recording file.
 */
package org.calvolia.video;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.calvolia.activitys.FlightActivity;
import org.calvolia.file.DirectoryPath;
import org.calvolia.file.FileManager;

/**
 * Receives the WiFi camera's frames and records them. The camera sends each frame as a JPEG picture
 * after its length in four bytes; a recording keeps the frames the same way.
 */
public class EncodeDisplay {
	public static final String PREF_ADDRESS = "pref_camera_address";
	public static final String PREF_PORT = "pref_camera_port";

	/** The latest frame, and its size. */
	public static Bitmap bmp1;
	public static int width0, height0;
	/** Frames are arriving. */
	public static boolean fflag = false;
	/** Frames are drawn scaled by scales, to the screen's height. */
	public static boolean scaleFlag1 = true;
	public static float scales = 1;
	/** The encoder runs: a recording may be written. */
	public static boolean updateFlag0 = false;

	private final String address;
	private final int port;
	private Socket socket;
	private DataOutputStream recording;

	public EncodeDisplay(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		address = prefs.getString(PREF_ADDRESS, "192.168.10.1");
		// A saved port that is not a number throws NumberFormatException here.
		port = Integer.parseInt(prefs.getString(PREF_PORT, "8080"));
	}

	/** Connects to the camera and shows its frames until the camera stops. */
	public void Begin() {
		// Only one receiver runs while a socket is held.
		if (socket != null)
			return;
		// The thread keeps its own socket. Its finally block clears the shared field only while
		// that field still holds this socket, so an End followed by a new Begin is not undone.
		final Socket camera = socket = new Socket();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					camera.connect(new InetSocketAddress(address, port), 5000);
					DataInputStream in = new DataInputStream(camera.getInputStream());
					while (true) {
						// Each frame is a big-endian int length followed by that many bytes.
						// readFully waits until the whole frame has arrived.
						byte[] frame = new byte[in.readInt()];
						in.readFully(frame);
						show(frame);
					}
				} catch (IOException e) {
					// the camera is gone
				} finally {
					fflag = false;
					if (socket == camera)
						socket = null;
				}
			}
		}, "WiFi camera").start();
	}

	/** Stops receiving. */
	public void End() {
		// Closing the socket makes the thread's blocked read throw. The thread then leaves its
		// loop and clears fflag in finally.
		try {
			if (socket != null)
				socket.close();
		} catch (IOException e) {
			// already closed
		}
		socket = null;
		fflag = false;
	}

	private synchronized void show(byte[] frame) throws IOException {
		Bitmap bitmap = BitmapFactory.decodeByteArray(frame, 0, frame.length);
		// Bytes that do not decode leave the shown picture and its size as they were, but they are
		// still recorded below.
		if (bitmap != null) {
			width0 = bitmap.getWidth();
			height0 = bitmap.getHeight();
			// Scales the frame to the screen's height: a 1080-pixel screen and a 720-pixel frame
			// give 1.5. If the screen height is not yet known, the scale is 1.
			scales = FlightActivity.screenHeight > 0 ? FlightActivity.screenHeight * 1f / height0 : 1;
			bmp1 = bitmap;
			fflag = true;
			if (VideoSurfaceView.videoSurfaceView != null)
				VideoSurfaceView.videoSurfaceView.postInvalidate();
		}
		if (recording != null) {
			// The file keeps the stream's own framing, so it can be read back with the same
			// readInt and readFully loop.
			recording.writeInt(frame.length);
			recording.write(frame);
		}
	}

	/** Starts the encoder; only the record button starts a recording. */
	public synchronized void EncodeBfeStart() {
		updateFlag0 = true;
	}

	/** Starts recording the frames to a new file in the video folder. */
	public synchronized void EncodeRecordStart() {
		// Without external storage, nothing changes and no flag is set.
		if (!checkSDCard())
			return;
		try {
			File folder = new File(DirectoryPath.getVideoPath());
			folder.mkdirs();
			// The name has a resolution of one second. If the folder cannot be made, opening
			// throws and the flags stay unset.
			recording = new DataOutputStream(new FileOutputStream(new File(folder,
					new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + ".mjpeg")));
			updateFlag0 = true;
			FlightActivity.vrecordFlag = true;
		} catch (IOException e) {
			recording = null;
		}
	}

	/** Ends the recording and the encoder. */
	public synchronized void EncodeEnd() {
		try {
			// Closing flushes the frames written so far.
			if (recording != null)
				recording.close();
		} catch (IOException e) {
			// the file keeps what was written
		}
		recording = null;
		updateFlag0 = false;
	}

	public boolean checkSDCard() {
		return FileManager.isExternalStorageAvaliable();
	}
}

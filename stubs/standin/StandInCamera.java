/*
 * Stand-in for the drone's WiFi camera: on 127.0.0.1 it sends each client a stream of small
 * generated pictures, ten a second, each a JPEG after its length in four bytes.
 */
package standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.imageio.ImageIO;

public class StandInCamera {
	public static final int WIDTH = 64, HEIGHT = 48;

	private final ServerSocket server;
	private volatile boolean running = true;
	/** How many frames have been sent. */
	public volatile int sent = 0;

	public StandInCamera() throws IOException {
		server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (running) {
					try {
						stream(server.accept());
					} catch (IOException e) {
						// the client went away, or the camera stopped
					}
				}
			}
		}, "stand-in camera");
		thread.setDaemon(true);
		thread.start();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	private void stream(Socket client) throws IOException {
		DataOutputStream out = new DataOutputStream(client.getOutputStream());
		try {
			while (running) {
				byte[] frame = frame(sent);
				out.writeInt(frame.length);
				out.write(frame);
				out.flush();
				sent++;
				Thread.sleep(100);
			}
		} catch (InterruptedException e) {
			// stopped
		} finally {
			client.close();
		}
	}

	/** A picture whose colour changes with each frame, with a bar that moves across it. */
	static byte[] frame(int number) throws IOException {
		BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.getHSBColor((number % 36) / 36f, 0.6f, 0.9f));
		g.fillRect(0, 0, WIDTH, HEIGHT);
		g.setColor(Color.WHITE);
		g.fillRect(number % WIDTH, 0, 4, HEIGHT);
		g.dispose();
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", jpeg);
		return jpeg.toByteArray();
	}

	public void close() throws IOException {
		running = false;
		server.close();
	}
}
